/*
 * Shows a scanned medicine-store order, lets the user pick the insured person and the
 * insurance-payment switch while it is unpaid, then binds the order to that person and hands off
 * to online payment. The order comes from the intent or is fetched by id in loadOrder; an unpaid
 * order first fetches the store's payment options in loadPayMethod, and showOrderInfo renders the
 * result. The order, store and personInfo fields are shared by all handlers, and store is read
 * only on unpaid paths, the only ones that load it. Person switch, creation and authentication
 * results all reach handleResult, via onActivityResult or, below API 21, a bus event.
 */
package com.neusoft.gopaync.orderscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.ToastUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.orderscan.adapter.OrderItemAdapter;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderItemEntity;
import com.neusoft.gopaync.orderscan.data.StoreDto;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 描述:扫码缴费订单详情
 */
public class OrderScanActivity extends SiActivity {

    private ListView listView;
    private RelativeLayout mainLayout;
    /**
     * Built lazily by showAuthNote and reused for every later unauthenticated-person prompt.
     */
    private PopupWindow notePopup;
    /**
     * Kept as a field because the popup's OK handler is created only once and must still see the
     * person from the latest prompt.
     */
    private PersonInfoEntity authNotePerson;
    private RelativeLayout notePopupView;
    /**
     * Window attributes saved when the popup opens, so the dismiss handler can put the alpha back
     * to full.
     */
    private WindowManager.LayoutParams windowParams;

    //title
    private RelativeLayout titleLayout;
    private TextView titleText;
    /**
     * Visible only for unpaid orders, the only state in which tapping the title switches person.
     */
    private ImageView titleImage;
    //属性
    private TextView orderNoText;
    private TextView storeNameText;
    /**
     * The three cost-breakdown rows are shown only once the order's paymentStatus is no longer 0.
     */
    private RelativeLayout pubLayout;
    private TextView pubText;
    private RelativeLayout accLayout;
    private TextView accText;
    private RelativeLayout ownLayout;
    private TextView ownText;
    private TextView totalText;
    private TextView payText;

    //footer
    private View footerView;
    private TextView paytypeHintText;
    private SwitchCompat siPaySwitch;
    /**
     * Created in initEvent, after setupFooter has already run, so it reaches the switch only
     * through refreshSiPaySwitch.
     */
    private CompoundButton.OnCheckedChangeListener siPayCheckListener;

    //adapter
    private OrderItemAdapter adapter;

    //数据
    private List<MedStoreOrderItemEntity> orderItems;
    /**
     * Person the unpaid order will be bound to; set from the intent, from the fetcher callback or
     * from an activity result.
     */
    private PersonInfoEntity personInfo;
    private MedStoreOrderEntity order;
    private StoreDto store;
    /**
     * Read only by loadOrder, when no order object came in the intent.
     */
    private String orderId;

    //选择数据
    private boolean siPayOnly = false;
    /**
     * Shared by all three requests; each one shows it only if it is not already showing and hides
     * it only if it is showing.
     */
    private LoadingDialog2 loadingDialog;

