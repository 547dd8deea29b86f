/*
 * A screen class that adds nothing to BaseActivity.
 */
package com.aldetia.company.main;

import com.bsj.main.BaseActivity;

public class CloudMonitorActivity extends BaseActivity {
}
