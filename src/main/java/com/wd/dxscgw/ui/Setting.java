package com.wd.dxscgw.ui;

import android.os.Bundle;

import com.wd.dxscgw.R;

public class Setting extends BaseActivity{
	private SettingsFragment settingsFragment;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Each onCreate puts a new SettingsFragment into fragment_container, in place of one that
		// the framework restored.
		settingsFragment=new SettingsFragment();
		   getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, settingsFragment).show(settingsFragment).commit();
	}
}
