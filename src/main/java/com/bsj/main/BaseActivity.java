/*
 * Base activity whose helper applies the platform slide transition, meant to be called right after
 * startActivity or finish.
 */
package com.bsj.main;

import android.app.Activity;

public class BaseActivity extends Activity {
    public void showForwardAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
