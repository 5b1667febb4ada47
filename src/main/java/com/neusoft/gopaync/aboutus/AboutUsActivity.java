package com.neusoft.gopaync.aboutus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.settings.ServerSettingActivity;

import java.text.MessageFormat;

public class AboutUsActivity extends SiActivity {
	private ImageView logoImage;
	private TextView versionText;
	private LinearLayout copyrightLayout;
	private TextView agreementsText;
	private TextView copyright1Text;
	private TextView copyright2Text;
	private int logoClickCount = 0;
	private int secretClickCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initView();
		initData();
		initEvent();
	}	
	
	@Override
	protected void initView(){
		logoImage = (ImageView) super.findViewById(R.id.imageViewLogo);
		versionText = (TextView) super.findViewById(R.id.textViewVersion);
		copyrightLayout = (LinearLayout) super.findViewById(R.id.layoutCopyright);
		agreementsText = (TextView) super.findViewById(R.id.textViewAgreements);
		copyright1Text = (TextView) super.findViewById(R.id.textViewCopyright1);		
		copyright2Text = (TextView) super.findViewById(R.id.textViewCopyright2);
	}

	@Override
	protected void initData(){
	    ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
	    }, getResources().getString(R.string.activity_aboutus_title));
	    
	    // 如果无法获取版本号，打印异常，但仍继续显示版权信息
	    PackageInfo info = null;
	    try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	    
		// 显示版本号
		if (versionText != null && info != null) {
            versionText.setText("V" + info.versionName);
        }
		
		// 显示版权信息
		String curDate = DateUtils2.getCurrentDate("yyyy");
		copyright1Text.setText(MessageFormat.format(getString(R.string.activity_aboutus_copyright1), curDate));
		copyright2Text.setText(MessageFormat.format(getString(R.string.activity_aboutus_copyright2), curDate));
	}

	@Override
	protected void initEvent(){
		logoImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				secretClickCount++;
				// 先点击版权区域超过4次，再点击Logo 4次，进入服务器设置
				if (logoClickCount > 4 && secretClickCount == 4) {
					secretClickCount = 0;
					logoClickCount = 0;
					Intent intent = new Intent();
					intent.setClass(AboutUsActivity.this, ServerSettingActivity.class);
					startActivity(intent);
				}
			}
		});
		
		copyrightLayout.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View arg0) {
            	logoClickCount++;
			}
		});		
		
		agreementsText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, AgreementsActivity.class);
				startActivity(intent);
			}
		});
	}	
	
	@Override
	public void onBackPressed() {
		// beforeBackPressed runs before the superclass finishes the activity.
		beforeBackPressed();
		super.onBackPressed();
	}
}
