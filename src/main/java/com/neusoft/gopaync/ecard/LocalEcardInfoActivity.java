/*
 * Shows one insured person's electronic medical-insurance card: name, masked ID number and a card
 * image fetched from the server, with rows to change the password, reset it or unlink the card.
 * onCreate runs initView, then initData, then initEvent; initEvent runs only when a person arrived
 * in the intent, and it wires the three click handlers and then requests the card image. Reset and
 * unlink choose a route by the person's auth channel: "0" or "2" runs a face check whose token is
 * kept in faceToken, "1" opens another screen, and any other value shows an error toast. A
 * successful unlink, done here or returned under request code 8, updates local state and hands the
 * person back to the caller through finishWithResult.
 */
package com.neusoft.gopaync.ecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.AccountSettingActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.ImageUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.ecard.face.FaceAuthTask;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.MgwCoreOnliceSiCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import retrofit.client.Header;

/**
 * 电子医保卡：信息查看
 * 
 *
 */
public class LocalEcardInfoActivity extends SiActivity {

	// 图片
	private ImageView photoView;

	// 姓名
	private TextView nameView;

	// 身份证号
	private TextView idNoView;

	// 当前就诊人信息
	private PersonInfoEntity personInfo;

	// 重置密码面容认证token
	private String faceToken;

	/** 修改密码 **/
	private RelativeLayout pwdChangeLayout;

	/** 重置密码 **/
	private RelativeLayout pwdResetLayout;

	/** 解除关联 **/
	private RelativeLayout degradeLayout;

	// 图片载入选项
	private DisplayImageOptions imageOptions;

	// 加载资源图片ID
	private int placeholderResId;

	// 加载等待
	private LoadingDialog2 progressDialog;


