/*
 * Offers two photo choices and hands the pick back as a result code: tapping photo1 finishes with
 * 200 and photo2 with 201, and leaving any other way sets no code here.
 */
package com.wd.dxscgw.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wd.dxscgw.R;

public class PhotoDialog extends BaseActivity implements View.OnClickListener {
    TextView photo1, photo2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_dialog);
        photo1 = (TextView) findViewById(R.id.photo1);
        photo2 = (TextView) findViewById(R.id.photo2);
        photo1.setOnClickListener(this);
        photo2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo1) {
            setResult(200);
            finish();
        }
        if (v.getId() == R.id.photo2) {
            setResult(201);
            finish();
        }
    }
}
