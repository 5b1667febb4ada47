/*
 * Shows a payment code for one insured person and opens the order that code pays for. The person
 * arrives through InsuranceFetcher or a child screen. A code string fetched for that person is
 * drawn as a CODE_128 barcode and a QR code. Two timers post to a main-thread Handler: one reloads
 * the code every minute, the other polls every two seconds for a recent order and opens its detail
 * screen. A scanner launched from here sends its result either to a YTJ login or to the server.
 * Child-screen results go through onActivityResult, or below API 21 through a bus event, and both
 * paths are handled the same way.
 */
package com.neusoft.gopaync.orderscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StatusBarUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.QrCodeDto;
import com.neusoft.gopaync.orderscan.data.QrOrderResult;
import com.neusoft.gopaync.orderscan.data.QrResult;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopaync.ytj.YtjLoginActivity;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 扫一扫支付
 */
public class ScanPayEntryActivity extends SiActivity {

    private RelativeLayout layoutMain;
    private TextView titleText;
    private ImageView backImage;

    private RelativeLayout memberLayout;
    private TextView nameText;
    private TextView idNumberText;

    private ImageView barCodeImage;
    private ImageView qrCodeImage;
    private ImageView maskImage;
    private LinearLayout refreshLayout;
    private TextView qrCodeText;
    private ImageView refreshImage;

    private TextView eCardText;
    private TextView scanText;

    private LoadingDialog2 progressDialog;

    /**
     * Person whose code is shown. Code loads, order polls and the member row click all do nothing
     * while it is null. It is replaced by the fetcher result, by a selection (request 1), or by an
     * added or authorized person (requests 2 and 333).
     */
    private PersonInfoEntity currentPerson;

    /**
     * Last code string returned by the server. queryOrder returns early while it is empty, so
     * order polling has no effect until the first successful code load.
     */
    private String qrCodeValue;

    /**
     * Built lazily on the first showAuthPopup call and reused after that, with its content rebound
     * each time.
     */
    private PopupWindow authPopup;

    private RelativeLayout authPopupView;

    /**
     * Window attributes captured when the popup opens. Alpha is set to 0.3 to dim the screen, and
     * the dismiss listener restores it to 1.0.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Minute timer; each tick posts message 1 so the code is reloaded without the progress dialog.
     */
    private Timer refreshTimer;

    private TimerTask refreshTask;

    /**
     * Order poll timer; each tick posts message 2, which runs queryOrder on the main thread.
     */
    private Timer timer;

    private TimerTask task;

    /**
     * Created in initEvent on the main thread, so timer ticks from background threads end up
     * running view and network code on the UI looper.
     */
    private Handler handler;