	/**
	 * initView must run before initData because initData writes into the views it looks up. The
	 * early return skips the click handlers and the card request when no person arrived, since
	 * loadPersonInfo has already started closing the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_local_ecard_info);

		this.initView();
		this.initData();
		if (this.personInfo == null) {
			return;
		}
		this.initEvent();
	}

	@Override
	protected void initView() {
		this.nameView = (TextView) this.findViewById(R.id.textViewName);
		this.idNoView = (TextView) this.findViewById(R.id.textViewIdNo);
		this.photoView = (ImageView) this.findViewById(R.id.imageViewPsn);

		this.pwdChangeLayout = (RelativeLayout) this.findViewById(R.id.layoutPwdChange);
		this.pwdResetLayout = (RelativeLayout) this.findViewById(R.id.layoutPwdReset);
		this.degradeLayout = (RelativeLayout) this.findViewById(R.id.layoutDegrade);
		// The loading dialog is created once and shared by loadCardInfo and unbindCard, which show
		// it only if it is not already showing and hide it in each callback.
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		this.loadPersonInfo();
		// personInfo is null only when loadPersonInfo found no person and already called
		// onBackPressed, so nothing else is set up.
		if (this.personInfo == null) {
			return;
		}

		//通用标题栏
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.ecard_ecard));

		this.nameView.setText(this.personInfo.getName());
		// Masks the ID number: for an 18-character number, substring(14) keeps the last four
		// characters, and the fourteen asterisks bring the shown length back to 18.
		String idNo = this.personInfo.getIdCardNo().substring(14);

		this.idNoView.setText("**************" + idNo);

		// 设定默认图片资源
		if(getString(R.string.insurance_sex_menu_female).equals(personInfo.getSex())) {
			photoView.setImageResource(R.drawable.ico_ecard_w);
			placeholderResId = R.drawable.ico_ecard_w;
		} else {
			photoView.setImageResource(R.drawable.ico_ecard_m);
			placeholderResId = R.drawable.ico_ecard_m;
		}

		// The password change and reset rows appear only when isSitype() is true; the unlink row
		// stays visible for every person.
		if(this.personInfo.isSitype()){
			this.pwdChangeLayout.setVisibility(View.VISIBLE);
			this.pwdResetLayout.setVisibility(View.VISIBLE);
		}else{
			this.pwdChangeLayout.setVisibility(View.GONE);
			this.pwdResetLayout.setVisibility(View.GONE);
		}

		// With memory and disk caching off, the loader reads the image file each time it displays
		// it. The placeholder covers loading, an empty URI and a failed load.
		imageOptions = new DisplayImageOptions.Builder()
				// 图片加载过程中显示的图片
				.showImageOnLoading(placeholderResId)
				// url为空的时候显示图片
				.showImageForEmptyUri(placeholderResId)
				// 图片加载失败的时候显示的图片
				.showImageOnFail(placeholderResId)
				// 不在内存中缓存
				.cacheInMemory(false)
				// 不在sd卡中缓存
				.cacheOnDisk(false)
				// 考虑图片的EXIF参数（旋转等）
				.considerExifParams(true)
				// 构建选项
				.build();
	}

	@Override
	protected void initEvent() {
		this.pwdChangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LocalEcardInfoActivity.this.personInfo != null) {
					Intent intent = new Intent();
					intent.setClass(LocalEcardInfoActivity.this, LocalEcardPwdChangeActivity.class);
					intent.putExtra("personInfo", LocalEcardInfoActivity.this.personInfo);
					// Uses request code 6, which onActivityResult has no case for, so the password
					// change screen's result is not acted on here.
					startActivityForResult(intent, 6);
				}
			}
		});

		this.pwdResetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LocalEcardInfoActivity.this.personInfo != null) {
					// 按认证渠道区分处理
					if("0".equals(LocalEcardInfoActivity.this.personInfo.getAuthChannel())||
							"2".equals(LocalEcardInfoActivity.this.personInfo.getAuthChannel())){
						new FaceAuthTask(LocalEcardInfoActivity.this,
								personInfo.getName(),personInfo.getIdCardNo()){
							@Override
							protected void onVerified(String token) {
								faceToken=token;
								//跳转页面
								Intent intent = new Intent();
								intent.setClass(LocalEcardInfoActivity.this, LocalEcardPwdResetAvtivity.class);
								intent.putExtra("personId", LocalEcardInfoActivity.this.personInfo.getId());
								intent.putExtra("faceToken", LocalEcardInfoActivity.this.faceToken);
								startActivityForResult(intent, 7);
							}
							@Override
							protected void onError(int code, String msg) {
								// A toast appears only for codes -9 through 9 with a non-empty
								// message; other failures show nothing here.
								if(code> -10 && code<10 && StringUtils2.isNotEmpty(msg)){
									Toast.makeText(LocalEcardInfoActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							}
						}.process();
					}else if("1".equals(LocalEcardInfoActivity.this.personInfo.getAuthChannel())){
						//跳转页面
						Intent intent = new Intent();
						// Channel "1" opens the offline screen with codeType 1 and isApply false;
						// it is started without a result, so nothing comes back to this screen.
						intent.setClass(LocalEcardInfoActivity.this, LocalEcardOfflineActivity.class);
						intent.putExtra("codeType", 1);
						intent.putExtra("isApply", false);
						intent.putExtra("personInfo", LocalEcardInfoActivity.this.personInfo);
						startActivity(intent);
					}else{
						Toast.makeText(LocalEcardInfoActivity.this, "认证渠道异常，无法重置密码", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		this.degradeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LocalEcardInfoActivity.this.personInfo != null) {
					// 按认证渠道区分处理
					if("0".equals(LocalEcardInfoActivity.this.personInfo.getAuthChannel())||
							"2".equals(LocalEcardInfoActivity.this.personInfo.getAuthChannel())){
						new FaceAuthTask(LocalEcardInfoActivity.this,
								personInfo.getName(),personInfo.getIdCardNo()){
							@Override
							protected void onVerified(String token) {
								// The token is stored in the field first because unbindCard reads
								// faceToken from there rather than taking it as a parameter.
								faceToken=token;
								unbindCard();
							}
							@Override
							protected void onError(int code, String msg) {
								if(code> -10 && code<10 && StringUtils2.isNotEmpty(msg)){
									Toast.makeText(LocalEcardInfoActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							}
						}.process();
					}else if("1".equals(LocalEcardInfoActivity.this.personInfo.getAuthChannel())){
						//跳转页面
						Intent intent = new Intent();
						// Channel "1" unlinking happens on a separate screen; its RESULT_OK reply
						// is handled under request code 8 in onActivityResult.
						intent.setClass(LocalEcardInfoActivity.this, LocalEcardUnbindCodeActivity.class);
						intent.putExtra("personInfo", personInfo);
						startActivityForResult(intent, 8);
					}else{
						Toast.makeText(LocalEcardInfoActivity.this, "认证渠道异常，无法解除", Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		// The card request goes out only after the handlers are set and only when personInfo is
		// non-null, because it sends the person's id.
		this.loadCardInfo();
	}

	/**
	 * 加载传递过来的就诊人信息
	 */
	private void loadPersonInfo() {
		Intent intent = this.getIntent();
		// onBackPressed sets RESULT_CANCELED before finishing, so the caller sees a cancel when no
		// person was passed.
		if(intent == null) {
			this.onBackPressed();
		}

		this.personInfo = (PersonInfoEntity)intent.getSerializableExtra("personInfo");
		if(this.personInfo == null) {
			this.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// 向调用Activity返回失败
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Only request code 8 is handled: on RESULT_OK the updated person is read under
			// "PersonInfoEntity" and passed straight back to this screen's caller.
			case 8:
				if(RESULT_OK == resultCode){
					this.personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
					this.finishWithResult();
				}
				break;
		}
	}

