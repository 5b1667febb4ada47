/*
 * Shows one product's detail page: it reads product and store identifiers from the launching
 * Intent, fetches the product from one of three server endpoints, then fills the image pager, text
 * fields, promotions and coupons from the returned entity. onCreate runs initView, initData and
 * initEvent in that order, so every view exists before data loading or listeners touch it.
 * productEntity, storeId and merchantId are shared state: the load callbacks set them, and the
 * click handlers, favorite requests and coupon and promotion loads read them later. Favorite state
 * lives in the favorited flag, which the checkbox listener compares with the new checked state to
 * decide whether to send an add or a delete request.
 */
package com.neusoft.gopaync.store.drugdetail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.autoscrollview.AutoScrollViewPager;
import com.neusoft.gopaync.coupon.CouponService;
import com.neusoft.gopaync.coupon.GetCouponsActivity;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.ads.AdPagerAdapter;
import com.neusoft.gopaync.function.ads.OnDrugPageChangeListener;
import com.neusoft.gopaync.function.coupon.data.CouponEntity;
import com.neusoft.gopaync.function.drugcart.CartCountHelper;
import com.neusoft.gopaync.function.drugcart.data.CartItemData;
import com.neusoft.gopaync.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopaync.function.drugdetail.data.ProductImageEntity;
import com.neusoft.gopaync.function.drugdetail.data.ProductSimpleEntity;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.function.favorite.operation.FavoriteOperator;
import com.neusoft.gopaync.global.Constants;
import com.neusoft.gopaync.main.AdContentActivity;
import com.neusoft.gopaync.store.drugcart.CartApi;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.promotion.PromotionApi;
import com.neusoft.gopaync.store.promotion.PromotionClickItemView;
import com.neusoft.gopaync.store.promotion.PromotionItemView;
import com.neusoft.gopaync.store.promotion.data.EcPromotion;
import com.neusoft.gopaync.store.storedetail.StoreMainPageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Implements PageSelectedListener so the page-change listener built in loadImages can report the
 * selected image index back to onPageSelected, which updates the "current/total" counter text.
 */
public class DrugDetailActivity extends SiActivity implements OnDrugPageChangeListener.PageSelectedListener {

  private AutoScrollViewPager imagePager;
  private TextView imagePagerText;
  private List<View> imageViews;
  private AdPagerAdapter imagePagerAdapter;
  private OnDrugPageChangeListener pageChangeListener;

  /**
   * Holds the "DrugFromCart" extra; loadProduct reads it to pick the cart endpoint (true) or the
   * store endpoints (false).
   */
  private boolean isFavorite = false;
  private String productId;
  /**
   * Sent as a path segment to the store endpoints; the cart load replaces it with the response's
   * merchant id when that id is non-empty.
   */
  private String merchantId;
  private String brandName;

  private TextView titleView; // 商品标题框
  private TextView priceView; // 商品价格框
  private TextView originPriceView; // 商品原价框
  private TextView serviceView; // 配送服务框
  private TextView alertView; // 处方警示框
  private ImageView insuranceIcon; // 医保商品图标
  private ImageView prescriptionIcon; // 处方商品图标
  private TextView adaptationView; // 适应症框
  private TextView manufacturerView; // 生产企业框
  private RelativeLayout instructionsLayout; // 用法用量全文按钮
  private TextView storeNameView; // 商家名称框
  private TextView shipTimeView; // 送达时间框
  private TextView storeAddressView; // 商家地址框
  private TextView storePhoneView; // 电话联系框
  private TextView storeEntryView; // 进入商家框
  private RelativeLayout promotionLayout; // 优惠信息布局
  private ImageView promotionArrow; // 优惠信息收放箭头
  private LinearLayout promotionExpandedLayout; // 优惠信息展开布局
  private LinearLayout promotionCollapsedLayout; // 优惠信息收放布局
  private RelativeLayout couponsLayout; // 优惠券信息布局
  private TextView coupon1View; // 优惠券1框
  private TextView coupon2View; // 优惠券2框
  private LinearLayout bottomButtonLayout; // 底部按钮布局；
  private CheckBox favoriteCheckBox; // 收藏按钮框
  private Button drugCartButton; // 购物车按钮框
  private Button addToCartButton; // 加入购物车按钮
  private Button storeButton; // 商家按钮
  private TextView drugCartCountView; // 购物车商品件数框
  private RelativeLayout businessLayout; // 经营范围布局；
  private TextView businessCitySiView; // 市医保标识框
  private TextView businessProvSiView; // 省医保标识框
  private TextView businessChronicView; // 慢病标识框

  /**
   * Starts as the "DrugStoreid" extra and is overwritten with the product's store id by the
   * getInfo and cart loads; it feeds CartItemData and the merchant id of every favorite request.
   */
  private String storeId;
  private String storeName;
  private ProductSimpleEntity productEntity;
  /**
   * Created once in initData and cleared then refilled by each loadCoupons call, so showCoupons
   * always sees only the latest server result.
   */
  private List<CouponEntity> coupons;
  /**
   * When true, readIntentExtras hides the bottom button bar, removing favorite, cart and
   * add-to-cart actions from the page.
   */
  private boolean viewOnlyMode = false;

