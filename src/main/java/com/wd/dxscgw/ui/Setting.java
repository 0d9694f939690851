package com.wd.dxscgw.ui;

import android.os.Bundle;

import com.wd.dxscgw.R;

public class Setting extends BaseActivity{
	private SettingsFragment settingsFragment;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Each onCreate adds a new SettingsFragment into fragment_container.
		settingsFragment=new SettingsFragment();
		   getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, settingsFragment).show(settingsFragment).commit();
	}
}
