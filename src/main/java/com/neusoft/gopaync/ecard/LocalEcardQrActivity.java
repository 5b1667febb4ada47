/*
 * Shows a person's payment code as a CODE_128 barcode, a QR code and plain text, fetched from the
 * server for the person passed in the intent, and watches for an order placed against that code.
 * onCreate reads the person, fills in the name and requests the first code with a loading dialog.
 * onResume starts two timers whose tasks post messages to a main-thread Handler: message 1
 * refetches the code every 60 s without a dialog, and message 2 queries the order status every 2
 * s. onPause and onDestroy cancel both timers. When a query returns an order number, the screen
 * opens the matching order detail screen and finishes itself.
 */
package com.neusoft.gopaync.ecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.QrOrderResult;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class LocalEcardQrActivity extends SiActivity {

    private RelativeLayout memberLayout;
    private TextView nameText;
    private TextView idNumberText;
    private ImageView barCodeImage;
    private ImageView qrCodeImage;
    private ImageView maskImage;
    private LinearLayout refreshLayout;
    private TextView qrCodeText;
    private ImageView refreshImage;

    /**
     * Read from the intent extra "personInfoEntity"; its id keys both the code request and the
     * order query, and the Handler skips both jobs while it is null.
     */
    private PersonInfoEntity personInfo;
    /**
     * Last code returned by the server; queryOrderStatus does nothing until this is non-empty, so
     * no order polling happens before the first successful fetch.
     */
    private String qrCode;
    private LoadingDialog2 loadingDialog;

    /**
     * Timers and tasks are created anew in each onResume and cancelled and nulled in onPause, so a
     * paused screen makes no network calls.
     */
    private Timer refreshTimer;
    private Timer queryTimer;
    private TimerTask refreshTimerTask;
    private TimerTask queryTimerTask;
    /**
     * Created in initEvent on the main thread, so messages sent from the Timer background threads
     * are handled on the UI thread where views may be touched; initEvent runs in onCreate, before
     * onResume starts the timers.
     */
    private Handler timerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_qr);
        initView();
        initData();
        initEvent();
        // 255 is the maximum and maps to a window brightness of 1.0, which keeps the code readable
        // for a scanner.
        setWindowBrightness(LocalEcardQrActivity.this, 255);
    }

    @Override
    protected void initView() {
        memberLayout = (RelativeLayout) findViewById(R.id.layoutMember);
        nameText = (TextView) findViewById(R.id.textViewName);
        idNumberText = (TextView) findViewById(R.id.textViewIdNumber);
        barCodeImage = (ImageView) findViewById(R.id.imageViewBarCode);
        qrCodeImage = (ImageView) findViewById(R.id.imageViewQrCode);
        maskImage = (ImageView) findViewById(R.id.imageViewMask);
        refreshLayout = (LinearLayout) findViewById(R.id.layoutRefresh);
        qrCodeText = (TextView) findViewById(R.id.textViewQrCode);
        refreshImage = (ImageView) findViewById(R.id.imageViewRefresh);
        loadingDialog = LoadingDialog2.createProgrssDialog(LocalEcardQrActivity.this);
    }

    @Override
    protected void initData() {
        // Must run before initEvent, because fillPersonInfo and refreshQrCode both read
        // personInfo.
        loadIntentData();//加载intent数据

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//响应标题栏返回键
            }
        };
        String titleName = getResources().getString(R.string.ecard_qr_title);
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), backListener, titleName);//创建带返回键的标题栏
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        // Tapping either code image refetches silently, while the text and the refresh icon go
        // through refreshQrCode and show the loading dialog.
        barCodeImage.setOnClickListener(new View.OnClickListener() {//获取二维码（一维码）
            @Override
            public void onClick(View v) {
                fetchQrCode(false);
            }
        });
        qrCodeImage.setOnClickListener(new View.OnClickListener() {//获取二位码（二维码）
            @Override
            public void onClick(View v) {
                fetchQrCode(false);
            }
        });
        qrCodeText.setOnClickListener(new View.OnClickListener() {//获取二维码（文字）
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {//刷新二维码
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });
        timerHandler = new Handler() {//定时任务处理
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent by refreshTimerTask every 60 s.
                    case 1:
                        if (personInfo != null) {
                            fetchQrCode(false);
                        }
                        break;
                    // Sent by queryTimerTask every 2 s.
                    case 2:
                        if (personInfo != null) {
                            queryOrderStatus();
                        }
                        break;
                }
            }
        };

        fillPersonInfo();//填充界面信息
        // First fetch; the refresh timer's first tick comes only 60 s later, so this is what fills
        // the screen on open.
        refreshQrCode();//初始化加载二位码
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        // A missing or unauthorised person closes the screen; finish() only schedules the close,
        // so onCreate still runs its remaining steps.
        if (personInfo == null || personInfo.isAuth() == false) {
            finish();
        }
    }

    private void refreshQrCode() {
        fetchQrCode(true);
    }

    /**
     * needLoading decides whether the dialog is shown here and hidden again in both callbacks;
     * timer refreshes and image taps pass false so they do not block the screen.
     */
    private void fetchQrCode(final boolean needLoading) {
        CookieStore cookie = new CookieStore(this);
        // A new service with the session cookie store is built on every call.
        OrderApi service = new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookie).create();

        if (service == null || personInfo == null) {
            return;
        }

        if (needLoading && loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        service.getQrCode(personInfo.getId(), new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                // A null payload leaves the previous images and qrCode in place; a non-null one
                // replaces them, enables order polling through qrCode, shows the refresh row and
                // hides the mask.
                if (data != null) {
                    //一维码生成
                    try {
                        barCodeImage.setImageBitmap(createOneDCode(data));
                    } catch (WriterException e) {

                    }
                    //二维码生成
                    qrCodeImage.setImageBitmap(createQRCode(data));
                    qrCodeText.setText(data);
                    qrCode = data;
                    refreshLayout.setVisibility(View.VISIBLE);
                    maskImage.setVisibility(View.GONE);
                }

                if (needLoading && loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable t) {
                // Only error codes from -9 to 9 with a message are shown to the user, e.g. code 3
                // with a message shows a toast while code 500 is only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(LocalEcardQrActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(LocalEcardQrActivity.class.getSimpleName(), message);

                if (needLoading && loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void queryOrderStatus() {
        if (StringUtils2.isEmpty(qrCode)) {
            return;
        }

        if (personInfo != null) {
            CookieStore cookie = new CookieStore(this);
            OrderApi service = new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookie).create();

            if (service == null) {
                return;
            }

            service.queryOrder(personInfo.getId(), new ApiCallback<QrOrderResult>(this, QrOrderResult.class) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, QrOrderResult data) {
                    // A null result means no order yet; polling simply continues on the next tick.
                    if (data != null) {
                        jumpToOrderDetail(data);
                    }
                }

                // Failures are ignored; the next 2 s tick tries again.
                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable t) {

                }
            });
        }
    }

    /**
     * Chooses the detail screen from the order type and passes the order number as extra "id"; an
     * empty order number does nothing, so polling continues.
     */
    private void jumpToOrderDetail(QrOrderResult data) {
        OrderType orderType = data.getOrderType();
        String orderNo = data.getOrderNo();

        if (StringUtils2.isNotEmpty(orderNo)) {
            Intent intent = new Intent();
            if (orderType == OrderType.register) {//挂号
                intent.setClass(LocalEcardQrActivity.this, AppointmentDetailActivity.class);
                intent.putExtra("id", orderNo);
            } else if (orderType == OrderType.recipe) {//处方
                intent.setClass(LocalEcardQrActivity.this, ClinicPaymentDetailActivity.class);
                intent.putExtra("id", orderNo);
            } else if (orderType == OrderType.medicineScan) {//扫码
                intent.setClass(LocalEcardQrActivity.this, OrderScanActivity.class);
                intent.putExtra("id", orderNo);
            }
            startActivity(intent);
            // Finishing triggers onPause and onDestroy, which stop both timers so no second jump
            // happens.
            finish();
        }
    }

    private void fillPersonInfo() {
        if (personInfo != null) {
            nameText.setText(personInfo.getName());
            // The masked number is set but the view is hidden straight away.
            idNumberText.setText(IdCardUtils.getMaskedIdNo(personInfo.getIdCardNo()));
            idNumberText.setVisibility(View.GONE);
        }
    }

    /****
     * 生成条形码的方法
     *
     * @param content 编码内容
     * @return 条形码图片，内容为空时返回null
     * @throws WriterException 编码失败时
     */
    public Bitmap createOneDCode(String content) throws WriterException {
        // 生成一维条码,编码时指定大小
        if (content == null || content.equals("")) {//文本不能为空
            return null;
        }

        // Sizes scale with density, e.g. a density of 2.0 gives a 408 x 170 px barcode.
        float density = getResources().getDisplayMetrics().density;//返回手机屏幕密度
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, (int) (204.0F * density), (int) (density * 85.0F));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Unset entries stay 0, which is fully transparent in ARGB_8888, so only the dark modules
        // are painted opaque black.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index matching setPixels with a stride of width.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /****
     * 生成二维码的方法
     *
     * @param content 编码内容
     * @return 二维码图片，内容为空时返回null
     */
    public Bitmap createQRCode(String content) {
        // 生成二维矩阵,编码时指定大小
        if (content == null || content.equals("")) {
            return null;
        }

        float density = getResources().getDisplayMetrics().density;//返回手机屏幕密度
        BitMatrix matrix = null;
        try {
            // At a density of 2.0 this asks for a 480 x 480 px QR code.
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, (int) (density * 240.0F), (int) (density * 240.0F));
        } catch (WriterException e) {
            Logger.e(LocalEcardQrActivity.class, e.getMessage());
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void startTimers() {
        //每分钟更新一次二维码
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }
        };
        // First tick after 60 s, then every 60 s until cancelled.
        refreshTimer.schedule(refreshTimerTask, 60 * 1000, 60 * 1000);

        //每2s查询一次二维码订单
        queryTimer = new Timer();
        queryTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 2;
                timerHandler.sendMessage(msg);
            }
        };
        // First tick after 2 s, then every 2 s until cancelled.
        queryTimer.schedule(queryTimerTask, 2 * 1000, 2 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消refresh timer
        if (refreshTimer != null) {
            // A cancelled Timer cannot schedule again, so it is nulled and startTimers builds a
            // fresh one on the next onResume.
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }

        //取消query timer
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }

        if (queryTimerTask != null) {
            queryTimerTask.cancel();
            queryTimerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimers();//启动定时器
    }

    /**
     * Repeats the onPause cleanup; the null checks make it harmless when onPause has already
     * cleared everything.
     */
    @Override
    protected void onDestroy() {
        //取消refresh timer
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }

        //取消query timer
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }

        if (queryTimerTask != null) {
            queryTimerTask.cancel();
            queryTimerTask = null;
        }
        super.onDestroy();
    }

    private void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Calculate screen brightness value
        float screenBrightnessValue = brightness * (1.0f / 255.0f);
        layoutParams.screenBrightness = screenBrightnessValue;
        // Apply attribute change to window
        activity.getWindow().setAttributes(layoutParams);
    }
}
