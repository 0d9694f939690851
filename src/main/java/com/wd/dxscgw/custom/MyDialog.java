/*
 * A Dialog that adds nothing but a public constructor taking a theme style resource.
 */
package com.wd.dxscgw.custom;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog {
    public MyDialog(Context context, int theme) {
        super(context, theme);
    }
}
