/*
 * An ImageView with no added behavior, built only through the constructor that layout inflation
 * calls.
 */
package com.wd.dxscgw.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageview extends ImageView {
    public MyImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
