/*
 * Runs the confirmation step of booking a doctor's appointment. It reads the doctor, hospital,
 * schedule, time slot and department from the starting intent and shows them. The user then picks
 * the patient, a first or follow-up visit, a medical category and whether to pay through social
 * insurance. On creation it fetches the allowed payment methods, and whenever it resumes without a
 * patient it loads one through an InsuranceFetcher; the result either leads to authentication,
 * leads to adding a patient, or loads medical categories and resets the insurance switch.
 * Submitting builds an AppointmentInfo from the shared field state and posts it. Method 0 shows a
 * success dialog that a Timer and Handler close after three seconds; methods 1 and 2 hand off to
 * online payment.
 */
package com.neusoft.gopaync.reg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BitmapUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.ToastUtils;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.AppActivityManager;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.appointment.data.AppointmentInfo;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopaync.function.doctor.data.HisTimeIntervalEntity;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.function.payment.payment.data.PayMethodEntity;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;
import com.neusoft.gopaync.reg.adapter.MedicalTypeAdapter;
import com.neusoft.gopaync.reg.data.MdicalTypeEntity;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The fields below are shared state between the UI callbacks and the network callbacks, and all of
 * them are touched on the main thread except the TimerTask, which only posts to the handler.
 */
public class RegConfirmActivity extends SiActivity {
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private LoadingDialog2 progressDialog;

	/**
	 * Set only to a patient that passed the authentication check; an unauthenticated patient is
	 * shown by name but never stored here.
	 */
	private PersonInfoEntity personInfo;
	/**
	 * These five values come from the intent extras in readIntentExtras and are read throughout
	 * without null checks.
	 */
	private HisDoctorEntity doctorInfo;
	private HisHospitalEntity hospitalInfo;
	private HisScheduleEntity scheduleInfo;
	private HisTimeIntervalEntity timeInterval;
	private String deptName;

	/**
	 * The timer and task drive the three-second auto close of successDialog; the task runs on the
	 * Timer's own thread, so it only sends a message to the handler.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;

	// 显示预约成功的dialog
	private Dialog successDialog;
	/**
	 * Built lazily on first use and reused afterwards; its buttons share formTypeClickListener.
	 */
	private Dialog formTypeDialog;
	private View.OnClickListener formTypeClickListener;
	private Dialog payTypeDialog;
	// 显示医疗类别的ListView
	private ListView payTypeListView;
	private MedicalTypeAdapter medicalTypeAdapter;
	/**
	 * Replaced on each successful category fetch, and the chosen code is what the register request
	 * carries as its medical type.
	 */
	private List<MdicalTypeEntity> medicalTypes;
	private String medicalTypeCode;
	private String medicalTypeName;

	/**
	 * Created in initData and asked again from onResume, the OK button and nowhere else.
	 */
	private InsuranceFetcher personInfoQuery;

	private PopupWindow authPopup;
	/**
	 * Saved when the auth popup is shown, so the dismiss listener can restore full opacity on the
	 * same attributes.
	 */
	private WindowManager.LayoutParams windowParams;
	private RelativeLayout popupView;

	private RelativeLayout formTimesLayout;
	private RelativeLayout medicalTypeLayout;
	private RelativeLayout formPayTypeLayout;
	private LinearLayout mainLayout;
	private TextView personView;
	private TextView timesView;
	private EditText diseaseEdit;
	private SwitchCompat siSwitch;
	private CompoundButton.OnCheckedChangeListener siSwitchListener;

	/**
	 * Filled by loadPayTypes; only element 0 is ever consulted, both for the switch and for the
	 * request.
	 */
	private List<PayMethodEntity> payMethods;
	/**
	 * True only when the first pay method has id 2, and it gates every attempt to turn the
	 * insurance switch on.
	 */
	private boolean siPayAllowed = false;

