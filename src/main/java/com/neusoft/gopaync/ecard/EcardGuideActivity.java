/*
 * Shows a prompt that cannot be dismissed over a guide layout, and opens LocalEcardEntryActivity
 * with the same person record if the user accepts. initData reads the serialized "personInfo"
 * extra, then posts showAuthDialog to run 100 ms later. The positive button forwards personInfo
 * and closes this screen; the negative button only closes it.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

public class EcardGuideActivity extends SiActivity {
	private RelativeLayout bgLayout;
	private PersonInfoEntity personInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_guide);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		bgLayout = (RelativeLayout) findViewById(R.id.layoutBg);
	}

	@Override
	protected void initData() {
		loadPersonInfo();
		Handler handler = new Handler();
		// Posting through a Handler runs the dialog after onCreate has returned, not during it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAuthDialog();
			}
		}, 100);
	}

	@Override
	protected void initEvent() {
		// The empty listener makes the background clickable, so taps on it are taken and do
		// nothing.
		bgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void loadPersonInfo() {
		Intent intent = getIntent();
		if (intent == null) {
			onBackPressed();
		}
		personInfo = (PersonInfoEntity) intent
				.getSerializableExtra("personInfo");
		// A null record closes the screen instead of forwarding an empty record to the entry
		// screen.
		if (personInfo == null) {
			finish();
		}
	}

	private void showAuthDialog() {
		new MaterialDialog.Builder(this)
		.title(R.string.prompt_alert)
		.content(R.string.ecard_auth_alert)
		.positiveText(getString(R.string.ecard_btn_getcard))
		.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
						openLocalEcardEntry();
					}
				})
		.negativeText(getString(R.string.ecard_btn_cancel))
		.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
						finish();
					}
				}).cancelable(false).show();
	}

	private void openLocalEcardEntry() {
		Intent intent = new Intent();
		intent.setClass(this, LocalEcardEntryActivity.class);
		// The record is passed on under the same "personInfo" key it was read from. finish() after
		// startActivity takes this guide off the back stack.
		intent.putExtra("personInfo", personInfo);
		startActivity(intent);
		finish();
	}
}
