package com.wd.dxscgw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;

/**
 * The main screen: a tab bar over the four tabs' fragments, and a fifth control that opens the
 * feed of posts.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen width in pixels; MyAdapter sizes grid cells with it.
     */
    public static int w;
    private final int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
    private final Fragment[] fragments = {new InformationFragment(), new EntrepreneurshipFragment(),
            new ExaminationFragment(), new Myfragment()};
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        w = getWindowManager().getDefaultDisplay().getWidth();
        for (int id : tabs) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tab_5).setOnClickListener(this);
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_5) {
            startActivity(new Intent(this, FreshThingsActivity.class));
        }
        for (int i = 0; i < tabs.length; i++) {
            if (v.getId() == tabs[i]) {
                showTab(i);
            }
        }
    }

    // Each fragment is added the first time its tab is chosen, then shown or hidden.
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fragment_container, fragments[index]);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        current = index;
        if (fragments[index] instanceof Myfragment) {
            ((Myfragment) fragments[index]).getdata(Constant.userid);
        }
    }
}
