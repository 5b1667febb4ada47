/*
 * Shows a read-only summary of a completed number pickup: department, hospital, doctor, patient
 * name, the number taken and the medical card code. onCreate sets the layout, then calls initView,
 * initData and initEvent in that order. initView binds the text views, initData reads four
 * Serializable extras from the launching Intent and sets up the title bar, and initEvent fills the
 * views. fillViews needs both the bound views and the loaded extras, so that order must be kept.
 */
package com.neusoft.gopaync.getoffer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopaync.getoffer.data.OfferNoResponse;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

public class GetOfferDetailActivity extends SiActivity {
	/* 个人信息 */
	private PersonInfoEntity personInfo;
	/* 医院信息 */
	private HisHospitalEntity hospitalInfo;
	/* 挂号信息 */
	private NanNingHosRegDto hosRegDto;
	/* 取票信息 */
	private OfferNoResponse offerNoResponse;

	// {{ **************** UI ******************
	/* 科室 */
	private TextView deptView;
	/* 医院 */
	private TextView hosView;
	/* 医生 */
	private TextView docView;
	/* 姓名（个人信息） */
	private TextView psnView;
	/* 取号成功，号码 */
	private TextView numView;
	/* 就诊卡号 */
	private TextView hosCodeView;

	// }} ************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getoffer_detail);

		// Views are bound first because fillViews, run from initEvent, writes into them.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		this.deptView = (TextView) this
				.findViewById(R.id.textViewDept);
		this.hosView = (TextView) this
				.findViewById(R.id.textViewHos);
		this.docView = (TextView) this
				.findViewById(R.id.textViewDoc);
		this.psnView = (TextView) this
				.findViewById(R.id.textViewPsn);
		this.numView = (TextView) this
				.findViewById(R.id.textViewNum);
		this.hosCodeView = (TextView) this
				.findViewById(R.id.textViewHosCode);
	}

	@Override
	protected void initData() {
		// Extras are loaded here so the four fields are set before initEvent runs fillViews.
		this.loadExtras();

		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The title bar's back button behaves like the system back key.
						GetOfferDetailActivity.this.onBackPressed();
					}
				}, getString(R.string.activity_getoffer_title));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initEvent() {
		this.fillViews();
	}

	private void loadExtras() {
		Intent i = this.getIntent();
		// With no Intent, all four fields keep their default null values.
		if (i == null) {
			return;
		}

		// The extra keys must match the ones the launching code uses, and each value is cast to
		// its expected type.
		this.personInfo = (PersonInfoEntity) i
				.getSerializableExtra("PersonInfo");
		this.hospitalInfo = (HisHospitalEntity) i
				.getSerializableExtra("HospitalInfo");
		this.hosRegDto = (NanNingHosRegDto) i
				.getSerializableExtra("HosRegDto");
		this.offerNoResponse = (OfferNoResponse) i
				.getSerializableExtra("OfferNoRes");
	}

	/** 界面填充 */
	private void fillViews() {
		// Department and doctor come from the registration record nested in hosRegDto, while the
		// number and card code come from the pickup response.
		this.deptView.setText(this.hosRegDto.getNanNingHosReg()
				.getDepartmentName());
		this.hosView.setText(this.hospitalInfo.getName());
		this.docView.setText(this.hosRegDto.getNanNingHosReg()
				.getOrgandoctorName());
		this.psnView.setText(this.personInfo.getName());
		this.numView.setText(this.offerNoResponse.getTakeNo());
		this.hosCodeView.setText(this.offerNoResponse.getMedicalCode());
	}
}
