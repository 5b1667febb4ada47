/*
 * Header view of the store detail screen. It inflates the store layout, loads the store record
 * from the server and binds name, address, distance, hours, delivery and business flags. It also
 * drives the favorite check box, the dial-on-phone tap and the coupon entry. Construction runs
 * init, which sends the detail request and starts the address loader; once an address arrives, a
 * second request fetches the distance from the user's coordinates. The store field, filled by the
 * detail reply, is shared by the favorite, dial and distance handlers, and favorited mirrors the
 * server's favorite state that the check box is always reset to.
 */
package com.neusoft.gopaync.store.storedetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.coupon.GetCouponsActivity;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.address.AddressLoader2;
import com.neusoft.gopaync.function.address.data.AddressEntity;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.function.favorite.operation.FavoriteOperator;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.function.storelist.data.StoreFilterData;

import java.util.List;

import retrofit.client.Header;

/**
 * 药店详细显示画面的头部VIEW
 */
public class StoreHeaderViewLayout extends RelativeLayout {

    private LayoutInflater inflater;
    private View itemView;
    /**
     * Used for inflation, requests and toasts. Several methods cast it to StoreMainPageActivity or
     * Activity, so this view works only when hosted directly by that activity.
     */
    private Context context;
    //是否已收藏
    private boolean favorited = false;
    //医保标志
    private ImageView yibaoIcon;
    //名保标志
    private ImageView mibaoIcon;
    //收藏标志
    private CheckBox favoriteCheckBox;
    //药店名
    private TextView nameView;
    //药店地址
    private TextView addressView;
    //药店距离
    private TextView distanceView;
    //营业时间
    private TextView workTimeView;
    //送达时间
    private TextView shipTimeView;
    //配送
    private TextView serviceView;
    //电话
    private TextView phoneView;
    //业务类型布局
    private RelativeLayout businessLayout;
    //市SI
    private TextView citySiView;
    //省SI
    private TextView provSiView;
    //慢性疾病
    private TextView chronicView;
    //优惠券
    private RelativeLayout couponLayout;
    //店铺信息
    private StoreEntity store = null;
    //用户位置信息
    private AddressEntity userAddress = null;
    //地址加载器
    private AddressLoader2 addressLoader;

    /**
     * 构造函数
     * @param context
     */
    public StoreHeaderViewLayout(Context context) {
        // Every constructor calls init, so inflation and both server requests start as soon as the
        // view is created, including when it is inflated from XML.
        super(context);
        this.context = context;
        init();
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public StoreHeaderViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyle
     */
    public StoreHeaderViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Order matters: initView finds the child views and initAddressLoader creates
        // addressLoader before initEvent uses both.
        initView();
        initAddressLoader();
        initEvent();
    }