	/**
	 * 向服务端通讯，取得电子医保卡信息
	 */
	private void loadCardInfo(){
		// The API is built with the saved cookie store so the request carries the session; if the
		// builder returns null the method ends before the dialog is shown.
		CookieStore cooki = new CookieStore(this);

		OrderApi orderApi = new ServiceBuilder<OrderApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
				.setCookie(cooki)
				.create();
		if(orderApi == null) {
			return;
		}

		if (progressDialog != null && !progressDialog.isShow())
			progressDialog.showLoading(null);

		orderApi.getCardInfo(
				this.personInfo.getId(),
				new ApiCallback<MgwCoreOnliceSiCard>(this, MgwCoreOnliceSiCard.class) {

					/* (非 Javadoc)
					 * @see ApiCallback#onSuccess(int, List, Object)
					 */
					@Override
					public void onSuccess(int statusCode, List<Header> headers, MgwCoreOnliceSiCard result) {
						// 关闭等待界面
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}

						// Without an img value the placeholder stays. Otherwise the img and idCode
						// go to ImageUtils.generateImage, and the returned path is wrapped in the
						// file scheme so the loader reads it from local storage.
						if(result==null || !StringUtils2.isNotEmpty(result.getImg())){
							return;
						}

						//根据返回值中的img字段，生成图片
						String filePath = ImageUtils.generateImage(LocalEcardInfoActivity.this, result.getImg(), result.getIdCode());

						// 图片显示
						ImageLoader imageLoader = ImageLoader.getInstance();

						imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(filePath), photoView, imageOptions);

					}

					/* (非 Javadoc)
					 * @see ApiCallback#onFailure(int, List, int, String, Throwable)
					 */
					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode,
										  String message, Throwable throwable) {
						// 关闭等待界面
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
						// 显示错误信息
						Toast.makeText(LocalEcardInfoActivity.this,
								LocalEcardInfoActivity.this.getString(R.string.activity_ecard_err),
								Toast.LENGTH_LONG).show();
						Logger.e(LocalEcardInfoActivity.class.getSimpleName(), message);

						// A failed card lookup closes the screen after the error toast and the log
						// entry.
						LocalEcardInfoActivity.this.finish();
					}
				});
	}

	/**
	 * 解除关联，传递人脸认证token至服务端进行绑定信息解除
	 */
	private void unbindCard(){
		CookieStore cooki = new CookieStore(this);

		EcardApi ecardApi = new ServiceBuilder<EcardApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class)
				.setCookie(cooki)
				.create();
		if(ecardApi == null) {
			return;
		}

		if (progressDialog != null && !progressDialog.isShow())
			progressDialog.showLoading(null);

		// Sends the person id and face token. Success is recognized only when the body is exactly
		// "OK"; any other body shows a retry toast and leaves the screen open.
		ecardApi.unbind(
				this.personInfo.getId(),
				this.faceToken,
				new ApiCallback<String>(this, String.class) {

					/* (非 Javadoc)
					 * @see ApiCallback#onSuccess(int, List, Object)
					 */
					@Override
					public void onSuccess(int statusCode, List<Header> headers, String result) {
						// 关闭等待界面
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}

						if("OK".equals(result)){
							Toast.makeText(LocalEcardInfoActivity.this, "解除关联成功！", Toast.LENGTH_LONG).show();

							//更新本地信息
							personInfo.setAuth(false);
							personInfo.setMgwId(null);
							personInfo.setAuthChannel(null);

							// 如果是选中的就诊人，相应变更
							if(InsuranceStore.hasSelectedInsurance(LocalEcardInfoActivity.this)) {
								// 取得选中的就诊人信息
								PersonInfoEntity selected = InsuranceStore.getInsurance(LocalEcardInfoActivity.this);

								// 判断传递的就诊人信息是否为选中的就诊人信息
								if(LocalEcardInfoActivity.this.personInfo.getId().equals(selected.getId())) {
									InsuranceStore.saveInsurance(LocalEcardInfoActivity.this, LocalEcardInfoActivity.this.personInfo);
								}
							}

							// 是否是"自己"
							if(String.valueOf(PersonRelation.self.ordinal()).equals(LocalEcardInfoActivity.this.personInfo.getRelation())) {
								
								LoginModel.Instance(LocalEcardInfoActivity.this).saveUserLevel("l1");
								
								// 更新保存“自己”
								PersonInfoEntity self = InsuranceStore.getSelf(LocalEcardInfoActivity.this);
								if(self != null) {
									self.setAuth(false);
									self.setMgwId(null);
									self.setAuthChannel(null);
								}
								InsuranceStore.saveSelf(LocalEcardInfoActivity.this, self);
							}

							//数据返回
							LocalEcardInfoActivity.this.finishWithResult();
						}else{
							Toast.makeText(LocalEcardInfoActivity.this, "解除关联失败，请重试", Toast.LENGTH_LONG).show();
						}
					}

					/* (非 Javadoc)
					 * @see ApiCallback#onFailure(int, List, int, String, Throwable)
					 */
					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode,
										  String message, Throwable throwable) {
						//提示错误信息
						if(errorCode> -10 && errorCode<10 && StringUtils2.isNotEmpty(message)){
							Toast.makeText(LocalEcardInfoActivity.this, message, Toast.LENGTH_LONG).show();
						}
						// 记录错误日志
						Logger.e(LocalEcardInfoActivity.class.getSimpleName(), message);

						//隐藏等待
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
					}
				});
	}

	/**
	 * 数据返回
	 */
	private void finishWithResult(){
		// 设定返回参数
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The person is returned under "personInfoEntity" with a lowercase p, not the
		// "PersonInfoEntity" key read in onActivityResult; callers must read this spelling.
		b.putSerializable("personInfoEntity", this.personInfo);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);

		this.finish();
	}

	/**
	 * 启动电子医保卡
	 * @param activity
	 * @param selectedPerson
	 */
	public static void startLocalEcard(Context activity, PersonInfoEntity selectedPerson) {
		// A null person starts nothing. An authenticated person opens this screen; anyone else
		// opens the entry screen with useMode 0. The two listed activity types start it for result
		// with code 55, and any other Context starts it plainly, so no result returns.
		if(selectedPerson != null) {
			Intent intent = new Intent();
			if(selectedPerson.isAuth()) {
				intent.setClass(activity, LocalEcardInfoActivity.class);
				intent.putExtra("personInfo", selectedPerson);
			} else {
				intent.setClass(activity, LocalEcardEntryActivity.class);
				intent.putExtra("personInfo", selectedPerson);
				intent.putExtra("useMode", 0);
			}
			//InsuranceBaseInfoActivity
			if(activity instanceof InsuranceBaseInfoActivity){
				((InsuranceBaseInfoActivity)activity).startActivityForResult(intent, 55);
			}else if(activity instanceof AccountSettingActivity){//AccountSettingActivity
				((AccountSettingActivity)activity).startActivityForResult(intent, 55);
			}else{
				activity.startActivity(intent);
			}
		}
	}
}