    //其它
    private InsuranceFetcher personInfoLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_scan);
        // Below API 21 the person picker is started without a result request and answers through a
        // RequestResult bus event, so the bus subscription is needed only there; onDestroy
        // unregisters under the same check.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }
        // The order matters: initData reads the intent and creates orderItems, which initEvent
        // hands to the adapter before deciding what to load.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.layoutMain);
        titleLayout = (RelativeLayout) findViewById(R.id.layoutTitle);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        titleImage = (ImageView) findViewById(R.id.imageViewTitle);
        orderNoText = (TextView) findViewById(R.id.textViewOrderNo);
        storeNameText = (TextView) findViewById(R.id.textViewOrderStore);

        pubLayout = (RelativeLayout) findViewById(R.id.layoutPub);
        pubText = (TextView) findViewById(R.id.textViewPub);
        accLayout = (RelativeLayout) findViewById(R.id.layoutAcc);
        accText = (TextView) findViewById(R.id.textViewAcc);
        ownLayout = (RelativeLayout) findViewById(R.id.layoutOwn);
        ownText = (TextView) findViewById(R.id.textViewOwn);

        totalText = (TextView) findViewById(R.id.textViewTotal);
        payText = (TextView) findViewById(R.id.textViewPay);
        listView = (ListView) findViewById(R.id.mlistView);
        //初始化进度条
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
        //初始化popupwindow布局
        notePopupView = (RelativeLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_insurance_auth_need_popup, null);
        //初始化脚
        setupFooter();
    }

    @Override
    protected void initData() {
        readIntent();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_order_scan_title));
        //登录人信息加载器
        personInfoLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfoEntity) {
                // A non-null entity becomes the chosen person; an unauthenticated one brings up
                // the authentication prompt after a 200 ms delay, an authenticated one sets the
                // insurance switch.
                if (personInfoEntity != null) {
                    personInfo = personInfoEntity;
                    //显示人姓名
                    showPersonName();
                    if (!personInfoEntity.isAuth()) {
                        //未认证弹框
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthNote(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                            }
                        }, 200);
                    } else {
                        refreshSiPaySwitch();
                    }
                } else {
                    //没有基础信息，跳转基础信息界面，建档
                    Intent intent = new Intent();
                    // With no person record, the base-info screen opens in add mode; request code
                    // 2 comes back to handleResult, where cancelling closes this screen.
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(OrderScanActivity.this, InsuranceBaseInfoActivity.class);
                    OrderScanActivity.this.startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorNo, String strMsg, Throwable throwable) {
                // A failed person fetch leaves nothing to bind the order to, so the screen closes.
                OrderScanActivity.this.finish();
            }
        };
        orderItems = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        // orderItems is the same list that showOrderInfo clears and refills before calling
        // notifyDataSetChanged.
        adapter = new OrderItemAdapter(this, orderItems);
        listView.setAdapter(adapter);
        // Switching person is allowed only for an unpaid order with a person already chosen;
        // request code 1 returns through onActivityResult or, below API 21, through the bus event,
        // with the code passed as the REQUEST_CODE extra.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已支付
                if (order.getPaymentStatus() != 0)
                    return;
                if (personInfo != null) {
                    //切换人
                    Intent intent = new Intent();
                    intent.setClass(OrderScanActivity.this, InsuranceManagementActivity.class);
                    if (Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE", 1);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        // Reacts to user toggles only, since refreshSiPaySwitch detaches it during its own
        // updates. In siPayOnly mode the switch may stay on only for a person whose isSitype is
        // true. Otherwise every toggle is undone with a toast: an unpaid order goes back to on
        // when the store's isSiPay is true and off when isOnlyOwnPaySupported is true, and a
        // settled order goes back to whether its payment method is 1.
        siPayCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (siPayOnly) {
                    if (personInfo == null || !personInfo.isSitype()) {
                        siPaySwitch.setChecked(false);
                        ToastUtils.showShort(OrderScanActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                    } else {
                        siPaySwitch.setChecked(isChecked);
                    }
                } else {
                    if (order.getPaymentStatus() == 0) {
                        //未结算
                        if (store.isSiPay())
                            siPaySwitch.setChecked(true);
                        if (store.isOnlyOwnPaySupported())
                            siPaySwitch.setChecked(false);
                    } else {
                        //医保支付
                        siPaySwitch.setChecked(order.getPaymentMethod().intValue() == 1);
                    }
                    ToastUtils.showShort(OrderScanActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                }
            }
        };
        // The button is visible only when medStatus is 0; an unpaid order is bound first and paid
        // from bindMember's callback, while status 1 goes straight to payment with the order's own
        // person id.
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    if (order.getPaymentStatus() == 0) {
                        bindMember();
                    } else if (order.getPaymentStatus() == 1) {
                        startPayment(order.getPersonId());
                    }
                }
            }
        });
        // An unpaid order taken from the intent still needs the store's payment options before it
        // can be shown; a settled one renders at once, and with no order it is fetched by orderId.
        if (order != null) {
            //展示订单
            if (order.getPaymentStatus() == 0)
                loadPayMethod();
            else
                showOrderInfo();
        } else
            //加载从订单
            loadOrder();
    }

    /**
     * 脚声明
     */
    private void setupFooter() {
        //脚布局参数
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        //创建
        footerView = getLayoutInflater().inflate(R.layout.view_orderscan_footer, listView, false);
        footerView.setLayoutParams(layoutParams);
        //点击事件
        footerView.setOnClickListener(new View.OnClickListener() {
            // A no-op handler still makes the footer clickable, so taps on it are consumed there
            // instead of acting as a list item click.
            @Override
            public void onClick(View v) {
            }
        });
        //初始化脚内部组件
        LinearLayout linearLayout = new LinearLayout(this);
        paytypeHintText = (TextView) footerView.findViewById(R.id.textViewPaytypeHint);
        // siPayCheckListener is still null here, because initView runs before initEvent creates
        // it.
        siPaySwitch = (SwitchCompat) footerView.findViewById(R.id.switchSiPay);
        //切换监听
        siPaySwitch.setOnCheckedChangeListener(siPayCheckListener);
        //显示脚
        footerView.setVisibility(View.VISIBLE);
        // The wrapper is added as a footer during initView, before initEvent sets the adapter,
        // which older ListView versions require.
        linearLayout.addView(footerView);
        //添加脚声明
        listView.addFooterView(linearLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results and bus events share handleResult, so both paths apply the same rules.
        handleResult(requestCode, resultCode, data);
    }

    /**
     * 监听返回
     */
    @Subscribe
    public void onAgentEvent(RequestResult requestResultObj) {
        // Carries the same request code, result code and data that an activity result would, for
        // the picker started without a result request below API 21.
        handleResult(requestResultObj.getRequestCode(), requestResultObj.getResultCode(), requestResultObj.getData());
    }

    /**
     * 统一处理返回
     */
    protected void handleResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is a person switch, 2 is base-info creation and 333 is authentication; the
        // switch result reads the PersonInfoEntity extra while 2 and 333 read personInfoEntity, so
        // the key casing depends on the source.
        switch (requestCode) {
            case 1: {
                //回显家人，设置信息
                if (resultCode == RESULT_OK) {
                    // Expects data whenever the result is OK. The new person is checked again: an
                    // unauthenticated one gets the prompt, an authenticated one resets the switch.
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    showPersonName();
                    if (!personInfo.isAuth()) {
                        showAuthNote(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                    } else {
                        refreshSiPaySwitch();
                    }
                }
            }
            break;
            case 2:
            case 333: {
                //回显家人，设置信息
                if (resultCode == RESULT_OK) {
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    showPersonName();
                    if (!personInfo.isAuth()) {
                        //显示未认证提示
                        showAuthNote(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                    } else {
                        //切换成功调整医保支付开关
                        refreshSiPaySwitch();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Backing out of creating or authenticating the person leaves no usable
                    // person, so the order screen closes; a cancelled switch in case 1 keeps the
                    // current person.
                    finish();
                }
            }
            break;
        }
    }

    /**
     * 读取intent数据
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        // The extras keys are MedStoreOrderEntity, personInfoEntity and id; at least one of the
        // order and its id must be present.
        order = (MedStoreOrderEntity) intent.getSerializableExtra("MedStoreOrderEntity");
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        orderId = intent.getStringExtra("id");
        // With neither a passed order nor an id there is nothing to show, so the activity closes.
        if (order == null && StringUtils2.isEmpty(orderId))
            finish();
    }

    /**
     * 展示订单信息
     */
    private void showOrderInfo() {
        orderNoText.setText(order.getSn());
        storeNameText.setText(order.getOrgName());
        // Each amount goes through floatValue into a BigDecimal before formatting, and a missing
        // amount is shown as zero.
        pubText.setText(StringUtils2.getBigDecimalStringPrice(order.getPubCost() != null ? new BigDecimal(order.getPubCost().floatValue()) : BigDecimal.ZERO));
        accText.setText(StringUtils2.getBigDecimalStringPrice(order.getPayCost() != null ? new BigDecimal(order.getPayCost().floatValue()) : BigDecimal.ZERO));
        ownText.setText(StringUtils2.getBigDecimalStringPrice(order.getOwnCost() != null ? new BigDecimal(order.getOwnCost().floatValue()) : BigDecimal.ZERO));
        totalText.setText(StringUtils2.getBigDecimalStringPrice(order.getTotalFee() != null ? new BigDecimal(order.getTotalFee().floatValue()) : BigDecimal.ZERO));
        // Refills the same list instance the adapter holds, so the adapter never needs replacing.
        orderItems.clear();
        if (order.getItems() != null)
            orderItems.addAll(order.getItems());
        adapter.notifyDataSetChanged();
        if (order.getPaymentStatus() == 0) {
            //没结算，刷新对人
            siPayOnly = (store.isSiPay() && store.isOnlyOwnPaySupported());
            titleImage.setVisibility(View.VISIBLE);
            // With no person, the fetcher loads one and its callback shows the name and sets the
            // switch; otherwise both happen here.
            if (personInfo == null)
                personInfoLoader.getData();
            else {
                showPersonName();
                refreshSiPaySwitch();
            }
            // The cost breakdown stays hidden until the order is settled.
            pubLayout.setVisibility(View.GONE);
            accLayout.setVisibility(View.GONE);
            ownLayout.setVisibility(View.GONE);
        } else {
            //已结算
            siPayOnly = false;
            // A settled order can no longer change person, so the switcher image is hidden and the
            // title shows the order's own person name.
            titleImage.setVisibility(View.GONE);
            titleText.setText(order.getPersonName());
            //更改支付方式
            refreshSiPaySwitch();
            pubLayout.setVisibility(View.VISIBLE);
            accLayout.setVisibility(View.VISIBLE);
            ownLayout.setVisibility(View.VISIBLE);
        }
        // medStatus 0 with paymentStatus 0 offers settle, which binds before paying; medStatus 0
        // with paymentStatus 1 offers pay; any other combination hides the button.
        if (order.getMedStatus() == 0 && order.getPaymentStatus() == 0) {
            payText.setVisibility(View.VISIBLE);
            payText.setText(getString(R.string.activity_order_scan_settle));
        } else if (order.getMedStatus() == 0 && order.getPaymentStatus() == 1) {
            payText.setVisibility(View.VISIBLE);
            payText.setText(getString(R.string.activity_order_scan_to_pay));

        } else {
            payText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示姓名
     */
    private void showPersonName() {
        if (personInfo != null)
            titleText.setText(personInfo.getName());
    }


    /**
     * 弹框显示未认证提示
     */
    private void showAuthNote(String msg, final PersonInfoEntity personInfo) {

        // The popup and its OK handler are built only on the first call. Every call sets the
        // text and the person that OK authenticates.
        authNotePerson = personInfo;
        if (notePopup == null) {
            notePopup = new PopupWindow(notePopupView);
            // Width is four fifths of the value getPopupWidth returns, e.g. 1080 px gives 1080 * 4
            // / 5 = 864 px.
            notePopup.setWidth(getPopupWidth() * 4 / 5);
            notePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            notePopup.update();
            notePopup.setBackgroundDrawable(new ColorDrawable(0));
            notePopup.setOutsideTouchable(false);
            notePopup.setAnimationStyle(R.style.PopupAnimation);
            notePopup.setFocusable(true);
            // Outside touches are consumed, so tapping outside the prompt does not close it.
            notePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // Restores full opacity on every dismissal, including the one the OK button triggers.
            notePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });
            TextView textView = (TextView) notePopupView.findViewById(R.id.textViewNote);
            // Lets a long message scroll inside the note text.
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            notePopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the e-card check runs; only when that check
                    // passes does the authentication screen open with request code 333, whose
                    // result handleResult takes.
                    notePopup.dismiss();
                    new EcardCheckTask(OrderScanActivity.this, authNotePerson) {
                        @Override
                        protected void onCheckPassed() {
                            //跳转认证
                            Intent intent = new Intent();
                            intent.setClass(OrderScanActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", authNotePerson);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            OrderScanActivity.this.startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });
        }
        ((TextView) notePopupView.findViewById(R.id.textViewNote)).setText(msg);
        // The 0.3 alpha dims the whole activity window while the prompt is up; a popup that is
        // already showing only gets the new text.
        if (null != notePopup && !notePopup.isShowing()) {
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            notePopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 获取popup宽度
     */
    private int getPopupWidth() {
        // Uses the right edge of the visible display frame as the width, which equals the width
        // when the frame starts at x 0.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 切换支付方式
     */
    private void refreshSiPaySwitch() {
        // The listener is detached first so these programmatic changes are neither undone nor
        // followed by its toast; it is reattached at the end, which is also where it first reaches
        // the switch.
        siPaySwitch.setOnCheckedChangeListener(null);
        if (order != null) {
            if (order.getPaymentStatus() == 0) {
                // In siPayOnly mode the switch follows whether the person's isSitype is true, and
                // a missing person counts as false.
                if (siPayOnly) {
                    //人员为医保类型时开启医保支付
                    if (personInfo != null && personInfo.isSitype())
                        siPaySwitch.setChecked(true);
                    else
                        siPaySwitch.setChecked(false);
                } else {
                    //未结算
                    if (store.isSiPay())
                        siPaySwitch.setChecked(true);
                    // These two flags cannot both be true here, since that combination means
                    // siPayOnly; with neither set the switch keeps its current state.
                    if (store.isOnlyOwnPaySupported())
                        siPaySwitch.setChecked(false);
                    // Warns an authenticated person whose isSitype is false unless the store only
                    // takes own payment; bindMember refuses to settle under the same condition.
                    // This check needs personInfo to be non-null.
                    if (personInfo.isAuth() && !personInfo.isSitype() && !store.isOnlyOwnPaySupported()) {
                        Toast.makeText(this, getString(R.string.activity_order_scan_sitype_err), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                //结算
                siPaySwitch.setChecked(order.getPaymentMethod().intValue() == 1);
            }
        } else
            siPaySwitch.setChecked(false);
        siPaySwitch.setOnCheckedChangeListener(siPayCheckListener);
    }

    /**
     * 加载订单信息
     */
    private void loadOrder() {
        //构造cookie
        CookieStore cookieStore = new CookieStore(this);
        //获取orderApi
        OrderApi orderApi = (OrderApi) new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookieStore).create();
        // A null API object ends the call before the loading dialog is shown.
        if (orderApi == null)
            return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // A successful unpaid result chains into loadPayMethod, a settled one renders directly,
        // and a null body only hides the dialog and leaves the screen empty.
        orderApi.getInfo(orderId, new ApiCallback<MedStoreOrderEntity>(OrderScanActivity.this, MedStoreOrderEntity.class) {
            @Override
            public void onSuccess(int httpStatusCode, List<Header> headers, MedStoreOrderEntity object) {
                if (object != null) {
                    //加载成功
                    order = object;
                    //未结算加载支付方式，否则展示订单
                    if (order.getPaymentStatus() == 0)
                        loadPayMethod();
                    else
                        showOrderInfo();
                }
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }

            @Override
            public void onFailure(int httpStatusCode, List<Header> headers, int errorNo, String strMsg, Throwable throwable) {
                // The server message is toasted only for an errorNo from -9 to 9 with non-empty
                // text, e.g. 3 shows it and 10 only logs it; the screen then closes because there
                // is no order to show.
                if (errorNo > -10 && errorNo < 10 && StringUtils2.isNotEmpty(strMsg))
                    Toast.makeText(OrderScanActivity.this, strMsg, Toast.LENGTH_LONG).show();
                Logger.e(OrderScanActivity.class, strMsg);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                OrderScanActivity.this.finish();
            }
        });
    }

    /**
     * 加载支付方式
     */
    private void loadPayMethod() {
        //构造cookie
        CookieStore cookieStore = new CookieStore(this);
        //获取orderApi
        OrderApi orderApi = (OrderApi) new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookieStore).create();
        if (orderApi == null)
            return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Payment options are looked up by the order's store code, and showOrderInfo runs only
        // after store is set, which its unpaid branch depends on.
        orderApi.getPayMethod(order.getStoreCode(), new ApiCallback<StoreDto>(OrderScanActivity.this, StoreDto.class) {
            @Override
            public void onSuccess(int httpStatusCode, List<Header> headers, StoreDto object) {
                if (object != null) {
                    //加载成功
                    store = object;
                    //展示订单
                    showOrderInfo();
                }
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }

            @Override
            public void onFailure(int httpStatusCode, List<Header> headers, int errorNo, String strMsg, Throwable throwable) {
                if (errorNo > -10 && errorNo < 10 && StringUtils2.isNotEmpty(strMsg))
                    Toast.makeText(OrderScanActivity.this, strMsg, Toast.LENGTH_LONG).show();
                Logger.e(OrderScanActivity.class, strMsg);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                // Without store settings an unpaid order cannot be rendered, so the screen closes.
                OrderScanActivity.this.finish();
            }
        });
    }

    /**
     * 医保绑定
     */
    private void bindMember() {
        // A chosen person is required; with none, the tap does nothing.
        if (personInfo == null)
            return;
        // An authenticated person whose isSitype is false cannot settle unless the store only
        // takes own payment; the warning matches the one refreshSiPaySwitch shows.
        if (personInfo.isAuth() && !personInfo.isSitype() && !store.isOnlyOwnPaySupported()) {
            Toast.makeText(this, getString(R.string.activity_order_scan_sitype_err), Toast.LENGTH_LONG).show();
            return;
        }
        //构造cookie
        CookieStore cookieStore = new CookieStore(this);
        //获取orderApi
        OrderApi orderApi = (OrderApi) new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookieStore).create();
        if (orderApi == null)
            return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The switch sets the payment method written into the order before the request: 1 when it
        // is on, 2 when it is off; startPayment later reads the same value.
        if (siPaySwitch.isChecked()) {
            order.setPaymentMethod(1L);
            order.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype1));
        } else {
            order.setPaymentMethod(2L);
            order.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype2));
        }
        // Sends the order id, the person id and the method as a string such as "1"; a non-empty
        // response body is taken as the unified order id.
        orderApi.bindMember(String.valueOf(order.getId()), personInfo.getId(), order.getPaymentMethod().toString(), new ApiCallback<String>(OrderScanActivity.this, String.class) {
            @Override
            public void onSuccess(int httpStatusCode, List<Header> headers, String object) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                // An empty body ends the flow with only the dialog hidden; a non-empty one is
                // stored on the order, and payment starts for the chosen person.
                if (StringUtils2.isNotEmpty(object)) {
                    //获取统一订单、开始支付
                    order.setUnifiedOrderId(object);
                    startPayment(personInfo.getId());
                }
            }

            @Override
            public void onFailure(int httpStatusCode, List<Header> headers, int errorNo, String strMsg, Throwable throwable) {
                // Unlike the load failures, a bind failure keeps the screen open; the same errorNo
                // range decides whether the message is toasted.
                if (errorNo > -10 && errorNo < 10 && StringUtils2.isNotEmpty(strMsg))
                    Toast.makeText(OrderScanActivity.this, strMsg, Toast.LENGTH_LONG).show();
                Logger.e(OrderScanActivity.class, strMsg);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 开始支付
     */
    private void startPayment(String personId) {
        // Passes the payment method, unified order id, order, store code and sn to the payment
        // screen, with HomeActivity as a class argument; this screen then finishes, which removes
        // it from the back stack.
        PayOnlineActivity.startActivityUnion(this, order.getPaymentMethod().intValue(), HomeActivity.class, order.getUnifiedOrderId(), OrderType.medicineScan, personId, null, null, order, null, order.getStoreCode(), order.getSn(), null);
        finish();
    }

}