  /**
   * Favorite state as last confirmed by the server; set by checkFavorite and addFavorite, cleared
   * by the delete callback and by a failed check.
   */
  private boolean favorited = false;

  /**
   * True shows the expanded promotion list, false the collapsed one; refreshPromotionArrow turns
   * this flag into view visibility.
   */
  private boolean promotionExpanded = false;

  /**
   * Images are cached on disk but not in memory; a null or empty URI and a failed load both show
   * the error drawable, which loadImages relies on for its placeholder page.
   */
  private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.drug_image_default)
      .showImageForEmptyUri(R.drawable.drug_image_error)
      .showImageOnFail(R.drawable.drug_image_error)
      .cacheInMemory(false)
      .cacheOnDisk(true)
      .considerExifParams(true)
      .build();

  /**
   * One dialog shared by product loading, add-to-cart and the cart count refresh; whichever step
   * finishes last checks isShow before hiding it, so repeated show or hide calls are harmless.
   */
  private LoadingDialog2 progressDialog; // 加载条

  /**
   * Fetches the cart item count; its onCountChanged override updates the badge and also closes the
   * loading dialog.
   */
  private CartCountHelper drugCartCounter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drugdetail);

    // initView must run first: readIntentExtras in initData touches bottomButtonLayout, and
    // initEvent attaches listeners to views found here.
    initView();
    initData();
    initEvent();
  }

  @Override
  protected void initView() {
    imagePager = (AutoScrollViewPager) findViewById(R.id.viewPagerAutoScroll);
    imagePagerText = (TextView) findViewById(R.id.drugImagePagerTV);

    titleView = (TextView) findViewById(R.id.textViewDrugTitle);
    priceView = (TextView) findViewById(R.id.textViewDrugPrice);
    originPriceView = (TextView) findViewById(R.id.textViewOrginPrice);
    serviceView = (TextView) findViewById(R.id.textViewService);
    alertView = (TextView) findViewById(R.id.textViewAlert);
    insuranceIcon = (ImageView) findViewById(R.id.ico_yb);
    prescriptionIcon = (ImageView) findViewById(R.id.ico_cf);
    adaptationView = (TextView) findViewById(R.id.textViewAdaptation);
    manufacturerView = (TextView) findViewById(R.id.textViewManuf);
    instructionsLayout = (RelativeLayout) findViewById(R.id.layoutInstructions);
    storeNameView = (TextView) findViewById(R.id.textViewStoreName);
    shipTimeView = (TextView) findViewById(R.id.textViewShiptime);
    storeAddressView = (TextView) findViewById(R.id.textViewStoreAddr);
    storePhoneView = (TextView) findViewById(R.id.textViewStorePhone);
    storeEntryView = (TextView) findViewById(R.id.textViewStoreEntry);
    promotionLayout = (RelativeLayout) findViewById(R.id.layoutPromotion);
    promotionArrow = (ImageView) findViewById(R.id.imageViewPromotionArrow);
    promotionExpandedLayout = (LinearLayout) findViewById(R.id.layoutPromotionExpanded);
    promotionCollapsedLayout = (LinearLayout) findViewById(R.id.layoutPromotionCollapsed);
    couponsLayout = (RelativeLayout) findViewById(R.id.layoutCoupons);
    coupon1View = (TextView) findViewById(R.id.textViewCoupon1);
    coupon2View = (TextView) findViewById(R.id.textViewCoupon2);
    bottomButtonLayout = (LinearLayout) findViewById(R.id.layoutBottomButton);
    favoriteCheckBox = (CheckBox) findViewById(R.id.buttonDetailFavorite);
    drugCartButton = (Button) findViewById(R.id.buttonDetailDrugcart);
    addToCartButton = (Button) findViewById(R.id.buttonDetailAdd);
    storeButton = (Button) findViewById(R.id.buttonDetailStore);// 商家按钮
    drugCartCountView = (TextView) findViewById(R.id.textViewDrugcartCount);
    businessLayout = (RelativeLayout) findViewById(R.id.layoutBusiness);
    businessCitySiView = (TextView) findViewById(R.id.textViewBusinessCitySi);
    businessProvSiView = (TextView) findViewById(R.id.textViewBusinessProvSi);
    businessChronicView = (TextView) findViewById(R.id.textViewBusinessChronic);

    // 加载条
    progressDialog = LoadingDialog2.createProgrssDialog(this);
  }

  @Override
  protected void initData() {
    // Must run before checkFavorite and loadProduct, which build their requests from productId,
    // merchantId and storeId read here.
    readIntentExtras();
    ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
        new View.OnClickListener() {
          public void onClick(View v) {
            finish();
          }
        },
        getResources().getString(R.string.activity_drugdetail_title));

    // For example, a count of 3 shows the badge with "3"; 0 or less hides and clears it. Hiding
    // the loading dialog here is what closes the dialog shown by the add-to-cart button, because a
    // successful add triggers getData and lands in this callback.
    drugCartCounter = new CartCountHelper(this) {

      @Override
      protected void onCountChanged(int count) {
        if (count > 0) {
          if (drugCartCountView != null) {
            drugCartCountView.setVisibility(View.VISIBLE);
            drugCartCountView.setText(String.valueOf(count));
          }
        } else {
          if (drugCartCountView != null) {
            drugCartCountView.setVisibility(View.GONE);
            drugCartCountView.setText("");
          }
        }
        // 隐藏加载条
        if (progressDialog != null && progressDialog.isShow()) {
          progressDialog.hideLoading();
        }
      }
    };

    // 检查商品是否在收藏列表中
    checkFavorite();

    // 加载商品详情页
    loadProduct();

    // loadCoupons, reached from the product load callbacks, clears this list, so it has to exist
    // before those callbacks run.
    coupons = new ArrayList<CouponEntity>();

    // The count is only requested for a logged-in user; otherwise the badge is hidden and emptied.
    if (LoginModel.hasLogin()) {
      drugCartCounter.getData();
    } else {
      if (drugCartCountView != null) {
        drugCartCountView.setVisibility(View.GONE);
        drugCartCountView.setText("");
      }
    }
  }

  /**
   * 检查商品是否在收藏列表中
   */
  private void checkFavorite() {
    // The cookie store is attached so the check is sent with the user's session; the favorite
    // entity is built from productId and storeId as they stand now, before any product response
    // can replace storeId.
    final CookieStore store = new CookieStore(this);
    FavoriteApi api = (FavoriteApi) new ServiceBuilder<FavoriteApi>(this, HttpUrlStore.loadStoreHttpUrl(this), FavoriteApi.class).setCookie(store).create();
    // Without an API object the page cannot work, so the activity is closed.
    if (null == api) {
      finish();
      return;
    }
    api.favorCheck("product", createFavorEntity(), new ApiCallback<String>(
        this, String.class) {

      @Override
      public void onSuccess(int statusCode, List<Header> headers, String result) {
        // Only the exact result "OK" counts as favorited. favorited is set before setChecked so
        // that, when setChecked fires the checkbox listener, the flag already matches the checked
        // state and neither an add nor a delete request is sent.
        favorited = ("OK").equals(result);
        favoriteCheckBox.setChecked(favorited);
      }

      @Override
      public void onFailure(int statusCode, List<Header> headers,
                            int errorCode, String errorMsg, Throwable obj) {
        //判断errorCode 是否特殊errorcode 如果是，get Message
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
          Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
        }
        Logger.e(DrugDetailActivity.class, errorMsg);
        // A failed check leaves the checkbox as it was and treats the product as not favorited, so
        // a later check sends an add request.
        favorited = false;
      }

    });
  }

  /**
   * 定义一个监听广播
   */
  private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context arg0, Intent intent) {
      // Comparing from the constant side keeps a null action from throwing; actions other than
      // these two are ignored.
      if ("MAINACTIVITY_LOGIN_ACTION".equals(intent.getAction())) {
        // 延迟50毫秒后刷新购物车件数
        new Handler().postDelayed(new Runnable() {
          public void run() {
            drugCartCounter.getData();
          }
        }, 50);
      } else if ("MAINACTIVITY_LOGOUT_ACTION".equals(intent
          .getAction())) {
        if (drugCartCountView != null) {
          drugCartCountView.setText("");
          drugCartCountView.setVisibility(View.GONE);
        }
      }
    }
  };

  /**
   * The receiver registered here is unregistered in onDestroy; the two must stay paired or the
   * receiver outlives the activity.
   */
  @Override
  protected void initEvent() {
    // 注册实现动态显示隐藏购物车中件数功能
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("MAINACTIVITY_LOGIN_ACTION");
    intentFilter.addAction("MAINACTIVITY_LOGOUT_ACTION");
    registerReceiver(loginReceiver, intentFilter);

    // 添加到收藏夹按钮注册点击事件
    favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView,
                                   final boolean isChecked) {
        // The flag-versus-state checks inside make the listener send a request only on a real
        // change: checked while not favorited sends add, unchecked while favorited sends delete,
        // and matching states send nothing.
        LoginManager.run(DrugDetailActivity.this, new LoginCallback() {
          @Override
          public void execute() {
            //收藏flag与服务端返回的判定，没有收藏，并且为添加的才允许访问add接口
            if (!favorited && isChecked) {
              addFavorite("add", "product");
            }
            //已经收藏的状态并且取消选中状态允许访问取消收藏的接口
            if (favorited && !isChecked) {
              FavoriteOperator.operaterFavor(DrugDetailActivity.this, "delete", "product", createFavorEntity(),
                  favoriteCallback);
            }
          }
        });
      }
    });

    // 购物车按钮注册点击事件
    drugCartButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the cart screen with no extras; the count badge is refreshed again in onResume
        // when the user returns.
        Intent intent = new Intent();
        intent.setClass(DrugDetailActivity.this,
            DrugCartActivity.class);
        startActivity(intent);
      }
    });

    // 加入购物车按钮注册点击事件
    addToCartButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        LoginManager.run(DrugDetailActivity.this, new LoginCallback() {

          @Override
          public void execute() {
            // Does nothing until the product has loaded. The dialog shown here is hidden by the
            // cart count callback after a successful add, or by addToCart's failure and null-API
            // paths.
            if (productEntity != null) {
              if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
              }
              // storeId here is the Intent value or, after a getInfo or cart load, the product's
              // own store id.
              CartItemData item = new CartItemData(productEntity, storeId);
              addToCart(item);
            }
          }

        });
      }

    });

    // 商家按钮注册点击事件
    storeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Requires the product's store id; without it the tap is ignored.
        if (productEntity != null && productEntity.getStoreid() != null) {
          Intent intent = new Intent();
          intent.setClass(DrugDetailActivity.this,
              StoreMainPageActivity.class);
          intent.putExtra("storeid", productEntity.getStoreid().toString());

          startActivity(intent);
        }
      }

    });

    // 优惠券区域注册点击事件
    couponsLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Coupon collection needs both a loaded product with a store id and a logged-in user; the
        // store id is passed as a string extra.
        if (productEntity != null && productEntity.getStoreid() != null) {
          LoginManager.run(DrugDetailActivity.this, new LoginCallback() {

            @Override
            public void execute() {
              Intent intent = new Intent();
              intent.setClass(DrugDetailActivity.this,
                  GetCouponsActivity.class);
              intent.putExtra("storeid", productEntity.getStoreid()
                  .toString());

              startActivity(intent);
            }

          });
        }
      }
    });
  }


  @Override
  protected void onDestroy() {
    // Unregistering before super.onDestroy mirrors the registration in initEvent.
    unregisterReceiver(loginReceiver);
    super.onDestroy();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void loadImages() {
    ImageView imgView;
    imageViews = new ArrayList<View>();
    final List<ProductImageEntity> list = productEntity.getProductImageList();
    for (int index = 0; index < list.size(); index++) {
      // A final copy of the loop index, so each click listener opens the viewer at its own image.
      final int position = index;
      ProductImageEntity imageEntity = list.get(index);
      imgView = new ImageView(this);
      String imageUrl = HttpUrlStore.loadImageHttpUrlString(this,
          imageEntity.getMedium());

      ImageLoader.getInstance()
          .displayImage(imageUrl, imgView, imageOptions);

      imgView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(DrugDetailActivity.this,
              PicScanActivity.class);
          // 传递点击的位置
          intent.putExtra("startPos", position);
          Bundle bundle = new Bundle();
          // The list is passed as one Serializable extra; the cast throws ClassCastException at
          // tap time if the runtime list type is not Serializable.
          bundle.putSerializable("picList", (Serializable) list);
          intent.putExtras(bundle);
          startActivity(intent);
        }
      });

      imageViews.add(imgView);
    }
    // 默认图片
    if (imageViews.isEmpty()) {
      imgView = new ImageView(this);
      ImageLoader.getInstance()
          .displayImage(null, imgView, imageOptions);
      imageViews.add(imgView);
    }

    // 设置滚动图片计数
    if (list != null && list.size() > 0) {
      imagePagerText.setText("1" + "/" + imageViews.size());
    } else {
      imagePagerText.setText("0" + "/" + "0");
    }

    // The page-change listener forwards selections to onPageSelected on this activity, which keeps
    // the counter in step with swipes and auto-scroll.
    imagePagerAdapter = new AdPagerAdapter(imageViews);
    pageChangeListener = new OnDrugPageChangeListener();
    pageChangeListener.setPageChangeListener(this);

    imagePager.setAdapter(imagePagerAdapter);

    // 设置滚动事件
    imagePager.setOnPageChangeListener(pageChangeListener);
    // 设置滚动风格
    imagePager
        .setSlideBorderMode(0);
    // 设置默认开始位置
    imagePager.setCurrentItem(0);
  }

  /**
   * 加载Intent的参数
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    // With no Intent every field keeps its default, so loadProduct takes the store path with null
    // identifiers.
    if (intent == null) {
      return;
    }
    isFavorite = intent.getBooleanExtra("DrugFromCart", false);
    productId = intent.getStringExtra("DrugProductID");
    merchantId = intent.getStringExtra("DrugMerchantidString");
    // brandName is never null, because bindProductView shows it as the manufacturer fallback.
    brandName = intent.getStringExtra("DrugBrandName") != null ? intent
        .getStringExtra("DrugBrandName") : "";
    storeId = intent.getStringExtra("DrugStoreid");
    storeName = intent.getStringExtra("DrugStoreName");
    viewOnlyMode = intent.getBooleanExtra("ViewOnlyMode", false);
    // bottomButtonLayout is already found here because initView runs before initData.
    if (bottomButtonLayout != null) {
      bottomButtonLayout.setVisibility(viewOnlyMode ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * 加载商品详情页，根据isFavorite标记判断从不同的接口调用。
   */
  private void loadProduct() {
    // 如果从购物车进入，从购物车接口取值，否则从商品列表接口取值。
    if (isFavorite) {
      loadProductFromCart();
    } else {
      loadProductFromStore();
    }
  }

  /**
   * 加载商品详情页数据,从商品列表接口获取。
   */
  private void loadProductFromStore() {
    // Shows the loading dialog and picks the endpoint by storeId. On a non-null result it fills
    // images, fields, promotions and coupons in that order, the last two reading productEntity; on
    // failure it closes the activity.
    DrugDetailService service = (DrugDetailService) new ServiceBuilder<DrugDetailService>(this, HttpUrlStore.loadStoreHttpUrl(this), DrugDetailService.class).create();
    if (null == service) {
      finish();
      return;
    }
    // 显示加载条
    if (progressDialog != null && !progressDialog.isShow()) {
      progressDialog.showLoading(null);
    }
    // 有店铺ID时，按店铺获取商品详情
    if (storeId != null && !storeId.isEmpty()) {
      service.getInfoWithStore(
          productId,
          merchantId,
          storeId,
          new ApiCallback<ProductSimpleEntity>(this, ProductSimpleEntity.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                                  ProductSimpleEntity result) {
              // A null result leaves the page unfilled but still hides the dialog and keeps the
              // activity open, unlike the failure path.
              productEntity = result;
              if (productEntity != null) {
                loadImages();
                bindProductView();
                loadPromotions();
                loadCoupons();
              }
              // 隐藏加载条
              if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
              }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int errorCode, String errorMsg, Throwable obj) {
              //判断errorCode 是否特殊errorcode 如果是，get Message
              if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
              }
              Logger.e(DrugDetailActivity.class, errorMsg);
              // 隐藏加载条
              if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
              }
              // The page has nothing to show without the product, so any request failure closes
              // it.
              finish();
            }
          });
    }
    // 无店铺ID时，不按店铺获取商品详情
    else {
      service.getInfo(productId, merchantId, new ApiCallback<ProductSimpleEntity>(this, ProductSimpleEntity.class) {

        @Override
        public void onSuccess(int statusCode, List<Header> headers, ProductSimpleEntity result) {
          productEntity = result;

          if (productEntity != null) {
            // In this branch no store id came from the Intent, so the product's store id is stored
            // for later cart, favorite and store actions.
            if (productEntity.getStoreid() != null) {
              storeId = productEntity.getStoreid().toString();
            }

            loadImages();
            bindProductView();
            loadPromotions();
            loadCoupons();
          }
          // 隐藏加载条
          if (progressDialog != null && progressDialog.isShow()) {
            progressDialog.hideLoading();
          }
        }

        @Override
        public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable obj) {
          //判断errorCode 是否特殊errorcode 如果是，get Message
          if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
            Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG)
                .show();
          }
          Logger.e(DrugDetailActivity.class, errorMsg);
          // 隐藏加载条
          if (progressDialog != null && progressDialog.isShow()) {
            progressDialog.hideLoading();
          }
          finish();
        }
      });
    }

  }

  /**
   * 加载商品详情页数据,从购物车接口获取。
   */
  private void loadProductFromCart() {
    // Needs only productId; the store and merchant ids the other endpoints require are taken from
    // the response instead.
    DrugDetailService service = (DrugDetailService) new ServiceBuilder<DrugDetailService>(this, HttpUrlStore.loadStoreHttpUrl(this), DrugDetailService.class).create();
    if (null == service) {
      finish();
      return;
    }
    // 显示加载条
    if (progressDialog != null && !progressDialog.isShow()) {
      progressDialog.showLoading(null);
    }
    service.getInfoFromCart(productId, new ApiCallback<ProductSimpleEntity>(this, ProductSimpleEntity.class) {

      @Override
      public void onSuccess(int statusCode, List<Header> headers, ProductSimpleEntity result) {
        productEntity = result;
        if (productEntity != null) {
          if (productEntity.getStoreid() != null) {
            storeId = productEntity.getStoreid().toString();
          }
          // An empty merchant id in the response keeps the value from the Intent.
          if (StringUtils2.isNotEmpty(productEntity.getMerchantid())) {
            merchantId = productEntity.getMerchantid();
          }

          loadImages();
          bindProductView();
          loadPromotions();
          loadCoupons();
        }
        // 隐藏加载条
        if (progressDialog != null && progressDialog.isShow()) {
          progressDialog.hideLoading();
        }
      }

      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable obj) {
        //判断errorCode 是否特殊errorcode 如果是，get Message
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
          Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG)
              .show();
        }
        Logger.e(DrugDetailActivity.class, errorMsg);
        // 隐藏加载条
        if (progressDialog != null && progressDialog.isShow()) {
          progressDialog.hideLoading();
        }
        finish();
      }
    });
  }

  /**
   * 商品加入购物车；
   *
   * @param item 被加入购物车的商品
   */
  private void addToCart(final CartItemData item) {
    // The request carries the user's cookies and the current city id along with the item. On
    // success the dialog is left open here; the cart count refresh started in onSuccess hides it
    // in onCountChanged.
    final CookieStore store = new CookieStore(this);
    CartApi api = (CartApi) new ServiceBuilder<CartApi>(this, HttpUrlStore.loadStoreHttpUrl(this), CartApi.class).setCookie(store).create();
    if (null == api) {
      // The caller already showed the dialog, so it must be hidden here or it would stay on
      // screen.
      if (progressDialog != null && progressDialog.isShow()) {
        progressDialog.hideLoading();
      }
      return;
    }
    api.operList(Constants.CartOperationType.add, CityPrefs.getCityId(this), item, new ApiCallback<UserCartListResponseData>(this, UserCartListResponseData.class) {

      @Override
      public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData result) {
        // 刷新购物车商品件数
        if (drugCartCounter != null)
          drugCartCounter.getData();
        Toast.makeText(
            DrugDetailActivity.this,
            getResources().getString(
                R.string.activity_druglist_cart_success),
            Toast.LENGTH_LONG).show();
      }

      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable obj) {
        //判断errorCode 是否特殊errorcode 如果是，get Message
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
          Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
        }
        Logger.e(DrugDetailActivity.class, errorMsg);
        // 隐藏加载条
        if (progressDialog != null && progressDialog.isShow()) {
          progressDialog.hideLoading();
        }
      }
    });
  }

  /**
   * 加入收藏夹
   */
  private void addFavorite(String operation, String type) {
    // The operation and type strings are passed straight to the favor request. Success sets
    // favorited, so a later uncheck sends a delete; a null API object drops the request silently.
    final CookieStore store = new CookieStore(this);
    FavoriteApi api = (FavoriteApi) new ServiceBuilder<FavoriteApi>(DrugDetailActivity.this, HttpUrlStore.loadStoreHttpUrl(this), FavoriteApi.class).setCookie(store).create();
    if (null == api) {
      return;
    }
    api.favor(operation, type, createFavorEntity(), new ApiCallback<FavoriteInfo>(this, FavoriteInfo.class) {

      @Override
      public void onSuccess(int statusCode, List<Header> headers,
                            FavoriteInfo result) {
        favorited = true;
      }

      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable obj) {
        //判断errorCode 是否特殊errorcode 如果是，get Message
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
          Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG)
              .show();
        }
        Logger.e(DrugDetailActivity.class, errorMsg);
      }
    });
  }

  /**
   * 建立用于添加收藏的实体
   */
  private FavoriteInfo createFavorEntity() {
    // The entity's merchant id is filled from storeId, not merchantId, and the region from the
    // current city id stored in preferences.
    FavoriteInfo entity = new FavoriteInfo();
    entity.setProductid(productId);
    entity.setMerchantid(storeId);
    entity.setRegionid(CityPrefs.getCityId(getApplicationContext()));
    return entity;
  }

  /**
   * 取消收藏回调
   */
  private FavoriteOperator.FavoriteCallback favoriteCallback = new FavoriteOperator.FavoriteCallback() {
    @Override
    public void callBack(String result) {
      favorited = false;
    }
  };

  /**
   * 更新商品各数据框
   */
  private void bindProductView() {
    // Precondition: productEntity is non-null. Copies the entity's fields into the views and
    // attaches listeners that read productEntity when tapped.
    titleView.setText(productEntity.getFullname());
    priceView.setText(StringUtils2.getBigDecimalStringPrice(productEntity
        .getCityprice()));
    // Delivery type and area are joined as "【type】area", for example type "A" and area "B" give
    // "【A】B".
    String serviceText = "【" + productEntity.getDeliverytype() + "】"
        + productEntity.getDeliveryarea();
    serviceView.setText(serviceText);

    insuranceIcon.setVisibility((productEntity.isInsurance() ? View.VISIBLE
        : View.GONE));

    prescriptionIcon.setVisibility((productEntity.isPrescribed() ? View.VISIBLE
        : View.GONE));
    alertView.setVisibility((productEntity.isPrescribed() ? View.VISIBLE
        : View.GONE));

    // The original price is shown only when market price is strictly above city price; for example
    // market 25.00 and city 19.90 shows 25.00 struck through, while equal prices or a missing
    // price hide it.
    if (productEntity.getMarketprice() != null
        && productEntity.getCityprice() != null
        && productEntity.getMarketprice().compareTo(productEntity.getCityprice()) == 1) {
      originPriceView.setVisibility(View.VISIBLE);
      originPriceView.setText(StringUtils2.getBigDecimalStringPrice(productEntity.getMarketprice()));
      originPriceView.getPaint()
          .setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    } else {
      originPriceView.setVisibility(View.GONE);
    }

    adaptationView.setText(productEntity.getAdaptation());

    // A missing manufacturer falls back to the Intent's brand name, which is empty if none was
    // passed.
    if (null != productEntity.getManufacturer()) {
      manufacturerView.setText(productEntity.getManufacturer());
    } else {
      manufacturerView.setText(brandName);
    }

    // The instructions screen gets the product id, the first image's thumbnail when there are
    // images, the whole entity and the manufacturer name.
    instructionsLayout.setOnClickListener(new View.OnClickListener() {
      // 点击切换到详情页
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("DrugItemID", productId);
        if (!productEntity.getProductImageList().isEmpty()) {
          intent.putExtra("DrugDetailImage", ((ProductImageEntity) productEntity
              .getProductImageList().get(0)).getThumbnail());
        }
        intent.putExtra("data", productEntity);
        intent.putExtra("DrugBrandName", productEntity.getManufacturer());

        intent.setClass(DrugDetailActivity.this,
            DrugInstructionsActivity.class);
        startActivity(intent);
      }
    });

    storeNameView.setText(productEntity.getStoreshortname());
    String deliveryTime = productEntity.getDeliverytime();
    if (StringUtils2.isNotEmpty(deliveryTime)) {
      shipTimeView.setVisibility(View.VISIBLE);
      // Only the delivery time is coloured: for "2h" the text is "约2h送达", with the span from index
      // 1 to 3, so the characters before and after it keep the default colour.
      SpannableStringBuilder deliverySsb = buildColoredText("约" + deliveryTime + "送达", 1, 1 + deliveryTime.length(), getResources().getColor(R.color.main_text_color_red));
      shipTimeView.setText(deliverySsb);
    } else {
      shipTimeView.setVisibility(View.GONE);
    }

    // 显示经营范围
    if (productEntity.isCitySi() || productEntity.isProvsi() || productEntity.isChronic()) {
      if (productEntity.isCitySi()) {
        businessCitySiView.setVisibility(View.VISIBLE);
      }
      if (productEntity.isProvsi()) {
        businessProvSiView.setVisibility(View.VISIBLE);
      }
      if (productEntity.isChronic()) {
        businessChronicView.setVisibility(View.VISIBLE);
      }
      businessLayout.setVisibility(View.VISIBLE);
    }

    storeAddressView.setText(productEntity.getStoreaddress());

    // ACTION_DIAL opens the dialer with the store's number filled in and does not place the call
    // itself.
    storePhoneView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
            + productEntity.getStorephone()));
        startActivity(intent);
      }
    });

    // Same behaviour as the bottom store button: it opens the store page only when the product has
    // a store id.
    storeEntryView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (productEntity.getStoreid() != null) {
          Intent intent = new Intent();
          intent.setClass(DrugDetailActivity.this,
              StoreMainPageActivity.class);
          intent.putExtra("storeid", productEntity.getStoreid().toString());

          startActivity(intent);
        }
      }
    });
  }

  /**
   * 建立富文本字符串
   *
   * @param str   字符串
   * @param start 开始位置
   * @param end   结束位置
   * @param color 颜色
   * @return 富文本字符串
   */
  private SpannableStringBuilder buildColoredText(final String str, final int start, final int end, final int color) {
    // start is inclusive and end exclusive; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
    // either edge from taking the colour.
    SpannableStringBuilder ssb = new SpannableStringBuilder(str);
    ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ssb;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every return to the screen, for example after leaving the cart, so the badge follows
    // cart changes; on first launch the count is requested both here and in initData.
    if (LoginModel.hasLogin()) {
      drugCartCounter.getData();
    } else {
      if (drugCartCountView != null) {
        drugCartCountView.setVisibility(View.GONE);
        drugCartCountView.setText("");
      }
    }
  }

  @Override
  public void onPageSelected(int index) {
    // index is zero-based, so the third of five images reads "3/5".
    imagePagerText.setText((index + 1) + "/" + imageViews.size());
  }

  private void loadPromotions() {
    // Needs productEntity with a non-null product id, which holds because it is only called after
    // a successful product load. No cookie store is attached to this request.
    PromotionApi api = (PromotionApi) new ServiceBuilder<PromotionApi>(this, HttpUrlStore.loadStoreHttpUrl(this), PromotionApi.class).create();
    if (null == api) {
      return;
    }
    api.getInfoForDetail(productEntity.getProductid().toString(), new ApiCallback<List<EcPromotion>>(this, new TypeReference<List<EcPromotion>>() {
    }) {
      @Override
      public void onSuccess(int statusCode, List<Header> headers, List<EcPromotion> result) {
        // A null or empty list hides the whole promotion section, so showPromotions always gets at
        // least one promotion.
        if (null == result || result.isEmpty()) {
          promotionLayout.setVisibility(View.GONE);
        } else {
          promotionLayout.setVisibility(View.VISIBLE);
          showPromotions(result);
        }
      }

      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable obj) {
        //判断errorCode 是否特殊errorcode 如果是，get Message
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
          Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
        }
        Logger.e(DrugDetailActivity.class, errorMsg);
      }
    });
  }

  /**
   * Each promotion is appended to both layouts: a plain item in the collapsed layout and a
   * clickable item in the expanded one. refreshPromotionArrow keeps exactly one of the two
   * visible.
   */
  private void showPromotions(List<EcPromotion> result) {
    // 只有一条优惠信息时直接展开且不显示收放箭头
    boolean canExpand = result.size() != 1;
    for (int index = 0; index < result.size(); index++) {
      final EcPromotion promotion = result.get(index);
      promotionCollapsedLayout
          .addView(new PromotionItemView(this, promotion.getTitle(), promotion.getIntroduction()));
      promotionExpandedLayout
          .addView(new PromotionClickItemView(this, promotion.getTitle(), promotion.getIntroduction(),
              promotion.getTemplateUrl() == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent();
                  intent.putExtra("AdContentUrl", promotion.getTemplateUrl());
                  intent.setClass(DrugDetailActivity.this, AdContentActivity.class);
                  startActivity(intent);
                }
              }));
    }

    // For example, three promotions start collapsed with the arrow shown, while a single promotion
    // starts expanded with the arrow hidden and therefore cannot be toggled from the arrow.
    promotionExpanded = !canExpand;
    refreshPromotionArrow();

    // 优惠信息收放箭头
    promotionArrow.setVisibility(canExpand ? View.VISIBLE : View.GONE);
    promotionArrow
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            promotionExpanded = !promotionExpanded;
            refreshPromotionArrow();
          }
        });

    // The arrow and the collapsed block flip the same flag, so tapping either expands the list,
    // and the arrow then collapses it again.
    promotionCollapsedLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        promotionExpanded = !promotionExpanded;
        refreshPromotionArrow();
      }

    });
  }

  /**
   * 显示/隐藏收放箭头
   */
  private void refreshPromotionArrow() {
    // Sets the arrow icon and the visibility of both promotion layouts from promotionExpanded, so
    // the icon and the visible list always agree.
    if (promotionExpanded) {
      promotionArrow.setImageResource(R.drawable.arrow_item_up);
      promotionExpandedLayout.setVisibility(View.VISIBLE);
      promotionCollapsedLayout.setVisibility(View.GONE);
    } else {
      promotionArrow.setImageResource(R.drawable.arrow_item_dn);
      promotionExpandedLayout.setVisibility(View.GONE);
      promotionCollapsedLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 加载优惠券列表
   */
  private void loadCoupons() {
    // Clearing first keeps coupons from piling up if loadCoupons runs again.
    coupons.clear();

    CouponService service = (CouponService) new ServiceBuilder<CouponService>(this, HttpUrlStore.loadStoreHttpUrl(this), CouponService.class).create();
    if (null == service) {
      return;
    }
    // Without a store id no request is made, and the empty list hides the coupon section.
    if (productEntity.getStoreid() == null) {
      showCoupons(coupons);
      return;
    }
    service.getDisplayCoupon(productEntity.getStoreid().toString(), new ApiCallback<List<CouponEntity>>(this, new TypeReference<List<CouponEntity>>() {
    }) {
      @Override
      public void onSuccess(int statusCode, List<Header> headers, List<CouponEntity> result) {
        // A null result is treated as no coupons. On failure the section keeps whatever visibility
        // it had before.
        if (result != null) {
          coupons.addAll(result);
        }
        showCoupons(coupons);
      }

      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable obj) {
        //判断errorCode 是否特殊errorcode 如果是，get Message
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
          Toast.makeText(DrugDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
        }
        Logger.e(DrugDetailActivity.class, errorMsg);
      }
    });
  }

  /**
   * 将加载成功的数据绑定到页面
   *
   * @param result 优惠券列表
   */
  private void showCoupons(List<CouponEntity> result) {
    // At most two coupons are shown; with five coupons only the first two in server order appear.
    if (result.isEmpty()) { //无优惠券
      couponsLayout.setVisibility(View.GONE);
    } else if (result.size() == 1) {
      couponsLayout.setVisibility(View.VISIBLE);
      coupon1View.setVisibility(View.VISIBLE);
      coupon2View.setVisibility(View.GONE);
      coupon1View.setText(formatCouponText(result.get(0)));
    } else {
      couponsLayout.setVisibility(View.VISIBLE);
      coupon1View.setVisibility(View.VISIBLE);
      coupon2View.setVisibility(View.VISIBLE);
      coupon1View.setText(formatCouponText(result.get(0)));
      coupon2View.setText(formatCouponText(result.get(1)));
    }
  }

  /**
   * 生成优惠券展示文字
   *
   * @param coupon 优惠券实体
   * @return 优惠券展示文字
   */
  private String formatCouponText(CouponEntity coupon) {
    String couponText;
    BigDecimal minimumAmount = coupon.getMinimumAmount();
    // compareTo is used so that both 0 and 0.00 count as no minimum; for example minimum 100.00
    // and par value 10.00 fill the conditional string with "100" and "10".
    if (minimumAmount == null || minimumAmount.compareTo(BigDecimal.ZERO) == 0) {
      couponText = String.format(getResources().getString(R.string.activity_coupon_select_list_nocond),
          formatAmount(coupon.getParValue()));
    } else {
      couponText = String.format(getResources().getString(R.string.activity_coupon_select_list_cond),
          formatAmount(minimumAmount), formatAmount(coupon.getParValue()));
    }
    return couponText;
  }

  /**
   * 优惠卷显示格式化（保留整数位显示）
   *
   * @param bd 金额
   * @return 格式化后的金额
   */
  private static String formatAmount(BigDecimal bd) {
    // Rounds half-up to a whole number: 9.5 gives "10", 9.49 gives "9", and 10.00 gives "10".
    return bd.setScale(0, BigDecimal.ROUND_HALF_UP)
        .toString();
  }

  /**
   * Retrofit 1 interface: each method sends a POST with its ids as path segments and returns the
   * parsed ProductSimpleEntity through the callback, not as a return value. The three methods
   * match the cart, merchant-only and merchant-plus-store load paths.
   */
  interface DrugDetailService {
    @POST("/merchandise/detail/{itemid}/list.ch")
    void getInfoFromCart(@Path("itemid") String itemid, ApiCallback<ProductSimpleEntity> cb);

    @POST("/merchandise/detail/{itemid}/{merchantid}/list.ch")
    void getInfo(@Path("itemid") String itemid, @Path("merchantid") String merchantid, ApiCallback<ProductSimpleEntity> cb);

    @POST("/merchandise/detail/{itemid}/{merchantid}/{storeid}/list.ch")
    void getInfoWithStore(@Path("itemid") String itemid, @Path("merchantid") String merchantid, @Path("storeid") String storeid, ApiCallback<ProductSimpleEntity> cb);
  }
}
