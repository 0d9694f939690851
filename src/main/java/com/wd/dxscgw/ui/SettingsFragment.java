/*
 * Logs out when any part of the settings view is tapped, because the root view itself is the click
 * target.
 */
package com.wd.dxscgw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.util.Utils;

/**
 * The settings screen's one control: log out.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the password is emptied; the mobile number stays saved under "username".
        Utils.setSharedPreferences(getActivity(), "userpass", "");
        Constant.userid = "";
        Constant.islogout = true;
        EMClient.getInstance().logout();
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back can't return
        // to a signed-in screen.
        startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        getActivity().finish();
    }
}
