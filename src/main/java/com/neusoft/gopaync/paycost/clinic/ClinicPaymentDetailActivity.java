/*
 * Shows one clinic bill (a HisBalanceInfoEntity) with its patient, hospital, recipe items, costs
 * and status, and lets the user submit it for payment. onCreate runs initView, initData and
 * initEvent in that order. Views are bound first. The bill then comes either from the launching
 * Intent or from a getInfo request by id, and showBalanceInfo fills the screen once the bill is in
 * hand. Submitting calls the pay endpoint, then either opens a success dialog or hands off to
 * PayOnlineActivity, depending on the payment method the server returns. balanceInfo is the state
 * shared by the display, the switch listener and the submit path, and submitPayment may rewrite
 * its payment method for the length of one request.
 */
package com.neusoft.gopaync.paycost.clinic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.ToastUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.paycost.clinic.adapter.RecipeDetailAdapter;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaync.paycost.clinic.data.HisRecipeDetailEntity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class ClinicPaymentDetailActivity extends SiActivity {

    /**
     * True only when the Intent carried person, hospital and bill together. The bill is then
     * stamped with patient and hospital data here, which changes how the SI switch reacts and
     * keeps the cost breakdown hidden.
     */
    private boolean hasPatientInfo = false;
    /**
     * Tracks whether the recipe list shows only its first three items. It starts true to match
     * showBalanceInfo, which shows three items when there are more than three.
     */
    private boolean isListCollapsed = true;
    private PersonInfoEntity personInfo;
    private HisHospitalEntity hospitalInfo;
    private HisBalanceInfoEntity balanceInfo;
    /**
     * Comes from the Intent's "id" extra. When it is non-empty it takes precedence over any bill
     * passed in, and the bill is fetched from the server instead.
     */
    private String balanceId;
    /**
     * Kept in a field so that updateSwitchState can detach it while setting the switch from code
     * and then attach the same instance again.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Built on the first successful cash payment and reused on later shows.
     */
    private Dialog successDialog;
    private LoadingDialog2 loadingDialog;
    private ImageView barCodeImage;
    private Button payButton;
    private ListView listView;
    private RecipeDetailAdapter recipeAdapter;
    /**
     * Backing list handed to RecipeDetailAdapter. It is cleared and refilled in place and never
     * replaced, so the adapter always reads the same list object.
     */
    private List<HisRecipeDetailEntity> recipeDetails;
    private RelativeLayout barCodeLayout;
    private RelativeLayout pubLayout;
    private RelativeLayout accLayout;
    private RelativeLayout ownLayout;
    private RelativeLayout payTypeLayout;
    private RelativeLayout billLayout;
    private RelativeLayout listHintLayout;
    private RelativeLayout listMoreLayout;
    private RelativeLayout hosReturnLayout;
    private TextView barCodeText;
    private TextView nameText;
    private TextView billText;
    private TextView hospitalText;
    private TextView statusText;
    private TextView deptText;
    private TextView doctorText;
    private TextView pubText;
    private TextView accText;
    private TextView ownText;
    private TextView totalText;
    private TextView listMoreText;
    private TextView tipText;
    private SwitchCompat siPaySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_payment_detail2);

        // The order matters: initData uses the list view and text views bound in initView, and
        // initEvent attaches listeners to those same views.
        initView();
        initData();
        initEvent();
    }


    @Override
    protected void initView() {
        this.barCodeLayout = (RelativeLayout) findViewById(R.id.layoutBarCode);
        this.barCodeImage = (ImageView) findViewById(R.id.imageViewBarCode);
        this.barCodeText = (TextView) findViewById(R.id.textViewBarCode);
        this.listView = (ListView) findViewById(R.id.listView);
        this.listHintLayout = (RelativeLayout) findViewById(R.id.layoutListHint);
        this.nameText = (TextView) findViewById(R.id.textViewName);
        this.billText = (TextView) findViewById(R.id.textViewBill);
        this.hospitalText = (TextView) findViewById(R.id.textViewHospital);
        this.statusText = (TextView) findViewById(R.id.textViewStatus);
        this.deptText = (TextView) findViewById(R.id.textViewDept);
        this.doctorText = (TextView) findViewById(R.id.textViewDoctor);
        this.pubLayout = (RelativeLayout) findViewById(R.id.layoutPub);
        this.pubText = (TextView) findViewById(R.id.textViewPub);
        this.accLayout = (RelativeLayout) findViewById(R.id.layoutAcc);
        this.accText = (TextView) findViewById(R.id.textViewAcc);
        this.ownLayout = (RelativeLayout) findViewById(R.id.layoutOwn);
        this.ownText = (TextView) findViewById(R.id.textViewOwn);
        this.totalText = (TextView) findViewById(R.id.textViewTotal);
        this.payButton = (Button) findViewById(R.id.buttonDetailAdd);
        this.payTypeLayout = (RelativeLayout) findViewById(R.id.layoutFormPaytype);
        this.billLayout = (RelativeLayout) findViewById(R.id.layoutBill);
        this.siPaySwitch = (SwitchCompat) findViewById(R.id.switchSiPay);
        this.listMoreLayout = (RelativeLayout) findViewById(R.id.layoutListMore);
        this.listMoreText = (TextView) findViewById(R.id.textViewListMore);
        this.tipText = (TextView) findViewById(R.id.textViewTipContent);
        this.hosReturnLayout = (RelativeLayout) findViewById(R.id.layoutHosReturn);
        // Created once here and shared by submitPayment and loadBalanceInfo; each of them shows it
        // only if it is not already showing.
        this.loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // The extras must be read before the branch below decides between the passed bill and a
        // server fetch.
        loadIntentData();

        // The action bar's back arrow behaves like the system back key.
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_paycost_clinic_detail_title));

        // The adapter is attached while the list is still empty; showBalanceInfo fills
        // recipeDetails later, possibly after a network round trip.
        this.recipeDetails = new ArrayList<>();
        recipeAdapter = new RecipeDetailAdapter(this, recipeDetails);
        listView.setAdapter(recipeAdapter);

        // There are two sources for the bill. An empty id means the Intent must carry the bill
        // itself; otherwise the bill is loaded by id and shown in the callback. With neither, the
        // screen shows the no-data toast and closes.
        if (StringUtils2.isEmpty(balanceId)) {
            if (balanceInfo == null) {
                Toast.makeText(ClinicPaymentDetailActivity.this, R.string.storelist_error_nodata, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            showBalanceInfo();
        } else {
            loadBalanceInfo(balanceId);
        }
    }

    @Override
    protected void initEvent() {
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bill with no payment method is not submitted; the user is asked to set one
                // first.
                if (balanceInfo.getPaymentMethod() == null) {
                    Toast.makeText(ClinicPaymentDetailActivity.this, R.string.activity_order_setup_payment_hint, Toast.LENGTH_LONG).show();
                } else {
                    submitPayment();
                }
            }
        });

        // Runs when the SI switch changes. The new state is kept only when there is patient info,
        // the payment method is 1 and the person's isSitype is true. In every other branch the
        // switch is forced off, or, without patient info, set to whether the method is 1, and an
        // error toast is shown.
        this.checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (hasPatientInfo) {
                    if (balanceInfo.getPaymentMethod() != null && balanceInfo.getPaymentMethod().longValue() == 1L) {
                        if (personInfo != null && personInfo.isSitype()) {
                            siPaySwitch.setChecked(isChecked);
                        } else {
                            siPaySwitch.setChecked(false);
                            ToastUtils.showShort(ClinicPaymentDetailActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                        }
                    } else {
                        // 非医保缴费
                        siPaySwitch.setChecked(false);
                        ToastUtils.showShort(ClinicPaymentDetailActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                    }
                } else {
                    if (balanceInfo != null) {
                        siPaySwitch.setChecked(balanceInfo.getPaymentMethod() != null && balanceInfo.getPaymentMethod().intValue() == 1);
                    } else {
                        siPaySwitch.setChecked(false);
                    }
                    ToastUtils.showShort(ClinicPaymentDetailActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                }
            }
        };
        this.siPaySwitch.setOnCheckedChangeListener(checkedListener);

        this.listMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecipeList();
            }
        });
    }

    /**
     * Copies the four extras into fields. When there is no Intent the fields keep their defaults,
     * and initData decides what to do from there.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        this.personInfo = (PersonInfoEntity) intent.getSerializableExtra("PersonInfo");
        this.hospitalInfo = (HisHospitalEntity) intent.getSerializableExtra("HospitalInfo");
        this.balanceInfo = (HisBalanceInfoEntity) intent.getSerializableExtra("PaymentInfo");
        this.balanceId = intent.getStringExtra("id");

        // The bill is stamped with the patient's and hospital's id and name only when all three
        // objects are present. submitPayment later sends the patient id and hospital id stamped
        // here.
        if (personInfo != null && hospitalInfo != null && balanceInfo != null) {
            this.hasPatientInfo = true;
            this.balanceInfo.setPatientId(personInfo.getId());
            this.balanceInfo.setPatientName(personInfo.getName());
            this.balanceInfo.setHosId(hospitalInfo.getId());
            this.balanceInfo.setHospitalName(hospitalInfo.getName());
        }
    }

    /**
     * Switches between the full recipe list and its first three items. The list is cleared and
     * refilled, the label and arrow are swapped, and the height is recomputed because
     * adjustListHeight sets the ListView's height by hand. The only way to reach this is
     * listMoreLayout, which showBalanceInfo shows only when there are more than three items.
     */
    private void toggleRecipeList() {
        this.recipeDetails.clear();
        if (isListCollapsed) {
            this.recipeDetails.addAll(balanceInfo.getHisRecipeDetailList());
            this.recipeAdapter.notifyDataSetChanged();
            this.listMoreText.setText(getString(R.string.activity_paycost_list_collapse));
            this.listMoreText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_taborange_up), null, null, null);
            this.isListCollapsed = false;
        } else {
            // Collapsing always takes indices 0 to 2, the same three rows that showBalanceInfo
            // starts with.
            this.recipeDetails.add(balanceInfo.getHisRecipeDetailList().get(0));
            this.recipeDetails.add(balanceInfo.getHisRecipeDetailList().get(1));
            this.recipeDetails.add(balanceInfo.getHisRecipeDetailList().get(2));
            this.recipeAdapter.notifyDataSetChanged();
            this.listMoreText.setText(getString(R.string.activity_paycost_list_expand));
            this.listMoreText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_taborange_dn), null, null, null);
            this.isListCollapsed = true;
        }
        adjustListHeight();
    }

    /**
     * Makes the ListView tall enough for every current row. Each row is built through the adapter
     * and measured with measure(0, 0), that is with unspecified size constraints. For example,
     * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private void adjustListHeight() {
        if (recipeAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < recipeAdapter.getCount(); i++) {
            View listItem = recipeAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one.
        params.height = totalHeight + (listView.getDividerHeight() * (recipeAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Writes the whole bill onto the screen. It is called from initData for a passed bill and from
     * loadBalanceInfo's success callback for a fetched one.
     */
    private void showBalanceInfo() {
        if (balanceInfo != null) {
            nameText.setText(balanceInfo.getPatientName());
            hospitalText.setText(balanceInfo.getHospitalName());

            String id = balanceInfo.getBalId();
            // The balId barcode appears only when balStatus is 1, and the window is then set to
            // full brightness, since 255 maps to 1.0f in setWindowBrightness.
            if (StringUtils2.isNotEmpty(id) && balanceInfo.getBalStatus() == 1) {
                setWindowBrightness(this, 255);
                barCodeLayout.setVisibility(View.VISIBLE);
                barCodeText.setText(id);
                try {
                    barCodeImage.setImageBitmap(CreateOneDCode(id));
                } catch (WriterException e) {
                    barCodeLayout.setVisibility(View.GONE);
                    Logger.e(ClinicPaymentDetailActivity.class.getSimpleName(), e.getMessage());
                }
            } else {
                barCodeLayout.setVisibility(View.GONE);
            }

            if (balanceInfo.getHisRecipeDetailList() != null) {
                recipeDetails.clear();
                // Long lists start collapsed. With five items, items 0 to 2 are shown and the
                // expand row appears; with three or fewer, all items are shown and the expand row
                // is hidden.
                if (balanceInfo.getHisRecipeDetailList().size() > 3) {
                    recipeDetails.add(balanceInfo.getHisRecipeDetailList().get(0));
                    recipeDetails.add(balanceInfo.getHisRecipeDetailList().get(1));
                    recipeDetails.add(balanceInfo.getHisRecipeDetailList().get(2));
                    listMoreLayout.setVisibility(View.VISIBLE);
                    listMoreText.setText(getString(R.string.activity_paycost_list_expand));
                    listMoreText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_taborange_dn), null, null, null);
                } else {
                    recipeDetails.addAll(balanceInfo.getHisRecipeDetailList());
                    listMoreLayout.setVisibility(View.GONE);
                }
                adjustListHeight();
                recipeAdapter.notifyDataSetChanged();
            } else {
                // With no recipe list at all, the hint row is hidden.
                listHintLayout.setVisibility(View.GONE);
            }

            // The bill number is written only when it is non-empty; otherwise billText keeps
            // whatever it already shows.
            if (StringUtils2.isNotEmpty(balanceInfo.getSiBillNo())) {
                this.billText.setText(balanceInfo.getSiBillNo());
            }
            deptText.setText(this.balanceInfo.getDeptName());
            doctorText.setText(this.balanceInfo.getDoctName());
            totalText.setText(StringUtils2.getBigDecimalStringPrice(this.balanceInfo.getTotCost()));

            if (StringUtils2.isNotEmpty(this.balanceInfo.getGuideInfo())) {
                hosReturnLayout.setVisibility(View.VISIBLE);
                tipText.setText(this.balanceInfo.getGuideInfo());
            } else {
                hosReturnLayout.setVisibility(View.GONE);
            }
        }

        // showPrice starts false and is set by the status switch below. balStatus values other
        // than 0, 1 and 2, and payment statuses not listed, leave showPrice false and statusText
        // unchanged.
        boolean showPrice = false;

        // For balStatus 0, each paymentStatus gets its own label and colour. Only paymentStatus 0
        // keeps the breakdown hidden; statuses 1 to 6 allow it.
        if (balanceInfo.getBalStatus() == 0) {
            switch (balanceInfo.getPaymentStatus()) {
                case 0:
                    statusText.setTextColor(getResources().getColor(R.color.blue_orginal));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_pay));
                    break;
                case 1:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.blue_orginal));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_pay));
                    break;
                case 2:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_paying));
                    break;
                case 3:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.blue_orginal));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_paid));
                    break;
                case 4:
                case 5:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_backing));
                    break;
                case 6:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_backed));
                    break;
            }
        } else if (balanceInfo.getBalStatus() == 1) {
            showPrice = true;
            statusText.setTextColor(getResources().getColor(R.color.blue_orginal));
            statusText.setText(getResources().getString(R.string.activity_paycost_status_complete));
        } else if (balanceInfo.getBalStatus() == 2) {
            switch (balanceInfo.getPaymentStatus()) {
                case 0:
                case 1:
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_canceling));
                    break;
                case 2:
                case 3:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_canceling));
                    break;
                case 4:
                case 5:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_backing));
                    break;
                case 6:
                    showPrice = true;
                    statusText.setTextColor(getResources().getColor(R.color.gray_black));
                    statusText.setText(getResources().getString(R.string.activity_paycost_status_backed));
                    break;
            }
        }

        // 仅医保缴费且非本页新建的缴费才显示费用明细
        if (this.balanceInfo.getPaymentMethod() == null || this.balanceInfo.getPaymentMethod().longValue() != 1L || hasPatientInfo) {
            showPrice = false;
        }

        // Each of the three cost rows is shown only if its amount is non-null and showPrice is
        // still true after the check above, so a missing amount hides just that one row.
        if (balanceInfo.getPubCost() != null && showPrice) {
            pubLayout.setVisibility(View.VISIBLE);
            pubText.setText(StringUtils2.getBigDecimalStringPrice(balanceInfo.getPubCost()));
        } else {
            pubLayout.setVisibility(View.GONE);
        }
        if (balanceInfo.getPayCost() != null && showPrice) {
            accLayout.setVisibility(View.VISIBLE);
            accText.setText(StringUtils2.getBigDecimalStringPrice(balanceInfo.getPayCost()));
        } else {
            accLayout.setVisibility(View.GONE);
        }
        if (balanceInfo.getOwnCost() != null && showPrice) {
            ownLayout.setVisibility(View.VISIBLE);
            ownText.setText(StringUtils2.getBigDecimalStringPrice(balanceInfo.getOwnCost()));
        } else {
            ownLayout.setVisibility(View.GONE);
        }

        // Paying is offered only when balStatus is 0 and paymentStatus is 0 or 1. In that case the
        // pay button and payment-method row replace the bill row, and the switch is set to match
        // the bill. Every other state shows the bill row instead.
        if (balanceInfo.getBalStatus() == 0 && (balanceInfo.getPaymentStatus() == 0 || balanceInfo.getPaymentStatus() == 1)) {
            payButton.setVisibility(View.VISIBLE);
            payTypeLayout.setVisibility(View.VISIBLE);
            billLayout.setVisibility(View.GONE);

            updateSwitchState();
        } else {
            payButton.setVisibility(View.GONE);
            payTypeLayout.setVisibility(View.GONE);
            billLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the bill to the pay endpoint of the BalanceInfoApi declared in
     * ClinicPaymentListActivity, using cookies from CookieStore. The pay button stays unclickable
     * until one of the callbacks runs, so a second submission cannot start while one is pending.
     */
    private void submitPayment() {
        CookieStore store = new CookieStore(this);
        ClinicPaymentListActivity.BalanceInfoApi api = (ClinicPaymentListActivity.BalanceInfoApi) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), ClinicPaymentListActivity.BalanceInfoApi.class)
                .setCookie(store)
                .create();
        // If no API could be built, no loading dialog is shown, the button stays clickable, and
        // the click has no effect.
        if (api == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        payButton.setClickable(false);

        // The payment method is rewritten only for a bill stamped here that has method 1 and a
        // person whose isAuth is true: switch on sends 1, switch off sends 2. The flag is final so
        // that both callbacks know whether to undo the rewrite.
        final boolean methodRewritten = hasPatientInfo && balanceInfo.getPaymentMethod().longValue() == 1L && personInfo != null && personInfo.isAuth();
        if (methodRewritten) {
            if (siPaySwitch.isChecked()) {
                balanceInfo.setPaymentMethod((long) 1);
                balanceInfo.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype1));
            } else {
                balanceInfo.setPaymentMethod((long) 2);
                balanceInfo.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype2));
            }
        }

        // The patient id and hospital id are passed as separate call arguments and also travel
        // inside the bill object.
        api.pay(balanceInfo.getPatientId(), balanceInfo.getHosId().toString(), balanceInfo, new ApiCallback<HisBalanceInfoEntity>(ClinicPaymentDetailActivity.this, new TypeReference<HisBalanceInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisBalanceInfoEntity data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                payButton.setClickable(true);
                // The method is set back to 1 because, after a submit sent with method 2, the next
                // submit would otherwise fail the method-1 test in methodRewritten, and the switch
                // would no longer take effect.
                if (methodRewritten) {
                    restoreSiPaymentMethod();
                }

                if (data != null) {
                    // The returned method picks the next step. "0" shows the success dialog. "1"
                    // and "2" open PayOnlineActivity with the unified order id and the returned
                    // bill. Any other value leaves the screen as it is.
                    switch (data.getPaymentMethod().toString()) {
                        case "0":
                            showSuccessDialog();
                            break;
                        case "1":
                        case "2":
                            PayOnlineActivity.startActivityUnion(ClinicPaymentDetailActivity.this, data.getPaymentMethod().intValue(), HomeActivity.class,
                                    data.getUnifiedOrderId(),
                                    OrderType.recipe, data.getPatientId(), null, data, null, null, data.getHosId().toString(), null, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // Only error codes from -9 to 9 that come with a non-empty message are shown to
                // the user; every failure is logged.
                if ((errorCode > -10 && errorCode < 10) && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(ClinicPaymentDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(ClinicPaymentDetailActivity.class.getSimpleName(), msg);

                if (methodRewritten) {
                    restoreSiPaymentMethod();
                }
                payButton.setClickable(true);
            }
        });
    }

    /**
     * Fetches the bill by id and shows it. A null body or any failure shows the no-data toast and
     * closes the screen, because nothing else can fill it.
     */
    private void loadBalanceInfo(String id) {
        CookieStore store = new CookieStore(this);
        ClinicPaymentListActivity.BalanceInfoApi api = (ClinicPaymentListActivity.BalanceInfoApi) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), ClinicPaymentListActivity.BalanceInfoApi.class)
                .setCookie(store)
                .create();
        if (api == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        api.getInfo(id, new ApiCallback<HisBalanceInfoEntity>(ClinicPaymentDetailActivity.this, HisBalanceInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisBalanceInfoEntity data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (data == null) {
                    Toast.makeText(ClinicPaymentDetailActivity.this, R.string.storelist_error_nodata, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // The whole object is replaced, so anything loadIntentData set on the previous
                // bill is no longer used.
                balanceInfo = data;
                showBalanceInfo();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable t) {
                Logger.e(ClinicPaymentDetailActivity.class.getSimpleName(), errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                Toast.makeText(ClinicPaymentDetailActivity.this, R.string.storelist_error_nodata, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Sets the switch from the bill without checkedListener firing. With patient info, the switch
     * is on only for method 1 and a person whose isSitype is true. Without patient info, it is on
     * only when the method is 1.
     */
    private void updateSwitchState() {
        // 先移除监听器，避免setChecked()触发开关的回调，设置完成后再添加监听器。
        siPaySwitch.setOnCheckedChangeListener(null);

        if (hasPatientInfo) {
            if (balanceInfo.getPaymentMethod() != null && balanceInfo.getPaymentMethod().longValue() == 1L) {
                if (personInfo != null && personInfo.isSitype()) {
                    siPaySwitch.setChecked(true);
                } else {
                    siPaySwitch.setChecked(false);
                }
            } else {
                siPaySwitch.setChecked(false);
            }
        } else {
            if (balanceInfo != null) {
                siPaySwitch.setChecked(balanceInfo.getPaymentMethod() != null && balanceInfo.getPaymentMethod().intValue() == 1);
            } else {
                siPaySwitch.setChecked(false);
            }
        }

        // Reattached so that later user changes go through the checks again.
        siPaySwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Undoes the rewrite made in submitPayment, returning the bill to method 1 with its matching
     * name.
     */
    private void restoreSiPaymentMethod() {
        balanceInfo.setPaymentMethod((long) 1);
        balanceInfo.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype1));
    }

    /**
     * Builds the dialog once and reuses it. Dismissing it finishes the activity, and every call
     * also sends the MAINACTIVITY_NEW_ORDER broadcast.
     */
    private void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = new Dialog(this, R.style.bottomup_dialog);
            // A tap outside the dialog does not close it, so a stray tap cannot trigger finish().
            successDialog.setCanceledOnTouchOutside(false);
            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            Window window = successDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 0.85f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            successDialog.setContentView(R.layout.view_dialog_reg_success);
        }

        successDialog.show();
        Intent intent = new Intent();
        intent.setAction("MAINACTIVITY_NEW_ORDER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For either request code, RESULT_OK closes this screen; other result codes and request
        // codes are ignored.
        switch (requestCode) {
            case 3301:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 3302:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * Renders code as a CODE_128 barcode bitmap. The requested size is 204 × 85 dp converted to
     * pixels; for example, density 2.0 gives 408 × 170. The encoder may return a matrix of a
     * different size, so width and height are read back from it before the pixel array is sized.
     */
    public Bitmap CreateOneDCode(String code) throws WriterException {
        final float scale = getResources().getDisplayMetrics().density;
        int width = (int) (204 * scale);
        int height = (int) (85 * scale);
        MultiFormatWriter writer = new MultiFormatWriter();
        // 把输入的文本转为条形码
        BitMatrix matrix = writer.encode(code, BarcodeFormat.CODE_128, width, height);
        width = matrix.getWidth();
        height = matrix.getHeight();
        int[] pixels = new int[width * height];

        // 二维矩阵转为一维像素数组，也就是一直横着排了
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only set modules are written. The other entries stay 0, which in ARGB_8888 is
                // fully transparent, so whatever lies behind the ImageView shows through the gaps.
                // For example, pixel (5, 2) in a 408-wide matrix lands at index 2 × 408 + 5 = 821.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Changes screenBrightness for this activity's window only. For example, 255 gives 1.0f and
     * 128 gives about 0.502f.
     */
    private void setWindowBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置当前 window 的屏幕亮度值 0.0f-1.0f，值越小越暗，这里设置0.0f-1.0f，除以255的原因是当前Window的亮度值是float类型
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

}