    /**
     * 初期化VIEW
     */
    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are dropped and addView gives
        // it default params.
        itemView = inflater.inflate(R.layout.activity_store_drug_sell, null);
        if (itemView != null) {
            yibaoIcon = (ImageView) itemView.findViewById(R.id.ico_yb);
            mibaoIcon = (ImageView) itemView.findViewById(R.id.ico_mb);
            nameView = (TextView) itemView.findViewById(R.id.txt_store_name);
            addressView = (TextView) itemView.findViewById(R.id.store_address);
            distanceView = (TextView) itemView.findViewById(R.id.txt_distance);
            phoneView = (TextView) itemView.findViewById(R.id.shop_phone_no);
            shipTimeView = (TextView) itemView.findViewById(R.id.item_store_shiptime);
            workTimeView = (TextView) itemView.findViewById(R.id.item_store_worktime);
            serviceView = (TextView) itemView.findViewById(R.id.item_store_service);
            favoriteCheckBox = (CheckBox) itemView.findViewById(R.id.buttonDetailFavorite);
            businessLayout = (RelativeLayout) itemView.findViewById(R.id.layoutBusiness);
            citySiView = (TextView) itemView.findViewById(R.id.textViewBusinessCitySi);
            provSiView = (TextView) itemView.findViewById(R.id.textViewBusinessProvSi);
            chronicView = (TextView) itemView.findViewById(R.id.textViewBusinessChronic);
            couponLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCoupon);
            addView(itemView);
        }
    }

    /**
     * 初期化地址加载器
     */
    private void initAddressLoader() {
        // Subclasses the loader so a found address is stored and used to request the distance.
        // When no address is found, the distance text keeps whatever bindStore wrote.
        addressLoader = new AddressLoader2(context) {
            @Override
            protected void onAddressFound(AddressEntity address) {
                StoreHeaderViewLayout.this.userAddress = address;
                if (StoreHeaderViewLayout.this.userAddress != null) {
                    getStoreDistance();
                }
            }

            @Override
            protected void onAddressNotFound() {
            }
        };
    }

    /**
     * 初期化事件
     */
    private void initEvent() {
        getStoreDetailInfo();

        favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                // Reverts the box to the confirmed state at once; it only changes after the server
                // confirms the add or delete. If this reverts a real change, the listener fires
                // again with b equal to favorited, so neither branch in execute matches for that
                // nested call.
                favoriteCheckBox.setChecked(favorited);
                favoriteCheckBox.invalidate();
                LoginManager.run(context, new LoginCallback() {
                    @Override
                    public void execute() {
                        // buildFavorite dereferences store, so nothing is sent until the detail
                        // reply has arrived.
                        if (store == null) {
                            return;
                        }
                        // Only a change away from the confirmed state sends a request: unchecked
                        // to checked adds, checked to unchecked deletes.
                        if (!favorited && b) {
                            addFavorite("add", "shop");
                        }
                        if (favorited && !b) {
                            FavoriteOperator.operaterFavor(context, "delete", "shop", buildFavorite(), new FavoriteOperator.FavoriteCallback() {
                                @Override
                                public void callBack(String resultCode) {
                                    // resultCode is not examined, so any callback from the delete
                                    // clears the favorite state and unchecks the box.
                                    favorited = false;
                                    favoriteCheckBox.setChecked(favorited);
                                    favoriteCheckBox.invalidate();
                                }
                            });
                        }
                    }
                });
            }
        });

        phoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != store) {
                    // Opens the dialer with the store number filled in; ACTION_DIAL does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + store.getTel()));
                    context.startActivity(intent);
                }
            }
        });

        couponLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the hosting activity rather than from store, so this works
                // before the detail reply. A null id makes the tap do nothing.
                String storeid = ((StoreMainPageActivity) context).getStoreId();
                //下个界面显示的时候需要使用店铺ＩＤ
                if (storeid != null) {
                    // Login is required before the coupon screen opens; that screen receives the
                    // store id as the storeid extra.
                    LoginManager.run(context, new LoginCallback() {
                        @Override
                        public void execute() {

                            Intent intent = new Intent();
                            intent.setClass(context, GetCouponsActivity.class);
                            intent.putExtra("storeid", ((StoreMainPageActivity) context).getStoreId());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        });

        // Address lookup starts last; its onAddressFound may call getStoreDistance.
        addressLoader.getData();
    }

    /**
     * 更新用户地址信息并获取
     */
    public void updateUserData() {
        // Public refresh that repeats both requests init starts, reloading the store record, the
        // favorite state when logged in, and the distance.
        getStoreDetailInfo();
        addressLoader.getData();
    }

    /**
     * 从服务器获取店铺信息
     */
    private void getStoreDetailInfo() {
        // A new service is built on each call; if create returns null, the request is skipped
        // without any message.
        StoreDetailApi storeDetailApi = (StoreDetailApi) new ServiceBuilder<>(context, HttpUrlStore.loadStoreHttpUrl(context), StoreDetailApi.class).create();
        if (storeDetailApi == null) {
            return;
        }
        // Sends an empty StoreFilterData, so no user coordinates go with this request; distance
        // from the user's position comes from getStoreDistance.
        storeDetailApi.getStoreWithDistance(((StoreMainPageActivity) context).getStoreId(), new StoreFilterData(), new ApiCallback<StoreEntity>(context, new TypeReference<StoreEntity>() { }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headerList, StoreEntity resultObject) {
                // The record is kept for the favorite, dial and distance handlers before it is
                // bound.
                store = resultObject;
                bindStore(store);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMessage, Throwable e) {
                // A toast appears only for error codes -9 through 9 with a non-empty message;
                // every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(StoreMainPageActivity.class, errorMessage);
            }
        });
    }

    /**
     * 数据绑定
     *
     * @param store
     */
    private void bindStore(StoreEntity store) {
        //判断是否登录,如果登录判断是否收藏,并显示相应样式
        if (LoginModel.hasLogin()) {
            // Favorite state is queried only for logged-in users; otherwise the box keeps its
            // current state.
            checkFavorite();
        }
        //店铺名
        nameView.setText(store.getShortname());
        // Caps the name width at the visible frame's right edge minus 22 px, twice the item
        // padding and twice the draw padding. Example: right edge 1080, item padding 16 px, draw
        // padding 8 px gives 1080 - 22 - 32 - 16 = 1010 px.
        int titleWidgth = getScreenWidth() - 11 * 2 - (int) (getResources().getDimension(R.dimen.storedrugsell_item_padding_h) * 2) - (int) (getResources().getDimension(R.dimen.textview_draw_padding) * 2);
        nameView.setMaxWidth(titleWidgth);
        //业务类型标志
        if (store.isIscitysi() || store.isIsprovsi() || store.isIschronic()) {
            if (store.isIscitysi()) {
                citySiView.setVisibility(View.VISIBLE);
            }
            if (store.isIsprovsi()) {
                provSiView.setVisibility(View.VISIBLE);
            }
            if (store.isIschronic()) {
                chronicView.setVisibility(View.VISIBLE);
            }
            // The business row is shown when at least one flag is set, and each label only when
            // its own flag is set.
            businessLayout.setVisibility(View.VISIBLE);
        }
        //店铺地址
        addressView.setText(StringUtils2.isEmpty(store.getAddress())
                ? ""
                : store.getAddress());
        //店铺电话
        phoneView.setText(StringUtils2.isEmpty(store.getTel())
                ? ""
                : store.getTel());
        //店铺距离
        if (StringUtils2.isNotEmpty(store.getDistance())) {
            // Distance from the detail reply gets the metre suffix, and an empty value shows 未知.
            // If this reply arrives after the distance reply, this text replaces the one
            // bindDistance wrote.
            distanceView.setText(store.getDistance() + "米");
        } else {
            distanceView.setText("未知");
        }
        //店铺送达时间
        if (StringUtils2.isNotEmpty(store.getDeliverytime())) {
            // An empty delivery time hides the row entirely; for example, 30分钟 shows as 约30分钟送达.
            shipTimeView.setVisibility(View.VISIBLE);
            shipTimeView.setText("约" + store.getDeliverytime() + "送达");
        } else {
            shipTimeView.setVisibility(View.GONE);
        }
        //店铺营业时间
        workTimeView.setText(store.getWorkingTime());
        //店铺配送
        serviceView.setText("【" + store.getDeliverytype() + "】" + store.getDeliveryarea());
    }

    /**
     * 通过服务器获取店铺距离
     */
    private void getStoreDistance() {
        StoreDetailApi storeDetailApi = (StoreDetailApi) new ServiceBuilder<>(context, HttpUrlStore.loadStoreHttpUrl(context), StoreDetailApi.class).create();
        if (storeDetailApi == null) {
            return;
        }
        // Asks with a search radius of 10000 and the user's latitude and longitude; the server
        // answers with the distance as a string.
        StoreFilterData data = new StoreFilterData();
        //搜索半径
        data.setRadius(10000);
        //纬度
        data.setLat(userAddress.getLat());
        //经度
        data.setLng(userAddress.getLng());

        // The store id again comes from the hosting activity.
        storeDetailApi.getStoreDistance(((StoreMainPageActivity) context).getStoreId(), data, new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String s) {
                // store is still null when this reply beats the detail reply; the text is updated
                // anyway.
                if (store != null) {
                    store.setDistance(s);
                }
                bindDistance(s);

            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMessage, Throwable e) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(StoreMainPageActivity.class, errorMessage);
            }

        });
    }

    /**
     * 绑定店铺距离
     *
     * @param distance
     */
    private void bindDistance(String distance) {
        // Writes the server string with no unit suffix; an empty or null value shows 未知.
        if (StringUtils2.isNotEmpty(distance)) {
            distanceView.setText(distance);
        } else {
            distanceView.setText("未知");
        }
    }

    /**
     * 检查是否收藏
     */
    private void checkFavorite() {
        //取得存储在本地的认证信息
        CookieStore cookieStore = new CookieStore(context);
        //取得收藏api
        FavoriteApi favoriteApi = (FavoriteApi) new ServiceBuilder<>(context, HttpUrlStore.loadStoreHttpUrl(context), FavoriteApi.class).setCookie(cookieStore).create();
        //发送收藏请求到服务器
        if (favoriteApi == null) {
            return;
        }
        favoriteApi.favorCheck("shop", buildFavorite(), new ApiCallback<String>(context, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String s) {
                // Only the exact reply OK counts as favorited; any other string sets false and
                // unchecks the box. The change listener this fires sees b equal to favorited and
                // sends no request.
                favorited = "OK".equals(s);
                favoriteCheckBox.setChecked(favorited);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMessage, Throwable e) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(StoreMainPageActivity.class, errorMessage);
                // On failure the flag is reset, but the box is left as it was.
                favorited = false;
            }
        });
    }

    /**
     * 添加收藏
     *
     * @param action
     * @param type
     */
    private void addFavorite(String action, String type) {
        //取得存储在本地的认证信息
        CookieStore cookieStore = new CookieStore(context);
        //取得收藏api
        FavoriteApi favoriteApi = (FavoriteApi) new ServiceBuilder<>(context, HttpUrlStore.loadStoreHttpUrl(context), FavoriteApi.class).setCookie(cookieStore).create();
        //发送收藏请求到服务器
        if (favoriteApi == null) {
            return;
        }
        // action and type are passed through unchanged; the only caller uses add and shop.
        favoriteApi.favor(action, type, buildFavorite(), new ApiCallback<FavoriteInfo>(context, FavoriteInfo.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headerList, FavoriteInfo entity) {
                // The listener fired by this setChecked sees b equal to favorited and sends
                // nothing further.
                favorited = true;
                favoriteCheckBox.setChecked(favorited);
                favoriteCheckBox.invalidate();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMessage, Throwable e) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(StoreMainPageActivity.class, errorMessage);
            }

        });
    }

    /**
     * 构建Favorite实例
     *
     * @return
     */
    private FavoriteInfo buildFavorite() {
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        // Requires store and its id to be non-null. The merchant id is the id as a decimal string,
        // so 123 becomes "123".
        favoriteInfo.setMerchantid(String.valueOf(store.getId().longValue()));
        // The region is the city id held in CityPrefs.
        favoriteInfo.setRegionid(CityPrefs.getCityId(context));
        return favoriteInfo;
    }

    /**
     * 取得屏幕宽度
     *
     * @return
     */
    private int getScreenWidth() {

        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Returns the right edge of the window's visible display frame, which bindStore uses as
        // the screen width.
        int right = frame.right;

        return right;
    }
}
