/*
 * A screen class that adds nothing to BaseActivity.
 */
package com.aldetia.personal.main;

import com.bsj.main.BaseActivity;

public class CloudMainActivity extends BaseActivity {
}
