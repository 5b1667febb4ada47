/*
 * Lets the user enter a bank card number, then adds that card and pays an order with it.
 * loadIntentData reads the order id, order type and person info from the launching Intent, closes
 * the screen if the intent, order id or person info is missing, and prefills the name. While the
 * user types, CardNumberWatcher strips the spaces, shows or hides the clear button, looks up the
 * card once it has more than 11 digits and enables Next. Next posts the card and person data to
 * addAndPay and opens the returned HTML in UnionPayApplyActivity with request code 11.
 * onActivityResult then passes that screen's result back to this screen's caller.
 */
package com.neusoft.gopaync.payment.unionpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.AddSpaceTextWatcher;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.payment.unionpay.api.UnionPayService;
import com.neusoft.gopaync.payment.unionpay.data.BankCardData;
import com.neusoft.gopaync.payment.unionpay.data.BankCardPayResult;
import com.neusoft.gopaync.payment.unionpay.data.CardNoValidate;

import java.util.List;

import retrofit.client.Header;

public class UnionPayBankActivity extends SiActivity {
  private EditText cardNumberInput;
  private EditText nameInput;
  private ImageView clearButton;
  private RelativeLayout bankInfoLayout;
  private ImageView bankLogoView;
  private TextView bankNameView;
  private Button nextButton;

  private OrderType orderType;
  private String orderId;
  private PersonInfoEntity personInfo;

  private LoadingDialog2 progressDialog;

  private InputMethodManager inputMethodManager;
  /**
   * submitPayment reads the digits from this watcher, so it must be created in initEvent before
   * Next can be clicked.
   */
  private CardNumberWatcher cardNumberWatcher;