	private TextView personHintView;
	private TextView timesHintView;
	private TextView diseaseHintView;
	private TextView medicalTypeHintView;
	private TextView payTypeHintView;
	private TextView medicalTypeView;
	private TextView nameView;
	private TextView titleView;
	private TextView hospitalView;
	private TextView deptView;
	private TextView dateView;
	private TextView levelView;
	private TextView priceView;
	private TextView agreementView;
	private CircleImageView avatarView;
	private SimpleDateFormat dateFormat;

	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_confirm);
		// Order matters: initView creates the views and timer task, initData needs the intent
		// extras before drawing doctor details, initEvent starts the pay-method fetch that reads
		// scheduleInfo, and initHandler creates the handler the timer task posts to.
		initView();
		initData();
		initEvent();
		initHandler();
	}

	/**
	 * retreive the ui controls
	 */
	@Override
	protected void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
		avatarView = (CircleImageView) findViewById(R.id.imageViewFace);
		nameView = (TextView) findViewById(R.id.textViewName);
		titleView = (TextView) findViewById(R.id.textViewTitle);
		hospitalView = (TextView) findViewById(R.id.textViewInfoHos);
		deptView = (TextView) findViewById(R.id.textViewInfoDept);
		dateView = (TextView) findViewById(R.id.textViewInfoDate);
		levelView = (TextView) findViewById(R.id.textViewInfoType);
		priceView = (TextView) findViewById(R.id.textViewInfoPrice);
		agreementView = (TextView) findViewById(R.id.textViewInfoAgreement);

		personHintView = (TextView) findViewById(R.id.textViewPersonHint);
		personView = (TextView) findViewById(R.id.textViewPerson);
		timesHintView = (TextView) findViewById(R.id.textViewTimesHint);
		timesView = (TextView) findViewById(R.id.textViewTimes);
		medicalTypeHintView = (TextView) findViewById(R.id.textViewMedicalTypeHint);
		medicalTypeView = (TextView) findViewById(R.id.textViewMedicalType);
		diseaseHintView = (TextView) findViewById(R.id.textViewDiseaseHint);
		diseaseEdit = (EditText) findViewById(R.id.textViewDisease);

		payTypeHintView = (TextView) findViewById(R.id.textViewPaytypeHint);
		siSwitch = (SwitchCompat) findViewById(R.id.switchSiPay);
		okButton = (Button) findViewById(R.id.buttonOkay);

		formTimesLayout = (RelativeLayout) findViewById(R.id.layoutFormTimes);
		medicalTypeLayout = (RelativeLayout) findViewById(R.id.layoutMedicalType);
		formPayTypeLayout = (RelativeLayout) findViewById(R.id.layoutFormPaytype);

		// Formats the visit date as year, month and day with Chinese unit characters followed by
		// the full weekday name.
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 EEEE");

		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new ImageCache());
		progressDialog = LoadingDialog2.createProgrssDialog(this);

		// Inflated once with no parent so the same view can be reused as the content of authPopup.
		popupView = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_insurance_auth_need_popup, null);

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// A new Message with what 0 is sent; the handler ignores the value and only checks
				// that successDialog exists.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		};

	}

	@Override
	protected void initData() {
		// Must run first because every line below reads doctorInfo, scheduleInfo, timeInterval or
		// deptName.
		readIntentExtras();
		ActionBarHelper.getTitleBackCloseActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button returns to the home screen, clearing the activities above it
				// when home is already in the stack.
				Intent intentDetailOrder = new Intent();
				intentDetailOrder.setClass(RegConfirmActivity.this, HomeActivity.class);
				intentDetailOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentDetailOrder);
			}
		}, getString(R.string.activity_reg_confirm_title));

		// With an image URL the avatar is loaded through Volley with the default face as both
		// placeholder and error image.
		if (doctorInfo.getImgUrl() != null) {
			imageLoader.get(doctorInfo.getImgUrl(), ImageLoader.getImageListener(avatarView,
					R.drawable.ico_doctor_face, R.drawable.ico_doctor_face));
		} else {
			String doctorName = doctorInfo.getName();
			// Without a URL a letter avatar is generated: for a name containing Chinese characters
			// the last character is used, for any other name the first, so a three-character
			// Chinese name yields its final character.
			if (StringUtils2.isContainChinese(doctorName)) {
				avatarView.setImageBitmap(BitmapUtils.generateImgFromChar(this,
						doctorName.substring(doctorName.length() - 1)));
			} else {
				avatarView.setImageBitmap(BitmapUtils.generateImgFromChar(this,
						doctorName.substring(0, 1)));
			}
		}

		// The fetcher's callback has three outcomes: a patient who still needs authentication gets
		// the popup, an authenticated patient becomes personInfo and triggers the category fetch
		// and switch refresh, and no patient at all opens the add-patient screen.
		personInfoQuery = new InsuranceFetcher(this) {
			@Override
			protected void onInsuranceLoaded(PersonInfoEntity p) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				if (p != null) {
					if (personView != null)
						personView.setText(p.getName());

					// The inner null check repeats the outer one; the patient is not stored here,
					// so personInfo keeps its previous value until authentication returns through
					// request code 333.
					if (p != null && !p.isAuth()) {
						String note = MessageFormat.format(
								getString(R.string.insurance_addmod_auth_req),
								p.getName());
						showAuthPopup(note, p);
					} else {
						personInfo = p;
						loadMedicalTypes(personInfo.getSiTypeCode());
						refreshSiSwitch();
					}
				} else {
					if (personView != null)
						personView.setText("");
					// No patient exists yet, so the add-patient screen is opened; its result comes
					// back through request code 2 in onActivityResult.
					personInfo = null;
					Intent intent = new Intent();
					intent.putExtra("OperaterType",
							InsuranceManagementActivity.OperaterType.add);
					intent.setClass(RegConfirmActivity.this,
							InsuranceBaseInfoActivity.class);
					startActivityForResult(intent, 2);
				}
			}

			@Override
			protected void onLoadFailed(int statusCode, List<Header> headers,
					int errorCode, String message, Throwable throwable) {
				// On failure only the loading dialog is hidden; personInfo stays null, so the next
				// resume or OK tap fetches again.
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
			}
		};


		nameView.setText(doctorInfo.getName());
		titleView.setText(doctorInfo.getTitle());
		hospitalView.setText(doctorInfo.getHosName());
		// A department name passed in the intent takes precedence over the one on the doctor
		// record.
		if(StringUtils2.isNotEmpty(this.deptName)){
			deptView.setText(this.deptName);
		}else{
			deptView.setText(doctorInfo.getDeptName());
		}
		// Builds two lines, the formatted date plus the noon label, then the slot range; for
		// example noon "1" with 14:00 and 14:30 gives the date, the afternoon label, a line break
		// and "14:00 - 14:30".
		dateView.setText(dateFormat.format(scheduleInfo.getSeeDate()) + " "
				+ formatNoon(scheduleInfo.getNoon()) + "\n"
				+ timeInterval.getBeginTime() + " - "
				+ timeInterval.getEndTime());
		levelView.setText(scheduleInfo.getReglevlName());
		BigDecimal bigDecimal = scheduleInfo.getRegFee();
		String price = "-";
		// A fee is shown only when present and not negative, so zero is formatted as a price while
		// null or -1 shows "-".
		if(bigDecimal != null && bigDecimal.compareTo(BigDecimal.ZERO) >= 0) {
			price = StringUtils2.getBigDecimalStringPrice(scheduleInfo.getRegFee());
		}
		priceView.setText(price);
		// Defaults to the first-visit label; buildRegisterRequest later reads this text back to
		// set the first-visit flag.
		timesView.setText(getString(R.string.activity_reg_confirm_form_type1));

		// Starts empty and is filled only when loadPayTypes succeeds, which buildRegisterRequest
		// relies on when it reads element 0.
		payMethods = new ArrayList<PayMethodEntity>();
	}

	@Override
	protected void initEvent() {
		personView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the patient list in select mode; the chosen patient returns under request
				// code 1.
				Intent i = new Intent(RegConfirmActivity.this, InsuranceManagementActivity.class);
				i.putExtra("isSelectMode", true);
				startActivityForResult(i, 1);
			}
		});

		formTimesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFormTypeDialog();
			}
		});

		medicalTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayTypeDialog();
			}
		});

		// Writing one of the two labels into timesView is the only record of the visit type, since
		// buildRegisterRequest maps that text back to a boolean.
		formTypeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.buttonMenuType1:
						timesView.setText(getString(R.string.activity_reg_confirm_form_type1));
						formTypeDialog.dismiss();
						break;
					case R.id.buttonMenuType2:
						timesView.setText(getString(R.string.activity_reg_confirm_form_type2));
						formTypeDialog.dismiss();
						break;
					case R.id.buttonMenuTypeCancel:
						formTypeDialog.dismiss();
						break;
				}
			}
		};

		// Whenever the user flips the switch, it is forced back off with a toast unless insurance
		// payment is allowed and the current patient has an insurance type; setChecked with the
		// same value changes nothing.
		siSwitchListener = new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(siPayAllowed) {
					if(personInfo != null && personInfo.isSitype()) {
						siSwitch.setChecked(isChecked);
					}else{
						siSwitch.setChecked(false);
						ToastUtils.showShort(RegConfirmActivity.this, getString(R.string.activity_reg_confirm_switch_err));
					}
				}else{
					siSwitch.setChecked(false);
					ToastUtils.showShort(RegConfirmActivity.this, getString(R.string.activity_reg_confirm_switch_err));
				}
			}
		};
		siSwitch.setOnCheckedChangeListener(siSwitchListener);

		// Without a patient the tap only re-runs the patient fetch; with one, the registration is
		// sent with an empty password, so buildRegisterRequest leaves the password unset.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personInfo == null) {
					personInfoQuery.getData();
				} else {
					doRegister("");
				}
			}
		});

		agreementView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebView webView = new WebView(RegConfirmActivity.this);
				WebSettings webSettings = webView.getSettings();

				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultTextEncodingName("UTF-8");

				// The hospital id is substituted into the protocol path, so the agreement shown
				// belongs to this appointment's hospital.
				webView.loadUrl(HttpUrlStore.loadBaseHttpUrl(RegConfirmActivity.this) + "/setting/v1.0/getprotocol/{hosid}.action".replace("{hosid}",hospitalInfo.getId().toString()));
				// Returning true after loading the URL into the same view keeps followed links
				// inside the dialog instead of leaving the app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
						view.loadUrl(urlNewString);
						return true;
					}
				});
				webView.setBackgroundColor(getResources().getColor(R.color.main_bg_color_gray));
				AlertDialog.Builder builder = new AlertDialog.Builder(RegConfirmActivity.this);
				builder.setTitle(R.string.register_hospital_agreement);
				builder.setView(webView);
				builder.setNegativeButton(R.string.activity_agreement_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		// Pay methods are fetched once per creation, here after the listeners are in place,
		// because the result toggles the switch.
		loadPayTypes();
	}

	/**
	 * Shows a prompt asking to authenticate patient p; the popup is built once, but its text and
	 * button listener are rebound on every call, so they always refer to the latest patient.
	 */
	private void showAuthPopup(String msg, final PersonInfoEntity p) {
		if (authPopup == null) {
			authPopup = new PopupWindow(popupView);
			// The width is four fifths of the visible frame's right edge; for example 1080 gives
			// 864 pixels.
			authPopup.setWidth(getScreenWidth() * 4 / 5);
			authPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			authPopup.update();
			authPopup.setBackgroundDrawable(new ColorDrawable(0));
			authPopup.setOutsideTouchable(false);
			authPopup.setAnimationStyle(R.style.PopupAnimation);
			authPopup.setFocusable(true);

			// Touches outside the popup are consumed by returning true for ACTION_OUTSIDE, so the
			// popup stays until its button is used.
			authPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return event.getAction() == MotionEvent.ACTION_OUTSIDE;
				}
			});

			authPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							// Undoes the dimming applied when the popup was shown, using the
							// attributes captured at that moment.
							windowParams.alpha = 1f;
							getWindow().setAttributes(windowParams);
						}
					});

		}
		if (authPopup != null) {
			TextView textViewNote = (TextView) popupView
					.findViewById(R.id.textViewNote);
			textViewNote.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			textViewNote.setText(msg);

			popupView.findViewById(R.id.buttonOkay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup closes first, then the e-card check runs; only when it
							// passes is the authentication screen opened, with its result
							// returning under request code 333.
							authPopup.dismiss();
							EcardCheckTask ecardCheckTask = new EcardCheckTask(
									RegConfirmActivity.this, p) {
								@Override
								protected void onCheckPassed() {
									Intent intent = new Intent();
									intent.setClass(RegConfirmActivity.this,
											InsuranceAuthInfoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"personInfoEntity", p);
									// directSelect false is passed along to the authentication
									// screen unchanged.
									bundle.putBoolean("directSelect", false);
									intent.putExtras(bundle);
									startActivityForResult(
											intent,
											333);
								}
							};
							ecardCheckTask.startCheck();
						}
					});
		}

		// Dimming and showing happen only when the popup is not already visible, so windowParams
		// is captured once per display.
		if (authPopup != null && !authPopup.isShowing()) {
			windowParams = getWindow().getAttributes();
			windowParams.alpha = 0.3f;
			getWindow().setAttributes(windowParams);
			authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 获取屏幕显示宽度
	 */
	private int getScreenWidth() {
		Rect outRect = new Rect();
		this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The right coordinate of the visible frame equals its width when the frame starts at the
		// left edge.
		return outRect.right;
	}

	/**
	 * 格式化午别
	 */
	private String formatNoon(String source) {
		// A null value is turned into an empty string first because a switch on a null String
		// throws NullPointerException.
		if (StringUtils2.isEmpty(source)) {
			source = "";
		}
		// Codes 0, 1 and 2 become the morning, afternoon and evening labels; any other value is
		// returned as given, so "3" stays "3".
		switch (source) {
		case "0":
			source = "上午";
			break;
		case "1":
			source = "下午";
			break;
		case "2":
			source = "晚上";
			break;
		default:
			break;
		}
		return source;
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread in onCreate, so the dismissal, and the navigation in
		// successDialog's dismiss listener, run on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (successDialog != null) {
					// 取消倒计时并关闭对话框
					timer.cancel();
					successDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Copies the ids from the schedule, time slot and patient; it needs personInfo non-null and
	 * payMethods non-empty, both of which doRegister ensures or assumes before calling.
	 */
	private AppointmentInfo buildRegisterRequest(String paymentPassword) {
		AppointmentInfo requestEntity = new AppointmentInfo();
		requestEntity.setDeptId(scheduleInfo.getDeptId());
		requestEntity.setDoctorId(scheduleInfo.getDoctId());
		requestEntity.setHosId(scheduleInfo.getHosId());
		requestEntity.setPersonId(personInfo.getId());
		requestEntity.setScheduleId(scheduleInfo.getId());
		requestEntity.setTimeintervalId(timeInterval.getId());
		if (StringUtils2.isNotEmpty(paymentPassword)) {
			requestEntity.setPassword(paymentPassword);
		}
		// An empty disease field sends a fixed placeholder diagnosis instead of an empty string.
		if(diseaseEdit.getText().length() <= 0) {
			requestEntity.setDiagName("尚未确诊");
		} else {
			requestEntity.setDiagName(diseaseEdit.getText().toString());
		}
		// The literals must match the labels formTypeClickListener writes; any other text leaves
		// the first-visit flag unset.
		switch (timesView.getText().toString()) {
		case "初诊":
			requestEntity.setFirst(true);
			break;
		case "复诊":
			requestEntity.setFirst(false);
			break;
		default:
			break;
		}
		requestEntity.setMdicalType(medicalTypeCode);
		// The first pay method decides the request: id 1 gives method 0, id 2 gives method 1 for
		// an authenticated patient with the switch on and method 2 otherwise, so id 2 with the
		// switch off gives 2.
		PayMethodEntity method = payMethods.get(0);
		if(method.getId().intValue() == 1) {
			requestEntity.setPaymentMethod(0L);
			requestEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype0));
		} else if(method.getId().intValue() == 2) {
			if(personInfo.isAuth()) {
				if (siSwitch.isChecked()) {
					requestEntity.setPaymentMethod(1L);
					requestEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype1));
				} else {
					requestEntity.setPaymentMethod(2L);
					requestEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype2));
				}
			} else {
				requestEntity.setPaymentMethod(2L);
				requestEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype2));
			}
		}
		return requestEntity;
	}

	/**
	 * Validates the form, builds the request and posts it; the response path is chosen by the
	 * payment method that buildRegisterRequest wrote.
	 */
	private void doRegister(String paymentPassword) {
		prepareSubmit();
		// Stops with a toast, before any network work or loading dialog, when no patient is chosen
		// or a required medical category is missing.
		if (!checkRegisterInput())
			return;
		CookieStore cookieStore = new CookieStore(this);
        // The timeout value passed is 10 * 60, which is 600.
        RegisterApi regApi = new ServiceBuilder<RegisterApi>(this, HttpUrlStore.loadBaseHttpUrl(this), RegisterApi.class)
                .setCookie(cookieStore).setTimeout(10 * 60)
                .create();
		// Returns silently if the service could not be built, leaving no loading dialog open since
		// it is shown only after this check.
		if (regApi == null)
			return;
		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}

		AppointmentInfo requestEntity = buildRegisterRequest(paymentPassword);
		switch (requestEntity.getPaymentMethod().intValue()) {
			case 0:
				regApi.registerUnion(requestEntity,
						new ApiCallback<HisRegisterEntity>(this, new TypeReference<HisRegisterEntity>() {
						}) {
							@Override
							public void onSuccess(int statusCode, List<Header> headers, HisRegisterEntity p) {
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
								// The success dialog appears only when the server returned an
								// entity with an id; otherwise the screen stays as it was.
								if (p != null && p.getId() != null) {
									showSuccessDialog(p);
								}
							}

							@Override
							public void onFailure(int statusCode, List<Header> headers,
												  int errorCode, String message, Throwable throwable) {
								// The server message is shown only for error codes from -9 to 9,
								// but it is logged and the loading dialog hidden in every case.
								if (errorCode > -10 && errorCode < 10) {
									if(StringUtils2.isNotEmpty(message))
										Toast.makeText(RegConfirmActivity.this, message, Toast.LENGTH_LONG).show();
								}
								Logger.e(InsuranceFetcher.class, message);
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
							}
						});
				break;
			case 1:
			case 2:
				regApi.registerUnion(requestEntity,
						new ApiCallback<HisRegisterEntity>(this, new TypeReference<HisRegisterEntity>() {
						}) {
							@Override
							public void onSuccess(int statusCode, List<Header> headers, HisRegisterEntity p) {
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
								if (p != null) {
									// Every tracked activity is popped before the payment screen
									// opens, and this one finishes too, so back does not return to
									// the form.
									AppActivityManager.getActivityManager().popAllActivity();
									// The payment method from the server response, not the one
									// requested, is passed on to PayOnlineActivity along with the
									// order id, patient, hospital id and serial number.
									PayOnlineActivity.startActivityUnion(RegConfirmActivity.this, p.getPaymentMethod().intValue(), HomeActivity.class, p.getUnifiedOrderId(),
											OrderType.register, personInfo.getId(), p, null, null , null, hospitalInfo.getId().toString(), p.getSn(), null);
									finish();
								}
							}

							@Override
							public void onFailure(int statusCode, List<Header> headers,
												  int errorCode, String message, Throwable throwable) {
								if (errorCode > -10 && errorCode < 10) {
									if(StringUtils2.isNotEmpty(message))
										Toast.makeText(RegConfirmActivity.this, message, Toast.LENGTH_LONG).show();
								}
								Logger.e(InsuranceFetcher.class, message);
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
							}
						});
				break;
			default:
				break;
		}
	}

	/**
	 * Returns false with a toast when any required selection is missing, and true otherwise.
	 */
	private boolean checkRegisterInput() {
		if (personInfo == null) {
			Toast.makeText(this, "请选择就诊人", Toast.LENGTH_LONG).show();
			return false;
		}
		// A medical category is required only for an authenticated patient whose insurance type
		// code is not 999999999, the same condition under which loadMedicalTypes shows the
		// category row.
		if(!"999999999".equals(personInfo.getSiTypeCode())&&personInfo.isAuth()){
			// When the row is hidden its text is set to a single space, so this length check
			// passes for those patients as well.
			if (medicalTypeView.getText().length() == 0) {
			Toast.makeText(this, "请选择医疗类别", Toast.LENGTH_LONG).show();
			return false;
			}
		}
		return true;
	}

	/**
	 * A null intent returns early and leaves all five fields null.
	 */
	private void readIntentExtras(){
		Intent getIntent = this.getIntent();
		if (getIntent == null)
			return;
		doctorInfo = (HisDoctorEntity) getIntent
				.getSerializableExtra("doctorInfo");

		hospitalInfo = (HisHospitalEntity) getIntent
				.getSerializableExtra("hospitalInfo");
		scheduleInfo = (HisScheduleEntity) getIntent.getSerializableExtra(
				"scheduleInfo");
		timeInterval = (HisTimeIntervalEntity) getIntent.getSerializableExtra("timeInfo");
		// deptInfo is a plain string; initData falls back to the doctor's department when it is
		// empty.
		deptName = getIntent.getStringExtra("deptInfo");
	}

	/**
	 * Sets the switch to on only when insurance payment is allowed and the patient has an
	 * insurance type, otherwise off.
	 */
	private void refreshSiSwitch() {
		//需要屏蔽掉监听，避免瞬间干扰
		siSwitch.setOnCheckedChangeListener(null);
		if (siPayAllowed) {
			if(personInfo != null && personInfo.isSitype()) {
				siSwitch.setChecked(true);
			} else {
				siSwitch.setChecked(false);
			}
		} else {
			siSwitch.setChecked(false);
		}
		// The listener is reattached so that later user taps are validated again.
		siSwitch.setOnCheckedChangeListener(siSwitchListener);
	}

	private void showFormTypeDialog() {
		if(formTypeDialog == null) {
			// The sheet is built on first use, full width and bottom aligned, and its three
			// buttons all route to formTypeClickListener.
			formTypeDialog = new Dialog(this,R.style.bottomup_dialog);
			formTypeDialog.setCanceledOnTouchOutside(true);
			Window window = formTypeDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);

			formTypeDialog.setContentView(R.layout.view_bottomup_dialog_reg_type);

			formTypeDialog.findViewById(R.id.buttonMenuType1).setOnClickListener(
					formTypeClickListener);
			formTypeDialog.findViewById(R.id.buttonMenuType2).setOnClickListener(
					formTypeClickListener);
			formTypeDialog.findViewById(R.id.buttonMenuTypeCancel).setOnClickListener(
					formTypeClickListener);
		}
		formTypeDialog.show();
	}

	@SuppressLint("HandlerLeak")
	private void showPayTypeDialog() {
		if(payTypeDialog == null) {
			payTypeDialog = new Dialog(this,R.style.bottomup_dialog);
			payTypeDialog.setCanceledOnTouchOutside(true);
			Window window = payTypeDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);

			payTypeDialog.setContentView(R.layout.view_bottomup_dialog_pay_type);

			// 显示医疗类别的ListView
			payTypeListView = (ListView) payTypeDialog.findViewById(R.id.lv);

			Handler mhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The message's what value is used as an index into medicalTypes, so the
					// handler must read the same list the adapter was built with.
					MdicalTypeEntity selected = medicalTypes.get(msg.what);
					medicalTypeCode = selected.getMdicaltype_code();
					medicalTypeName = selected.getMdicaltype_name();
					medicalTypeView.setText(medicalTypeName);
					payTypeDialog.dismiss();
				}
			};

			// The adapter is bound to the list present when the dialog is built; a new list
			// clears payTypeDialog so that the next tap builds it again.
			medicalTypeAdapter = new MedicalTypeAdapter(this, mhandler,	medicalTypes);
			payTypeListView.setAdapter(medicalTypeAdapter);
		}
		payTypeDialog.show();
	}

	/**
	 * Shows the booking-success dialog and schedules it to close after 3000 ms, at which point the
	 * dismiss listener leaves for the appointment detail.
	 */
	private void showSuccessDialog(final HisRegisterEntity p) {
		// 若存在，则无需创建
		if (successDialog == null) {
			successDialog = new Dialog(this,R.style.bottomup_dialog);
			// Outside touches do not close it, so it ends only through the timer or the back key,
			// and any dismissal triggers the same navigation.
			successDialog.setCanceledOnTouchOutside(false);
			successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent itMainActivity = new Intent();
					// Broadcasts the new-order action first, then opens the appointment detail
					// with the registration and comeFrom "Reg", and finishes this screen.
					itMainActivity.setAction("MAINACTIVITY_NEW_ORDER");
					itMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(itMainActivity);

					Intent intentDetailOrder = new Intent();
					intentDetailOrder.setClass(RegConfirmActivity.this,
							AppointmentDetailActivity.class);
					intentDetailOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putSerializable("HisRegisterEntity", p);
					bundle.putString("comeFrom", "Reg");
					intentDetailOrder.putExtras(bundle);

					startActivity(intentDetailOrder);
					finish();
				}
			});
			Window window = successDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The dialog window is drawn at 85 percent opacity, centered and sized to its content.
			params.alpha = 0.85f;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);

			successDialog.setContentView(R.layout.view_dialog_reg_success);
		}
		timer.schedule(timerTask, 3000);
		successDialog.show();
	}

	/**
	 * Fetches the pay methods allowed for this hospital and schedule; the screen cannot be used
	 * without them, so an empty result or a failure finishes the activity.
	 */
	private void loadPayTypes() {
		CookieStore cookieStore = new CookieStore(this);
        RegisterApi regApi = new ServiceBuilder<RegisterApi>(this, HttpUrlStore.loadBaseHttpUrl(this), RegisterApi.class)
                .setCookie(cookieStore).setTimeout(10 * 60)
                .create();
		if (regApi == null)
			return;

		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}

		regApi.payType(scheduleInfo.getHosId().toString(),
                scheduleInfo.getId().toString(),
						new ApiCallback<List<PayMethodEntity>>(this, new TypeReference<List<PayMethodEntity>>() {
						}) {
							@Override
							public void onSuccess(int statusCode, List<Header> headers, List<PayMethodEntity> entityList) {
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
								if (entityList != null && entityList.size() > 0) {
									payMethods.clear();
									payMethods.addAll(entityList);
									// Only the first returned method matters: id 2 allows
									// insurance payment, and id 1 hides the switch and shows the
									// self-pay label.
									PayMethodEntity method = payMethods.get(0);
									siPayAllowed = method.getId().intValue() == 2 ? true : false;
									if(method.getId().intValue() == 1) {
										payTypeHintView.setText(getString(R.string.activity_reg_confirm_form_paytype0));
										siSwitch.setVisibility(View.GONE);
									} else {
										payTypeHintView.setText(getString(R.string.activity_reg_confirm_form_si));
										siSwitch.setVisibility(View.VISIBLE);
										// Refreshing here matters because a patient may have
										// loaded before the pay methods arrived, when siPayAllowed
										// was still false.
										refreshSiSwitch();
									}
								} else {
									// A null or empty list leaves nothing to pay with, so the user
									// is told and the screen closes.
									Toast.makeText(RegConfirmActivity.this, getString(R.string.activity_reg_confirm_paymethod_err), Toast.LENGTH_LONG).show();
									finish();
								}
							}

							@Override
							public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
								if (errorCode > -10 && errorCode < 10) {
									if(StringUtils2.isNotEmpty(message))
										Toast.makeText(RegConfirmActivity.this, message, Toast.LENGTH_LONG).show();
								}		Logger.e(RegConfirmActivity.class.getSimpleName(), message);
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
								// Unlike the category fetch, a failure here always closes the
								// screen, after the toast and logging rules above.
								finish();
							}
						});
	}

	/**
	 * Hides and clears the category for patients of insurance type 999999999 and for
	 * unauthenticated patients, leaving the code null in the request; otherwise it fetches the
	 * categories for the given type code.
	 */
	private void loadMedicalTypes(String sitypeCode) {
		if("999999999".equals(sitypeCode) || !personInfo.isAuth()) {
			medicalTypeLayout.setVisibility(View.GONE);
			medicalTypeLayout.setClickable(false);
			// A single space rather than empty text is written into the hidden row.
			medicalTypeView.setText(" ");
			medicalTypeCode = null;
			medicalTypeName = null;
			return;
		}

		CookieStore cookieStore = new CookieStore(this);
        RegisterApi regApi = new ServiceBuilder<RegisterApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), RegisterApi.class)
                .setCookie(cookieStore).setTimeout(10 * 60)
                .create();
		if (regApi == null)
			return;

		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}

		regApi.medicalType(sitypeCode,
						new ApiCallback<List<MdicalTypeEntity>>(this, new TypeReference<List<MdicalTypeEntity>>() {
						}) {
							@Override
							public void onSuccess(int statusCode, List<Header> headers, List<MdicalTypeEntity> t) {
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}

								// The row is made visible on any success, even when the list is
								// null or empty.
								medicalTypeLayout.setVisibility(View.VISIBLE);
								if (t != null) {
									medicalTypes = t;
									// The type dialog's adapter holds the old list, so the dialog
									// is built again for this one.
									payTypeDialog = null;
									// Zero entries make the row not clickable; one entry is
									// selected automatically with no arrow and no picker; more
									// entries preselect the first, show the arrow and enable the
									// picker.
									if(medicalTypes.size() == 0) {
										medicalTypeLayout.setClickable(false);
									}else if(medicalTypes.size() == 1) {
										MdicalTypeEntity m = t
												.get(0);
										medicalTypeView.setText(m.getMdicaltype_name());
										medicalTypeView.setCompoundDrawables (null,null,null,null);
										medicalTypeCode = m.getMdicaltype_code();
										medicalTypeName = m.getMdicaltype_name();
										medicalTypeLayout.setClickable(false);
									}else {
										MdicalTypeEntity m = t
												.get(0);
										medicalTypeView.setText(m.getMdicaltype_name());
										medicalTypeView.setCompoundDrawables (null,null,getResources().getDrawable(R.drawable.arrow_item_r),null);
										medicalTypeCode = m.getMdicaltype_code();
										medicalTypeName = m.getMdicaltype_name();
										medicalTypeLayout.setClickable(true);
									}
								} else {
									// A null list leaves medicalTypes and the previous selection
									// untouched but blocks the picker.
									medicalTypeLayout.setClickable(false);
								}
							}

							@Override
							public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
								// Failures only report and log; the row keeps its previous state.
								if (errorCode > -10 && errorCode < 10) {
									if(StringUtils2.isNotEmpty(message))
										Toast.makeText(RegConfirmActivity.this, message,	Toast.LENGTH_LONG).show();
								}		Logger.e(RegConfirmActivity.class.getSimpleName(), message);
								if (progressDialog != null && progressDialog.isShow()) {
									progressDialog.hideLoading();
								}
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume while no patient is set, including returns from the patient, add
		// and authentication screens, with the fetch delayed by 500 ms after the loading dialog
		// appears.
		if (personInfo == null) {
			if (progressDialog != null && !progressDialog.isShow()) {
				progressDialog.showLoading(null);
			}

			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					personInfoQuery.getData();
				}
			}, 500);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 comes from the patient list and reads the extra key "PersonInfoEntity";
		// codes 2 and 333 come from the add and authentication screens and read "personInfoEntity"
		// with a lowercase p.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				PersonInfoEntity p = (PersonInfoEntity) intent
						.getSerializableExtra("PersonInfoEntity");

				// A patient still needing authentication reopens the popup and returns early, so
				// super.onActivityResult is skipped for that case.
				if (p != null && !p.isAuth()) {
					String note = MessageFormat.format(
							getString(R.string.insurance_addmod_auth_req),
							p.getName());
					showAuthPopup(note, p);
					return;
				} else {
					personInfo = p;
					personView.setText(personInfo.getName());
					loadMedicalTypes(personInfo.getSiTypeCode());
					refreshSiSwitch();
				}
			}
			break;
		case 2:
		case 333:
			if (resultCode == Activity.RESULT_OK) {
				PersonInfoEntity p = (PersonInfoEntity) intent
						.getSerializableExtra("personInfoEntity");

				if (p != null && !p.isAuth()) {
					String note = MessageFormat.format(
							getString(R.string.insurance_addmod_auth_req),
							p.getName());
					showAuthPopup(note, p);
					return;
				} else {
					personInfo = p;
					if (personView != null)
						personView.setText(personInfo.getName());
					loadMedicalTypes(personInfo.getSiTypeCode());
					refreshSiSwitch();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {

		// Both the timer and its task are cancelled so the scheduled dismissal does not run after
		// the activity is gone.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}

		super.onDestroy();
	}

	/**
	 * Retrofit interface with callback-style asynchronous calls, built in each caller through
	 * ServiceBuilder with the saved cookies; the path placeholders are filled from the annotated
	 * string arguments.
	 */
	public interface RegisterApi {
		@POST("/register/v1.5/regist.do")
		void registerUnion(@Body AppointmentInfo requestEntity,
				ApiCallback<HisRegisterEntity> callback);

		/**
		 * Takes the hospital and schedule ids as strings and returns the list whose first entry
		 * loadPayTypes uses.
		 */
		@POST("/paymethod/v1.2/regster/{hosid}/{scheduleid}.do")
		void payType(@Path("hosid") String hosid,@Path("scheduleid") String scheduleid,
				ApiCallback<List<PayMethodEntity>> callback);

		/**
		 * Looked up by the patient's insurance type code; called only when that code is not
		 * 999999999 and the patient is authenticated.
		 */
		@POST("/mdicaltype/v1.0/getList/{sitypeCode}.do")
		void medicalType(@Path("sitypeCode") String sitypeCode,
				ApiCallback<List<MdicalTypeEntity>> callback);
	}
}
