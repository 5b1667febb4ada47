/*
 * Shows the logged-in user's payment codes (a CODE_128 barcode and a QR code) for a chosen insured
 * person, and routes scan results and pending orders to other screens. onCreateView wires the
 * views, the person loader and the listeners, then starts two timers that post to messageHandler:
 * one reloads the code every minute and one polls for an order every two seconds. refreshData
 * loads the person first and then the code. The shared state is personInfo and lastQrCode; the
 * polling and reloading do nothing while either is missing. Activity results for member selection,
 * base-info entry and authentication replace personInfo and redraw the code.
 */
package com.neusoft.gopaync.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.orderscan.ScannerActivity;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.QrCodeDto;
import com.neusoft.gopaync.orderscan.data.QrOrderResult;
import com.neusoft.gopaync.orderscan.data.QrResult;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopaync.ytj.YtjLoginActivity;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class PayFragment extends SiHomeFragment {

    /**
     * Progress dialog; it is shown only for explicit refreshes, when loadQrCode runs with loading
     * set to true.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Code currently on screen. While it is null or empty, refreshData fetches a new one and
     * queryOrder skips polling.
     */
    private String lastQrCode = null;
    /**
     * Authentication prompt, created lazily on the first showAuthPopup call and reused afterwards.
     */
    private PopupWindow authPopup;
    /**
     * Window attributes saved when the popup dims the activity, so the dismiss listener can
     * restore full opacity on the same object.
     */
    private WindowManager.LayoutParams windowParams;
    private RelativeLayout authPopupLayout;
    /**
     * Runs on the main thread and receives what=1 (reload code) and what=2 (poll order) from the
     * timer threads.
     */
    private Handler messageHandler;
    private Timer refreshTimer;   //使用Timer和TimerTask
    private TimerTask refreshTask;
    /**
     * Second timer that drives the two-second order poll, kept apart from the one-minute code
     * refresh.
     */
    private Timer backgroundTimer;
    private TimerTask backgroundTask;
    private View rootView;
    //界面控件
    private RelativeLayout mainLayout;
    private RelativeLayout loginLayout;
    private Button loginButton;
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
    //数据变量
    private InsuranceFetcher personInfoLoader;
    /**
     * Insured person whose codes are shown. It is null until the loader or an activity result
     * fills it, and onResume clears it on logout.
     */
    private PersonInfoEntity personInfo;

    @Nullable
    //设置主视图
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view lookups below all search this root, so it must be inflated before initViews
        // runs.
        rootView = inflater.inflate(R.layout.fragment_home_pay,container,false);
        initViews();
        initLoader();
        // Listeners are set before the timers start because the timer tasks post to
        // messageHandler, which is created here.
        initListeners();
        //刷新定时启动
        startRefreshTimer();
        // Marks the view as ready before lazyLoad, which belongs to the superclass and may then
        // load data.
        isViewCreated = true;
       super.lazyLoad();
        return rootView;
    }
    //显示主界面
    @Override
    protected void initViews(){
        mainLayout=rootView.findViewById(R.id.layoutMain);
        loginLayout=rootView.findViewById(R.id.layoutLogin);
        loginButton=rootView.findViewById(R.id.buttonLogin);
        memberLayout=rootView.findViewById(R.id.layoutMember);
        nameText=rootView.findViewById(R.id.textViewName);
        idNumberText=rootView.findViewById(R.id.textViewIdNumber);
        barCodeImage=rootView.findViewById(R.id.imageViewBarCode);
        qrCodeImage=rootView.findViewById(R.id.imageViewQrCode);
        maskImage=rootView.findViewById(R.id.imageViewMask);
        refreshLayout=rootView.findViewById(R.id.layoutRefresh);
        qrCodeText=rootView.findViewById(R.id.textViewQrCode);
        refreshImage=rootView.findViewById(R.id.imageViewRefresh);
        eCardText=rootView.findViewById(R.id.textViewECard);
        scanText=rootView.findViewById(R.id.textViewScan);
        //进度条
        loadingDialog = LoadingDialog2.createProgrssDialog(getActivity());
        // Inflated once here with no parent; showAuthPopup wraps it in the PopupWindow and rebinds
        // its text and button on every call.
        authPopupLayout=(RelativeLayout) ((LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_insurance_auth_need_popup,null);
    }
    //设置数据加载器
    @Override
    protected void initLoader() {
        // Feeds the loaded person into the screen. The result decides between three paths: prompt
        // for authentication, load the code, or open base-info entry.
        personInfoLoader = new InsuranceFetcher(getActivity()) {
            //加载成功
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfoEntity) {
                if (personInfoEntity != null) {
                    personInfo=personInfoEntity;
                        showPersonInfo();
                    // An unauthenticated person gets the prompt after a 200 ms delay instead of a
                    // code. The code is only loaded once the authentication result comes back as
                    // request 333.
                    if (!personInfoEntity.isAuth()) {//未认证，则提示认证
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()),personInfoEntity);
                            }
                        }, 200);
                    } else {
                          loadQrCode(false);
                    }
                } else {//没查询到，直接录入
                    //直接录入[医保基本信息录入]
                    Intent intent = new Intent();
                    // A null result means no insured person was found, so the base-info screen
                    // opens in add mode. Its result comes back to onActivityResult as request 2.
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(getActivity(), InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, 2);
                }
            }

            //加载失败
            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
            }

        };
    }

    @SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
    @Override
    //事件监听器
    protected void initListeners() {

        loginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Consuming every touch on the login overlay keeps the payment views underneath from
        // reacting while the user is logged out.
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //屏蔽背景触摸事件
                return true;
            }
        });
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginManager.run calls execute once a login is available, and only then is the
                // overlay hidden.
                LoginManager.run(getActivity(), new LoginCallback() {
                    @Override
                    public void execute() {
                        loginLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        //修改默认医保
        memberLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询跟自己有关系的人的医保信息
                LoginManager.run(getActivity(), new LoginCallback() {
                    @Override
                    public void execute() {
                        //点击成员，跳转到成员选择界面
                        if (personInfo != null) {
                            Intent intent = new Intent();
                            intent.putExtra("isSelectMode", true);
                            intent.setClass(getActivity(), InsuranceManagementActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            }
        });
        barCodeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either code image reloads silently. The text and refresh icon below go
                // through refreshQrCode, which also shows the progress dialog.
                loadQrCode(false);
            }
        });
        qrCodeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQrCode(false);
            }
        });
        qrCodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });
        refreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });
        eCardText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"该功能正在开发，敬请期待！",Toast.LENGTH_LONG).show();
            }
        });
        scanText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(getActivity(), new LoginCallback() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ScannerActivity.class);
                        // Request 11 returns the scanned string in the "value" extra, which
                        // onActivityResult dispatches.
                        startActivityForResult(intent, 11);
                    }
                });
            }
        });
        //倒计时提示处理
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Both timer messages are ignored until a person is loaded. loadQrCode and
                // queryOrder also check login and visibility themselves.
                switch (msg.what) {
                    case 1:
                        if(personInfo!=null){
                            loadQrCode(false);
                        }
                        break;
                    case 2:
                        if(personInfo!=null){
                            queryOrder();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code maps to one launched screen: 11 scanner, 1 member selection, 2
        // base-info entry, 333 authentication.
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String code = data.getStringExtra("value");
                    if(code!=null) {
                        // Scanned strings that start with the literal prefix "YTJ$$" go to the
                        // login flow whole; any other string is sent to the server as an order
                        // code.
                        if(code.startsWith("YTJ$$")){
                            startYtjLogin(code);
                        }else{
                            queryScanCode(code);
                        }
                    }
                }
                break;
            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    // The selection screen returns the person under "PersonInfoEntity", while
                    // requests 2 and 333 read "personInfoEntity"; the keys differ only in case.
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    showPersonInfo();
                    refreshQrCode();
                }
                break;
            case 2:
            case 333://认证完成或则选择默认医保
                    if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity data1 = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                        personInfo = data1;
                        showPersonInfo();
                        // The same auth check as the loader, but without the delay. An
                        // unauthenticated person leads back through the popup to request 333.
                        if (!data1.isAuth()) {//未认证，则提示认证
                            //显示认证更多
                            showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                    data1.getName()),data1);
                        } else {
                            refreshQrCode();
                        }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A user-requested reload, which differs from loadQrCode(false) only by showing the progress
     * dialog.
     */
    private void refreshQrCode(){
        loadQrCode(true);
    }
    /**
     * Fetches a fresh code for personInfo from OrderApi and draws it as both a barcode and a QR
     * code. It returns early when logged out, hidden, without a person, or when no api could be
     * built.
     */
    private  void loadQrCode(boolean loading){
        if(!LoginModel.hasLogin()||!getUserVisibleHint()){
            //不可见时，需要删除last code
            if(!getUserVisibleHint()){
                // Dropping the code while hidden makes refreshData, which only reloads when
                // lastQrCode is empty, fetch a new one the next time the fragment is shown.
                lastQrCode=null;
            }
            return;
        }
        // With no person loaded yet (e.g. after a failed load) there is no code to ask for.
        if (personInfo == null) {
            return;
        }
            CookieStore cookieStore = new CookieStore(getActivity());
            OrderApi api = new ServiceBuilder<OrderApi>(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()),
                OrderApi.class)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        // The dialog is shown only for user refreshes and only if it is not already up. Both
        // callbacks hide it under the same loading condition.
        if(loading&&loadingDialog!=null&&!loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        api.getQrCode(personInfo.getId(), new ApiCallback<String>(getActivity(),String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String code) {
                if(code!=null){
                    try {
                        // A barcode WriterException is swallowed so the QR code, text and
                        // lastQrCode are still updated.
                        barCodeImage.setImageBitmap(createOneDCode(code));
                    }catch(WriterException e){}
                    qrCodeImage.setImageBitmap(createQRCode(code));
                    qrCodeText.setText(code);
                    lastQrCode=code;
                    // With a code in hand the refresh controls appear and the mask over the codes
                    // is hidden.
                    refreshLayout.setVisibility(View.VISIBLE);
                    maskImage.setVisibility(View.GONE);
                }
                if(loading&&loadingDialog!=null&&loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String erroMessage, Throwable error) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // every failure is logged.
                if(errorCode > -10 && errorCode < 10){
                    if(StringUtils2.isNotEmpty(erroMessage)){
                        Toast.makeText(getActivity(),erroMessage,Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(PayFragment.class.getSimpleName(), erroMessage);
                if(loading&&loadingDialog!=null&&loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Polled every two seconds by the background timer. It asks the server whether an order was
     * made against the displayed code, and opens that order when one comes back.
     */
    private  void queryOrder(){
        // No code on screen means nothing could have been paid yet, so no request is made.
        if(StringUtils2.isEmpty(lastQrCode)||personInfo==null){
            return;
        }
        if(!LoginModel.hasLogin()||!getUserVisibleHint()){
            return;
        }
        CookieStore cookieStore = new CookieStore(getActivity());
        OrderApi api = new ServiceBuilder<OrderApi>(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()),
                OrderApi.class)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        // Failures are ignored because the poll repeats two seconds later.
        api.queryOrder(personInfo.getId(), new ApiCallback<QrOrderResult>(getActivity(),QrOrderResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrOrderResult code) {
                if(code!=null){
                      openOrderDetail(code);
                }
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String erroMessage, Throwable error) {
            }
        });
    }
    /**
     * Chooses the detail screen by order type and passes the order number as "id". For example, a
     * recipe order opens ClinicPaymentDetailActivity. An empty number or any other type starts
     * nothing.
     */
    private void openOrderDetail(QrOrderResult result){
        OrderType type=result.getOrderType();
        String id=result.getOrderNo();
        if(StringUtils2.isNotEmpty(id)) {
            Intent intent = new Intent();
            if (type == OrderType.register) {//关于挂号消息，打开挂号订单界面
                intent.setClass(getActivity(), AppointmentDetailActivity.class);
                intent.putExtra("id", id);
            } else if (type == OrderType.recipe) {//处方通知,，打开处方订单界面
                intent.setClass(getActivity(), ClinicPaymentDetailActivity.class);
                intent.putExtra("id", id);
            }else if (type == OrderType.medicineScan) {//扫码购药，打开扫码订单界面
                intent.setClass(getActivity(), OrderScanActivity.class);
                intent.putExtra("id", id);
            } else {
                return;
            }
            startActivity(intent);
        }
    }

    private void showPersonInfo(){
        if (personInfo!= null) {
            nameText.setText(personInfo.getName());
            // The ID number is shown in masked form from IdCardUtils rather than in full.
            idNumberText.setText(IdCardUtils.getMaskedIdNo(personInfo.getIdCardNo()));
            idNumberText.setVisibility(View.VISIBLE);
        } else {
            // Without a person only the ID line is hidden; the name text keeps whatever it last
            // held.
            idNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the authentication prompt for person, dimming the activity window to 30% while it is
     * open. OK runs EcardCheckTask and, if the check passes, opens authentication as request 333.
     */
    private void showAuthPopup(String tip,PersonInfoEntity person) {
        // The popup is built only on the first call; its tip text and OK listener are bound on
        // every call.
        if (authPopup == null) {
            authPopup = new PopupWindow(authPopupLayout);
            // The popup takes four fifths of the visible width, e.g. 1080 px gives 1080*4/5 = 864
            // px.
            authPopup.setWidth(getScreenWidth()*4/5);
            authPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            // A transparent background lets the layout's own shape show around its content.
            authPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for ACTION_OUTSIDE consumes touches outside the popup; all
                    // other touches reach the popup normally.
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Uses the attributes saved at show time to undo the 0.3 alpha set in the
                    // block below.
                    windowParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(windowParams);
                }
            });
            //文本框显示
        }
        if (authPopup != null) {
            TextView textView = (TextView) authPopupLayout.findViewById(R.id.textViewNote);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());

            textView.setText(tip);

            // The listener is replaced on each call so that OK acts on the person passed in this
            // time, not on the one from the first call.
            authPopupLayout.findViewById(R.id.buttonOkay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    authPopup.dismiss();
                    new EcardCheckTask(getActivity(), person) {
                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", person);
                            bundle.putBoolean("directSelect", false);//是否是选择并结算
                            intent.putExtras(bundle);
                            // The authentication screen reports back through request 333, where an
                            // authenticated person leads on to refreshQrCode.
                            startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });
        }

        // Shows the popup only if it is not already open and the fragment is visible; a hidden
        // fragment skips the prompt.
        if (authPopup != null && !authPopup.isShowing()&&getUserVisibleHint()) {
            //设置背景透明
            windowParams = getActivity().getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getActivity().getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Uses the right edge of the decor view's visible display frame as the screen width.
     */
    private int getScreenWidth() {
        Rect outRect = new Rect();
        this.getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }
    /**
     * 根据字符串生成条形码图片
     */
    //生成条形码
    public Bitmap createOneDCode(String str) throws WriterException {

        // Null or empty input returns null, and setImageBitmap then clears the barcode image.
        if (str == null || str.equals(""))           //如果传入的内容为空
            return null;
        // Sizes are given in dp and scaled by density, e.g. at density 3 the barcode is requested
        // at 612 x 255 px.
        float density = getResources().getDisplayMetrics().density;

        Bitmap bitmap = null;
        BitMatrix matrix = new MultiFormatWriter().encode(str,//要编码的内容
                BarcodeFormat.CODE_128, // 要生成的码的样式
                (int) (204 * density),//条形码的宽度
                (int) (85 * density)); //条形码的高度

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // 二维矩阵转为一维像素数组
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Only the set modules are written as opaque black; the others stay 0, which
                    // in ARGB_8888 is fully transparent.
                    pixels[y * width + x] = 0xFF000000;
                }
            }
        }
        //ARGB8888生成图片
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    //生成二维码
    public Bitmap createQRCode(String str) {
        if (str == null || str.equals(""))           //如果传入的内容为空
            return null;
        // The QR code is a 182 dp square, e.g. 364 x 364 px at density 2.
        float density = getResources().getDisplayMetrics().density;
        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(str,//要编码的内容
                    BarcodeFormat.QR_CODE,        //编码类型
                    (int) (182 * density),     //宽
                    (int) (182 * density));   //高
        } catch (WriterException e) {
            Logger.e(PayFragment.class.getSimpleName(), e.getMessage());
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // 二维矩阵转为一维像素数组
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The same matrix-to-pixel conversion as the barcode: black on a transparent
                // background.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xFF000000;
                }
            }
        }
        //ARGB8888生成图片
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Starts the code-refresh and order-poll timers once. The null checks make a second call a
     * no-op until onDestroy has cleared all four fields.
     */
    private void startRefreshTimer(){
        if(refreshTimer!=null||refreshTask!=null){
            return;
        }
        refreshTimer=new Timer();
        refreshTask=new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                // Removing pending what=1 messages first means that, if the main thread falls
                // behind, at most one reload waits in the queue.
                messageHandler.removeMessages(message.what);
                messageHandler.sendMessage(message);
            }
        };
        // First run comes 60 s after start, then every 60 s (1000*60 = 60000 ms); the order poll
        // runs at 2 s and then every 2 s. The tasks run on the Timer threads, so they only post to
        // messageHandler, which reloads the code or polls for an order on the main thread.
        refreshTimer.schedule(refreshTask, 1000*60,1000*60);
        backgroundTimer=new Timer();
        backgroundTask=new TimerTask() {
            @Override
            public void run() {
                // Unlike the refresh task, the poll does not remove earlier what=2 messages before
                // sending.
                messageHandler.sendEmptyMessage(2);
            }
        };
        backgroundTimer.schedule(backgroundTask, 2000,2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users see the blocking login overlay, and personInfo is cleared so the next
        // refreshData loads the person again.
        if(LoginModel.hasLogin()){
            loginLayout.setVisibility(View.GONE);
        }else{
            loginLayout.setVisibility(View.VISIBLE);
            if (personInfo != null) {
                //清变量
                personInfo=null;
            }
        }
    }

    /**
     * Public entry point that runs the same loading as refreshData.
     */
    public void setData() {
        refreshData();
    }

    @Override
    public void onDestroy() {
        // Cancelling both the timers and their tasks stops further posts to messageHandler.
        // Nulling the fields lets startRefreshTimer start again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        if (backgroundTask != null) {
            backgroundTask.cancel();
            backgroundTask = null;
        }
        super.onDestroy();
    }

    /**
     * The full scanned string, prefix included, is passed to YtjLoginActivity as "ytjCode" after
     * login.
     */
    private void startYtjLogin(final String ytjCode){
        LoginManager.run(getActivity(), new LoginCallback() {
            @Override
            public void execute() {
                Intent intent=new Intent();
                intent.setClass(getActivity(),YtjLoginActivity.class);
                intent.putExtra("ytjCode",ytjCode);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a scanned string to the server as a QrCodeDto. On a non-null reply it opens
     * OrderScanActivity with the returned store order and the current person.
     */
    private void queryScanCode(String code){
        CookieStore cookieStore = new CookieStore(getActivity());
        OrderApi api = new ServiceBuilder<OrderApi>(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()),
                OrderApi.class)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        QrCodeDto dto=new QrCodeDto();
        dto.setQrCodeStr(code);
        api.queryCode(dto, new ApiCallback<QrResult>(getActivity(), QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult result) {
                if (result != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", result.getMedStoreOrderEntity());
                    bundle.putSerializable("personInfoEntity", personInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String erroMessage, Throwable error) {
                // Uses the same error rule as loadQrCode: only codes from -9 to 9 with a message
                // produce a toast.
                if(errorCode > -10 && errorCode < 10){
                    if(StringUtils2.isNotEmpty(erroMessage)){
                        Toast.makeText(getActivity(),erroMessage,Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(PayFragment.class.getSimpleName(), erroMessage);
            }
        });
    }
    //fragmeng获取数据方法
    @Override
    protected void refreshData(){
        // Nothing is loaded while logged out; onResume shows the login overlay instead.
        if(!LoginModel.hasLogin()){
            return;
        }
        //没获取到医保
        if(personInfo==null){
            // The person is loaded first, and the loader's callback goes on to load the code. Once
            // a person exists, a code is fetched only if none is shown.
            personInfoLoader.getData();
        }else{
            if(StringUtils2.isEmpty(lastQrCode)){
                loadQrCode(false);
            }
        }

    }
}