    /**
     * Person loader whose callbacks decide the first step: load the code, ask for authorization,
     * or add a person.
     */
    private InsuranceFetcher personPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_entry);
        // The bus is used only below API 21, where results can also come back as RequestResult
        // events. onDestroy unregisters under the same condition, so the two checks must stay in
        // step.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }
        // Order matters: initData creates personPresenter, and initEvent calls
        // personPresenter.getData() at its end, so initData must run first.
        initView();
        initData();
        initEvent();
        // 255 maps to a screen brightness of 1.0 (see setWindowBrightness), so the window runs at
        // full brightness while the codes are shown.
        setWindowBrightness(this, 255);

    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        backImage = (ImageView) findViewById(R.id.imageViewBack);
        memberLayout = (RelativeLayout) findViewById(R.id.layoutMember);
        nameText = (TextView) findViewById(R.id.textViewName);
        idNumberText = (TextView) findViewById(R.id.textViewIdNumber);
        barCodeImage = (ImageView) findViewById(R.id.imageViewBarCode);
        qrCodeImage = (ImageView) findViewById(R.id.imageViewQrCode);
        maskImage = (ImageView) findViewById(R.id.imageViewMask);
        refreshLayout = (LinearLayout) findViewById(R.id.layoutRefresh);
        qrCodeText = (TextView) findViewById(R.id.textViewQrCode);
        refreshImage = (ImageView) findViewById(R.id.imageViewRefresh);
        eCardText = (TextView) findViewById(R.id.textViewECard);
        scanText = (TextView) findViewById(R.id.textViewScan);

        // One dialog is shared by the initial person load and by loadQrCode(true). Each caller
        // hides it only under the same condition that showed it.
        progressDialog = LoadingDialog2.createProgrssDialog(this);
        // Inflated once with no parent. showAuthPopup rebinds its text and button on every call.
        authPopupView =
                (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_insurance_auth_need_popup, null);

    }

    @Override
    protected void initData() {
        prepareData();
        int stsbarheight =
                StatusBarUtils.statusBarLightMode(this);
        StatusBarUtils.statusBarDarkMode(this, stsbarheight);
        StatusBarUtils.setStatusBarColor(this, R.color.blue_button);
        titleText.setText(getString(R.string.activity_scanpay_title));
        // Anonymous fetcher. Both callbacks first hide the loading dialog that initEvent shows
        // just before getData().
        personPresenter = new InsuranceFetcher(ScanPayEntryActivity.this) {

            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfo) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // Three outcomes: an authorized person loads the code with progress; an
                // unauthorized one gets the authorization popup; no person opens the add-person
                // screen with request code 2, and a cancel there finishes this screen.
                if (personInfo != null) {
                    currentPerson = personInfo;
                    refreshPersonView();
                    if (!personInfo.isAuth()) {
                        // The popup is posted on a new main-thread Handler to appear 200 ms later,
                        // instead of opening inside this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(
                                        MessageFormat.format(
                                                getString(R.string.insurance_addmod_auth_req),
                                                personInfo.getName()),
                                        personInfo);
                            }
                        }, 200);
                    } else {
                        refreshQrCode();
                    }
                } else {
                    // 跳转至添加新的就诊人
                    Intent bundle = new Intent();
                    bundle.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    bundle.setClass(ScanPayEntryActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(bundle, 2);
                }
            }

            // On failure only the dialog is hidden. currentPerson stays null, so the timers keep
            // firing but every load and poll returns at once.
            @Override
            protected void onLoadFailed(int code, List<Header> headers, int errorCode,
                    String msg, Throwable error) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        };

    }

    /**
     * Wires the click handlers and the timer Handler, then shows the loading dialog and starts the
     * person fetch. The fetch result drives everything that follows.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens person selection in select mode. Below API 21 the request code travels as the
        // REQUEST_CODE extra and the answer returns as a bus event to onAgentEvent case 1;
        // otherwise it returns to onActivityResult case 1.
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPerson != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isSelectMode", true);
                    intent.setClass(ScanPayEntryActivity.this, InsuranceManagementActivity.class);
                    if (Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE", 1);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, 1);
                    }

                }
            }
        });
        // Tapping either code image reloads it silently. The text and refresh icon below call
        // refreshQrCode, which shows the progress dialog.
        barCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQrCode(false);
            }
        });
        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQrCode(false);
            }
        });
        qrCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });
        eCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ScanPayEntryActivity.this, "该功能正在开发，敬请期待！", Toast.LENGTH_LONG)
                        .show();
            }
        });
        // LoginManager.run guards the scanner launch. The scanner's result comes back under
        // request code 11 with the string in the "value" extra.
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(ScanPayEntryActivity.this, new LoginCallback() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(ScanPayEntryActivity.this, ScannerActivity.class);
                        startActivityForResult(intent, 11);
                    }
                });
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 comes from the minute timer and what 2 from the two-second poll timer.
                // Both are skipped while no person is set.
                switch (msg.what) {
                    case 1:
                        if (currentPerson != null) {
                            loadQrCode(false);
                        }
                        break;
                    case 2:
                        if (currentPerson != null) {
                            queryOrder();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        personPresenter.getData();

    }

    /**
     * Same dispatch as onAgentEvent. Any change to one switch has to be made in the other.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 1 reads the key "PersonInfoEntity" with a capital P, while requests
                    // 2 and 333 read "personInfoEntity". Each key must match what the returning
                    // screen puts.
                    currentPerson = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    refreshPersonView();
                    refreshQrCode();
                }
                break;
            case 2:
            // 2 is the add-person screen and 333 the authorization screen reached from the popup.
            // Cancelling either closes this screen.
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    final PersonInfoEntity personInfo =
                            (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    currentPerson = personInfo;
                    refreshPersonView();
                    // A person who comes back still unauthorized gets the popup again. The loop
                    // ends only when an authorized person returns or the user cancels.
                    if (!personInfo.isAuth()) {
                        showAuthPopup(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        personInfo.getName()),
                                personInfo);
                    } else {
                        refreshQrCode();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String returnVal = data.getStringExtra("value");
                    if (returnVal != null) {
                        // Strings starting with "YTJ$$" go whole, prefix included, to
                        // startYtjLogin. Any other non-null scan is looked up on the server.
                        if (returnVal.startsWith("YTJ$$")) {
                            startYtjLogin(returnVal);
                        } else {
                            queryQrCode(returnVal);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reload with the progress dialog, used for user actions and person changes. Timer reloads
     * call loadQrCode(false) directly, so the minute refresh never flashes the dialog.
     */
    private void refreshQrCode() {
        loadQrCode(true);
    }

    /**
     * 生成条形码和二维码
     * 
     * @param showProgress 是否需要加载等待图标
     */
    private void loadQrCode(final boolean showProgress) {
        if (currentPerson == null) {
            return;
        }
        // A fresh cookie store and service are built on every call. If create() returns null the
        // request is skipped before any dialog is shown.
        CookieStore cookieStore = new CookieStore(this);
        ServiceBuilder<OrderApi> builder =
                new ServiceBuilder<OrderApi>(this,
                        HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
                        .setCookie(cookieStore);
        OrderApi api = builder.create();
        if (api == null) {
            return;
        }
        if (showProgress && progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // The code is requested by person id. The returned string alone drives the barcode, the QR
        // code, the visible text and qrCodeValue.
        api.getQrCode(currentPerson.getId(), new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, String obj) {
                // A null body leaves the old images and the mask as they were, but the dialog is
                // still hidden below.
                if (obj != null) {

                    try {
                        // If CODE_128 encoding throws, the previous barcode bitmap stays in place,
                        // and the QR code and text below are still updated.
                        barCodeImage.setImageBitmap(createOneDCode(obj));
                    } catch (WriterException e) {
                    }
                    qrCodeImage.setImageBitmap(createQRCode(obj));

                    qrCodeText.setText(obj);
                    // Storing the value lets the two-second queryOrder poll go past its guard.
                    qrCodeValue = obj;
                    // Once a code exists, the refresh row is shown and the mask over the code is
                    // removed.
                    refreshLayout.setVisibility(View.VISIBLE);
                    maskImage.setVisibility(View.GONE);
                }
                if (showProgress && progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorCode, String msg,
                    Throwable error) {
                // Only error codes from -9 to 9 show their non-empty message as a toast. For
                // example, errorCode 3 with a message shows a toast, while errorCode 404 is only
                // logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(msg)) {
                        Toast.makeText(ScanPayEntryActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(ScanPayEntryActivity.class.getSimpleName(), msg);
                if (showProgress && progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });

    }

    /**
     * 查询是否有最近消费的订单
     */
    private void queryOrder() {
        // Runs every two seconds while resumed. It returns early until both a person and a loaded
        // code exist.
        if (StringUtils2.isEmpty(qrCodeValue) || currentPerson == null) {
            return;
        }
        CookieStore cookieStore = new CookieStore(this);
        ServiceBuilder<OrderApi> builder =
                new ServiceBuilder<OrderApi>(this,
                        HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
                        .setCookie(cookieStore);
        OrderApi api = builder.create();
        if (api == null) {
            return;
        }
        // Only the person id is sent; qrCodeValue serves just as the gate above.
        api.queryOrder(currentPerson.getId(), new ApiCallback<QrOrderResult>(this,
                QrOrderResult.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, QrOrderResult obj) {
                // A non-null result opens its detail screen. Failures are ignored, so the next
                // tick retries two seconds later.
                if (obj != null) {
                    openOrderDetail(obj);
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorCode, String msg,
                    Throwable error) {
            }
        });
    }

    /**
     * 生成条形码
     * 
     * @param contents
     * @return
     */
    public Bitmap createOneDCode(String contents) throws WriterException {
        // Returns null for null or empty input, and ImageView.setImageBitmap(null) then clears the
        // image. Otherwise the requested size is 204 x 85 dp converted to pixels.
        Bitmap bitmap = null;
        if (contents == null || contents.equals("")) {
            return null;
        }

        // Density scales dp to pixels, truncated by the int cast. At density 1.5 the request is
        // (int)306.0 = 306 by (int)127.5 = 127 pixels.
        float density = getResources().getDisplayMetrics().density;
        BitMatrix bitMatrix =
                new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, (int) (204 * density),
                        (int) (density * 85));

        // The bitmap uses the matrix's own dimensions rather than the requested ones.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // A new int array starts at 0, which is fully transparent in ARGB_8888. Only set modules
        // become opaque black 0xff000000, so light bars show whatever lies behind the view.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    // Row-major index: with width 306, module (5, 2) goes to 2 * 306 + 5 = 617,
                    // matching the stride passed to setPixels.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 生成二维码
     * 
     * @param contents
     * @return
     */
    public Bitmap createQRCode(String contents) {
        Bitmap bitmap = null;
        if (contents == null || contents.equals("")) {
            return null;
        }

        float density = getResources().getDisplayMetrics().density;
        BitMatrix bitMatrix = null;

        try {
            bitMatrix =
                    new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, (int) (182 * density),
                            (int) (182 * density));
        } catch (WriterException e) {
            // The encoding error is logged with its message.
            Logger.e(ScanPayEntryActivity.class, e.getMessage());
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        // Same fill as createOneDCode: black for set modules and transparent elsewhere, indexed
        // row by row with stride width.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 打开订单详情
     * 
     * @param orderResult
     */
    private void openOrderDetail(QrOrderResult orderResult) {
        // Only register, recipe and medicineScan orders open a screen, each taking the order
        // number as "id". Any other type, or an empty number, does nothing, and polling carries
        // on.
        OrderType orderType = orderResult.getOrderType();
        String orderNo = orderResult.getOrderNo();
        if (StringUtils2.isNotEmpty(orderNo)) {
            Intent intent = new Intent();
            if (orderType == OrderType.register) {
                // 挂号
                intent.setClass(this, AppointmentDetailActivity.class);
                intent.putExtra("id", orderNo);
            } else if (orderType == OrderType.recipe) {
                // 缴费
                intent.setClass(this, ClinicPaymentDetailActivity.class);
                intent.putExtra("id", orderNo);
            } else if (orderType == OrderType.medicineScan) {
                // 医院窗口扫码取药
                intent.setClass(this, OrderScanActivity.class);
                intent.putExtra("id", orderNo);
            } else {
                return;
            }
            startActivity(intent);
            // Finishing leads to onPause and onDestroy, which cancel both timers, so no further
            // poll can open a second detail screen.
            finish();
        }

    }

    /**
     * The id number is shown masked by IdCardUtils. With no person the id row is hidden, but the
     * name text is left as it was.
     */
    private void refreshPersonView() {
        if (currentPerson != null) {
            nameText.setText(currentPerson.getName());
            idNumberText.setText(IdCardUtils.getMaskedIdNo(currentPerson.getIdCardNo()));
            idNumberText.setVisibility(View.VISIBLE);
        } else {
            idNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示申请授权文件弹出框
     *
     * @param infoMsg 提示内容
     * @param personInfoEntity 就诊人信息
     */
    private void showAuthPopup(final String infoMsg, final PersonInfoEntity personInfoEntity) {
        // One-time setup. The width is four fifths of the visible frame width, so 1080 gives 864.
        // ColorDrawable(0) is a fully transparent background.
        if (authPopup == null) {
            authPopup = new PopupWindow(authPopupView);
            authPopup.setWidth(getWindowWidth() * 4 / 5);
            authPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            authPopup.setBackgroundDrawable(new ColorDrawable(0));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for ACTION_OUTSIDE consumes outside touches, so they cannot
                    // dismiss the popup. All other events pass through.
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the full window alpha that showing the popup lowered to 0.3.
                    windowParams.alpha = 1.0f;
                    getWindow().setAttributes(windowParams);
                }
            });
        }
            // The message and OK handler are rebound on every call, so the button always acts on
            // the latest personInfoEntity, even though the popup itself is reused.
            TextView textNote = (TextView) authPopupView.findViewById(R.id.textViewNote);
            textNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textNote.setText(infoMsg);
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup closes before EcardCheckTask starts. Only when the check
                            // passes does the authorization screen open, and its result returns
                            // under request code 333.
                            authPopup.dismiss();

                            new EcardCheckTask(ScanPayEntryActivity.this, personInfoEntity) {
                                @Override
                                protected void onCheckPassed() {

                                    Intent intent = new Intent();
                                    intent.setClass(ScanPayEntryActivity.this,
                                            InsuranceAuthInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("personInfoEntity", personInfoEntity);
                                    // The person goes in as "personInfoEntity", the same key cases
                                    // 2 and 333 read back from the result, together with
                                    // directSelect set to false.
                                    bundle.putBoolean("directSelect", false);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 333);
                                }

                            }.startCheck();
                        }
                    });
        // Dimming and showing happen only when the popup is not already visible. A second call
        // while it is open just replaces the text and the handler.
        if (authPopup != null && !authPopup.isShowing()) {
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Uses the right edge of the visible display frame as the window width. For a frame starting
     * at x 0, that equals its width.
     */
    private int getWindowWidth() {
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * 每分钟刷新一次二维码
     */
    private void startRefreshTimer() {
        // Fresh Timers are built on every resume, because onPause cancels the old ones and a
        // cancelled java.util.Timer cannot be scheduled again. The first refresh tick comes 60 s
        // after resume and then every 60 s; the order poll runs at 2 s and then every 2 s.
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        refreshTimer.schedule(refreshTask, 60000L, 60000L);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        };
        timer.schedule(task, 2000L, 2000L);
    }

    /**
     * Otto subscriber that receives child results on API levels below 21, where this activity is
     * registered on the bus. Its handling mirrors onActivityResult case for case.
     */
    @Subscribe
    public void onAgentEvent(RequestResult event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes data is present for RESULT_OK, as in onActivityResult. The same
                    // extra keys apply as in the other switch.
                    currentPerson = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    refreshPersonView();
                    refreshQrCode();
                }
                break;
            case 2:
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    final PersonInfoEntity personInfo =
                            (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    currentPerson = personInfo;
                    refreshPersonView();
                    if (!personInfo.isAuth()) {
                        showAuthPopup(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        personInfo.getName()),
                                personInfo);
                    } else {
                        refreshQrCode();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // A scan result that arrives as an event takes the same YTJ or server route as
                    // a direct result.
                    String returnVal = data.getStringExtra("value");
                    if (returnVal != null) {
                        if (returnVal.startsWith("YTJ$$")) {
                            startYtjLogin(returnVal);
                        } else {
                            queryQrCode(returnVal);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both the Timer and its TimerTask are cancelled and nulled. onResume then builds fresh ones,
     * and the null checks in onDestroy skip anything already stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timers start here, not in onCreate. They therefore run only while the screen is in
        // the foreground, and handler already exists because initEvent ran during onCreate.
        startRefreshTimer();
    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same API check that registered in onCreate.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
        // Cancels any timers still set when the activity is destroyed, so no task keeps posting to
        // the handler.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        super.onDestroy();
    }

    /**
     * The full scanned string, including its "YTJ$$" prefix, is passed as "ytjCode" once
     * LoginManager.run lets the callback run. This screen stays open, unlike after a successful
     * queryQrCode.
     */
    private void startYtjLogin(final String cardProviders) {
        LoginManager.run(this, new LoginCallback() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(ScanPayEntryActivity.this, YtjLoginActivity.class);
                intent.putExtra("ytjCode", cardProviders);
                startActivity(intent);
            }
        });
    }

    /**
     * 查询二维码应用
     */
    private void queryQrCode(String qrInfo) {

        // The scanned string is sent wrapped in a QrCodeDto. Unlike loadQrCode and queryOrder,
        // this lookup does not require currentPerson.
        CookieStore cookieStore = new CookieStore(this);
        ServiceBuilder<OrderApi> builder =
                new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
                        .setCookie(cookieStore);
        OrderApi api = builder.create();
        if (api == null) {
            return;
        }
        QrCodeDto qrCodeDto = new QrCodeDto();
        qrCodeDto.setQrCodeStr(qrInfo);
        api.queryCode(qrCodeDto, new ApiCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, QrResult obj) {
                // A non-null result opens OrderScanActivity with the returned MedStoreOrderEntity
                // and the current person, which may be null, then finishes this screen.
                if (obj != null) {
                    Intent intent = new Intent();
                    intent.setClass(ScanPayEntryActivity.this, OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", obj.getMedStoreOrderEntity());
                    bundle.putSerializable("personInfoEntity", currentPerson);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorCode, String msg,
                    Throwable error) {
                // Same rule as loadQrCode: only error codes from -9 to 9 with a non-empty message
                // are toasted, and every failure is logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(msg)) {
                        Toast.makeText(ScanPayEntryActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(ScanPayEntryActivity.class, msg);
            }
        });
    }

    private void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0..255 onto the 0..1 range of screenBrightness. 255 gives 1.0 and 128 gives about
        // 0.502.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Runs first in initData, before the status bar and fetcher are set up. Its body is empty, so
     * it changes no state.
     */
    private void prepareData() {
    }
}