  private RequestQueue requestQueue;
  private ImageLoader imageLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_unionpay_bank);

    // The order matters: initView must bind the views first, because loadIntentData writes into
    // nameInput and initEvent attaches the watcher to cardNumberInput.
    initView();
    initData();
    initEvent();

  }

  @Override
  protected void initView() {
    cardNumberInput = (EditText) findViewById(R.id.editText);
    nameInput = (EditText) findViewById(R.id.editTextName);
    clearButton = (ImageView) findViewById(R.id.imageViewClear);
    bankInfoLayout = (RelativeLayout) findViewById(R.id.layoutBankInfo);
    bankLogoView = (ImageView) findViewById(R.id.imageViewBankInfo);
    bankNameView = (TextView) findViewById(R.id.textViewBankInfo);
    nextButton = (Button) findViewById(R.id.buttonNext);

    inputMethodManager =
        (InputMethodManager) UnionPayBankActivity.this.getApplicationContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);

    // This queue and image loader are used only to fetch bank logos in showBankInfo.
    requestQueue = Volley.newRequestQueue(this);
    imageLoader = new ImageLoader(requestQueue, new ImageCache());

    progressDialog = LoadingDialog2.createProgrssDialog(this);
  }

  @Override
  protected void initData() {
    loadIntentData();

    ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    }, getResources().getString(R.string.activity_unionpay_bank_title));
  }

  @Override
  protected void initEvent() {
    cardNumberWatcher = new CardNumberWatcher(cardNumberInput, 24);
    cardNumberWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);

    clearButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        cardNumberInput.setText("");
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        hideKeyboard();
        submitPayment();
      }
    });

    // Created on the main thread during onCreate, so the keyboard toggle runs once on the UI
    // thread, 100 ms after setup.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 100);
  }

  private void loadIntentData() {
    Intent intent = getIntent();
    // Any early exit goes through onBackPressed, which returns RESULT_CANCELED to the caller;
    // orderType is not checked and may be passed on as null.
    if (intent == null) {
      onBackPressed();
      return;
    }

    orderId = intent.getStringExtra("orderId");
    orderType = (OrderType) intent.getSerializableExtra("orderType");
    personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");

    if (orderId == null || personInfo == null) {
      onBackPressed();
      return;
    }

    // The prefill is only for display: submitPayment sends personInfo.getName(), so edits to this
    // field never reach the request.
    nameInput.setText(personInfo.getName());
  }

  /**
   * Also used by loadIntentData and onActivityResult to leave the screen, so every exit path that
   * runs through here reports RESULT_CANCELED.
   */
  @Override
  public void onBackPressed() {
    hideKeyboard();
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  /**
   * Both the placeholder and the error image are the UnionPay logo. The label joins bank name and
   * card type with no separator, so "BankA" plus "Debit" shows "BankADebit". A bank name without a
   * card type shows an empty label.
   */
  private void showBankInfo(CardNoValidate bankInfo) {
    bankInfoLayout.setVisibility(View.VISIBLE);
    if (StringUtils2.isNotEmpty(bankInfo.getBankLogo())) {
      bankLogoView.setVisibility(View.VISIBLE);
      imageLoader.get(bankInfo.getBankLogo(), ImageLoader.getImageListener(bankLogoView,
          R.drawable.logo_unionpay, R.drawable.logo_unionpay));
    } else {
      bankLogoView.setVisibility(View.GONE);
    }
    if (StringUtils2.isNotEmpty(bankInfo.getBankName())
        && StringUtils2.isNotEmpty(bankInfo.getCardType())) {
      bankNameView.setText(bankInfo.getBankName() + bankInfo.getCardType());
    } else if (StringUtils2.isEmpty(bankInfo.getBankName())
        && StringUtils2.isNotEmpty(bankInfo.getCardType())) {
      bankNameView.setText(bankInfo.getCardType());
    } else {
      bankNameView.setText("");
    }
  }

  /**
   * The layout uses INVISIBLE so it keeps its space and the screen does not shift, while the logo
   * is removed entirely.
   */
  private void hideBankInfo() {
    bankInfoLayout.setVisibility(View.INVISIBLE);
    bankLogoView.setVisibility(View.GONE);
    bankNameView.setText("");
  }

  /**
   * A new service is built on each lookup and sent without cookies; if building it yields null,
   * the lookup is skipped without notice.
   */
  private void queryBankCardInfo(String cardNumber) {
    UnionPayService unionPayService =
        new ServiceBuilder<UnionPayService>(UnionPayBankActivity.this, HttpUrlStore
            .loadBaseHttpUrl(this), UnionPayService.class).create();
    if (unionPayService == null) {
      return;
    }

    unionPayService.getBankCardInfo(cardNumber, new ApiCallback<CardNoValidate>(this,
        CardNoValidate.class) {

      @Override
      public void onSuccess(int statusCode, List<Header> headers, CardNoValidate bankInfo) {
        // A null body or a failure leaves the last shown bank info in place; failures are only
        // logged.
        if (bankInfo != null) {
          showBankInfo(bankInfo);
        }
      }

      @Override
      public void onFailure(int httpStatus, List<Header> headers, int statusCode, String msg,
          Throwable error) {
        Logger.e(UnionPayBankActivity.class, msg);
      }
    });
  }

  private void submitPayment() {
    // Unlike the card lookup, the payment request carries the stored cookies.
    CookieStore cookieStore = new CookieStore(UnionPayBankActivity.this);
    UnionPayService payService =
        new ServiceBuilder<UnionPayService>(UnionPayBankActivity.this, HttpUrlStore
            .loadBaseHttpUrl(this), UnionPayService.class).setCookie(cookieStore).create();
    if (payService == null) {
      return;
    }

    // Shown only after the service is built, so an early return never leaves the dialog open; both
    // callbacks hide it again.
    if (progressDialog != null && !progressDialog.isShow()) {
      progressDialog.showLoading(null);
    }

    BankCardData bankCardData = new BankCardData();
    bankCardData.setOrderType(orderType);
    bankCardData.setOrderId(orderId);
    // The watcher's text with the display spaces removed, so only the digits are sent.
    bankCardData.setAccountNo(cardNumberWatcher.getTextNotSpace());
    bankCardData.setName(personInfo.getName());
    bankCardData.setIdCardNo(personInfo.getIdCardNo());
    // The front URL ends with the logged-in account appended to a fixed query string.
    bankCardData.setFrontUrl("http://payment.example/info?id="
        + LoginModel.getLoginAccount());

    payService.addAndPay(bankCardData, new ApiCallback<BankCardPayResult>(
        UnionPayBankActivity.this, BankCardPayResult.class) {

      @Override
      public void onSuccess(int statusCode, List<Header> headers, BankCardPayResult payResult) {
        if (progressDialog != null && progressDialog.isShow()) {
          progressDialog.hideLoading();
        }

        // With no HTML to show, the dialog is already hidden and the user simply stays on this
        // screen.
        if (payResult == null || payResult.getHtmlContent() == null) {
          return;
        }

        Intent intent = new Intent();
        intent.putExtra("HOME_PAGE_HTML", payResult.getHtmlContent());
        intent.setClass(UnionPayBankActivity.this, UnionPayApplyActivity.class);
        // Request code 11 is the value onActivityResult matches.
        startActivityForResult(intent, 11);
      }

      @Override
      public void onFailure(int httpStatus, List<Header> headers, int statusCode, String msg,
          Throwable error) {
        // A toast appears only for status codes from -9 to 9 with a non-empty message; other
        // failures are only logged.
        if (statusCode > -10
            && statusCode < 10 && StringUtils2.isNotEmpty(msg)) {
          Toast.makeText(UnionPayBankActivity.this, msg, Toast.LENGTH_LONG).show();
        }
        Logger.e(UnionPayBankActivity.class, msg);

        if (progressDialog != null && progressDialog.isShow()) {
          progressDialog.hideLoading();
        }
      }
    });
  }

  protected void hideKeyboard() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // OK is passed up and the screen finishes. CANCELED leaves through onBackPressed, which also
    // reports CANCELED. Any other result code keeps this screen open.
    if (requestCode == 11) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      } else if (resultCode == RESULT_CANCELED) {
        onBackPressed();
      }
    }
  }

  /**
   * Adds to the spacing watcher the side effects that drive the clear button, the card lookup and
   * the Next button.
   */
  private class CardNumberWatcher extends AddSpaceTextWatcher {

    public CardNumberWatcher(EditText editText, int limitLength) {
      super(editText, limitLength);
    }

    @Override
    public void afterTextChanged(Editable s) {
      super.afterTextChanged(s);

      String cardNumber = getTextNotSpace();
      if (cardNumber.length() > 0) {
        clearButton.setVisibility(View.VISIBLE);
      } else {
        clearButton.setVisibility(View.INVISIBLE);
      }

      // The threshold counts digits without spaces: 12 digits start a lookup and enable Next,
      // while 11 or fewer hide the bank info and disable it.
      if (cardNumber.length() > 11) {
        // Every further change above the threshold sends another lookup request.
        queryBankCardInfo(cardNumber);

        nextButton.setEnabled(true);
        nextButton.setClickable(true);
        nextButton.setTextColor(Color.WHITE);
      } else {
        hideBankInfo();

        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        nextButton.setTextColor(getResources().getColor(R.color.gray_light));
      }
    }

  }

}
