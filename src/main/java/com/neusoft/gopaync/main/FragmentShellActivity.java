/*
 * Hosts the account-info screen: it sets its layout and gives the action bar the account-info
 * title, a back button that finishes the activity, and a settings image button that opens
 * SettingsActivity. initPlaceholder, initData and initEvent have empty bodies, so all setup
 * happens in initView.
 */
package com.neusoft.gopaync.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.settings.SettingsActivity;

/**
 * 个人信息碎片外壳界面
 * 
 *
 */
public class FragmentShellActivity extends SiFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_shell);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		initPlaceholder();
		
		// The first listener handles back and the second handles the image button.
		ActionBarHelper.getTitleBackImgbtnActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentShellActivity.this.finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FragmentShellActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		}, getString(R.string.accinfo_title), R.drawable.ico_my_settings);
	}

	private void initPlaceholder() {
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvent() {
		
	}
}
