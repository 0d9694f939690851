/*
 * FragmentActivity base whose back(View) click handler finishes the screen.
 */
package com.wd.dxscgw.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {

    //标题栏的返回
    public void back(View view) {
        finish();
    }
}
