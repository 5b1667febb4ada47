/*
 * Shows one person's electronic social security card over a dimmed background. initData takes a
 * PersonInfoEntity from the Intent, sets a placeholder avatar by sex and calls loadCardInfo.
 * loadCardInfo fetches the card with OrderApi, fills the views and slides the card up from the
 * bottom of the screen. Each close, whether a background tap, an empty response or a failed
 * request, goes through the overridden finish, which slides the card down and fades the background
 * before the activity really ends.
 */
package com.neusoft.gopaync.orderscan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StatusBarUtils;
import com.neusoft.gopaync.base.util.ImageUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.MgwCoreOnliceSiCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import retrofit.client.Header;

/**
 * 电子社保卡信息展示页
 */
public class ECardActivity extends SiActivity {
    /**
     * Full-screen background; tapping it closes the card.
     */
    private RelativeLayout layoutBg;            //背景
    private RelativeLayout layoutCard;          //卡信息
    private ImageView imageCardBg;              //卡背景
    private ImageView imagePic;                 //头像
    private TextView textName;                  //姓名
    private TextView textIdNo;                  //证件号
    private TextView textPersonNo;              //人员编号


    private TextView textPublishYear;           //发行年度
    private TextView textPublishMonth;          //发行月份
    private TextView textBankNo;                //银行卡号

    /**
     * Read from the Intent extra "personInfo"; its id is the key for the card request.
     */
    private PersonInfoEntity personInfo;
    /**
     * Gender-based default avatar used as imageOptions' loading, empty and failure image.
     */
    private int imageRes;
    /**
     * Disables memory and disk caching for the avatar.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Built in initData and started from the delayed Runnable in loadCardInfo's success callback;
     * it plays the slide-in and fade-in together.
     */
    private AnimatorSet cardAnimator;


    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutBg = (RelativeLayout) findViewById(R.id.layoutBg);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        //卡
        imageCardBg = (ImageView) findViewById(R.id.imageViewCardBg);
        imagePic = (ImageView) findViewById(R.id.imageViewPic);
        textName = (TextView) findViewById(R.id.textViewName);
        textIdNo = (TextView) findViewById(R.id.textViewIdNo);
        textPersonNo = (TextView) findViewById(R.id.textViewPersonNo);
        textPublishYear = (TextView) findViewById(R.id.textViewPublishYear);
        textPublishMonth = (TextView) findViewById(R.id.textViewPublishMonth);
        textBankNo = (TextView) findViewById(R.id.textViewBankNo);
        loadingDialog = LoadingDialog2.createProgrssDialog(this);

    }

    /**
     * If the Intent or its personInfo extra is missing, no request is made and the card is never
     * shown.
     */
    @Override
    protected void initData() {
        //初始化状态栏
        StatusBarUtils.statusBarDarkMode(this, StatusBarUtils.statusBarLightMode(this));
        // The status bar light/dark mode is set first, and only then is its colour set.
        StatusBarUtils.setStatusBarColor(this, R.color.scanpay_bg);
        //动画
        cardAnimator = new AnimatorSet();
        //加载用户信息
        Intent intent = getIntent();
        if (intent != null) {
            personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
            // The avatar is female only when getSex() equals the female menu string; any other
            // value, including null, gets the male icon.
            if (personInfo != null) {
                //加载头像
                if (this.getString(R.string.insurance_sex_menu_female).equals((personInfo.getSex()))) {
                    imagePic.setImageResource(R.drawable.ico_ecard_w);
                    imageRes = R.drawable.ico_ecard_w;
                } else {
                    imagePic.setImageResource(R.drawable.ico_ecard_m);
                    imageRes = R.drawable.ico_ecard_m;
                }
                // Built before loadCardInfo because the success callback passes these options to
                // ImageLoader.
                imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(imageRes) // resource or drawable
                        .showImageForEmptyUri(imageRes) // resource or drawable
                        .showImageOnFail(imageRes) // resource or drawable
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .build();
                //加载卡信息
                loadCardInfo();

            }
        }

    }

    /**
     * Wires taps so that only the background closes the screen.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initEvent() {
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ECardActivity.this.finish();
            }
        });
        // The card's OnTouchListener returns true and consumes every touch, so this empty click
        // listener never runs and taps on the card never reach layoutBg.
        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layoutCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


    }


    /**
     * Bottom edge in pixels of the window's visible area, used as the distance that moves the card
     * just off screen.
     */
    private int getVisibleBottom() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    /**
     * Runs the close animation and only calls the real finish when it ends. Each close path in
     * this class, including the API callbacks, goes through here.
     */
    @Override
    public void finish() {

        // ArgbEvaluator blends the colour channel by channel from 0xb2 alpha black (about 70%
        // opaque) to fully transparent; without it the ints would be interpolated as plain
        // numbers.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(layoutBg, "backgroundColor", 0xb2000000, 0x00000000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(0);
        colorAnim.setRepeatMode(ValueAnimator.RESTART);
        // Float.parseFloat(String.valueOf(...)) only converts the int bottom edge to float for
        // translationY.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(layoutCard, "translationY", 0f, Float.parseFloat(String.valueOf(getVisibleBottom())));
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.play(transAnim).with(colorAnim);
        bouncer.setDuration(300);
        // super.finish is deferred to onAnimationEnd so the animation runs before the activity
        // goes away, and overridePendingTransition(0, 0) prevents a second system transition.
        bouncer.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ECardActivity.super.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bouncer.start();
    }


    /**
     * 加载社保卡信息
     */
    private void loadCardInfo() {

        // Requests the card for personInfo's id with the stored cookies, showing the loading
        // dialog while it runs and closing the screen if the request fails or returns nothing.
        CookieStore myCookieStore = new CookieStore(this);
        OrderApi api = new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
                .setCookie(myCookieStore).create();
        // If no service can be built, returns before the dialog is shown, so the screen stays
        // without a card.
        if (api == null) {
            return;
        }
        // The isShow check avoids showing the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Both callbacks hide the loading dialog first, so it never stays up after a response.
        api.getCardInfo(personInfo.getId(), new ApiCallback<MgwCoreOnliceSiCard>(ECardActivity.this, MgwCoreOnliceSiCard.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, MgwCoreOnliceSiCard data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Null data closes the screen through the animated finish.
                if (data != null) {

                    //显示卡
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reverse of finish: the background fades in to 0xb2000000 while
                            // the card rises from the bottom of the screen back to its place. A 10
                            // ms post delay is used before starting.
                            ValueAnimator colorAnim = ObjectAnimator.ofInt(layoutBg, "backgroundColor", 0x00000000, 0xb2000000);
                            colorAnim.setEvaluator(new ArgbEvaluator());
                            colorAnim.setRepeatCount(0);
                            colorAnim.setRepeatMode(ValueAnimator.RESTART);
                            layoutCard.setVisibility(View.VISIBLE);
                            ObjectAnimator transAnim = ObjectAnimator.ofFloat(layoutCard, "translationY", Float.parseFloat(String.valueOf(getVisibleBottom())), 0f);

                            // cardAnimator is reused, so each success call adds another pair of
                            // animators to the same set.
                            cardAnimator.play(transAnim).with(colorAnim);
                            cardAnimator.setDuration(300);
                            cardAnimator.start();
                        }
                    }, 10);


                    //卡背景
                    imageCardBg.setBackgroundResource(getCardBackground(data.getBandType()));
                    // Fields come straight from the response; the issue year and month are always
                    // shown masked as "****" and "**".
                    textName.setText(data.getName());
                    textIdNo.setText(data.getIdCode());
                    textPersonNo.setText(data.getSiCode());
                    textPublishYear.setText("****");
                    textPublishMonth.setText("**");
                    // The bank number is split after its first six characters, for example
                    // "6217001234567890" becomes "621700 1234567890". An empty value shows a
                    // single space.
                    String bankNo = data.getBandNo();
                    if (StringUtils2.isNotEmpty(bankNo)) {
                        StringBuffer sbf = new StringBuffer();
                        sbf.append(bankNo.substring(0, 6)).append(" ").append(bankNo.substring(6));
                        textBankNo.setText(sbf.toString());
                    } else {
                        textBankNo.setText(" ");
                    }
                    if (StringUtils2.isNotEmpty(data.getImg())) {
                        String imagePath = ImageUtils.generateImage(ECardActivity.this, data.getImg(), data.getIdCode());
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imagePic, imageOptions);
                    }
                } else {
                    ECardActivity.this.finish();
                }
            }

            // Any request error shows a toast, logs the message and closes the screen.
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                Toast.makeText(ECardActivity.this, ECardActivity.this.getString(R.string.activity_ecard_err), Toast.LENGTH_LONG).show();
                Logger.e(ECardActivity.class.getSimpleName(), msg);
                ECardActivity.this.finish();
            }
        });
    }


    /**
     * Maps the card's bank-type code to a card background drawable; codes not listed use the
     * no-bank background.
     */
    private int getCardBackground(String cardType) {
        // The empty check also covers null, which a switch on a String would throw on.
        if (StringUtils2.isEmpty(cardType)) {
            return R.drawable.ico_ecard_bg_nobank;
        }
        int result;
        // Exact, case-sensitive matches, so "313-js" would fall to the default.
        switch (cardType) {
            case "102":
                result = R.drawable.ico_ecard_bg_102;
                break;
            case "103":
                result = R.drawable.ico_ecard_bg_103;
                break;
            case "104":
                result = R.drawable.ico_ecard_bg_104;
                break;
            case "105":
                result = R.drawable.ico_ecard_bg_105;
                break;
            case "403":
                result = R.drawable.ico_ecard_bg_403;
                break;
            case "301":
                result = R.drawable.ico_ecard_bg_301;
                break;
            case "313-JS":
                result = R.drawable.ico_ecard_bg_313js;
                break;
            case "313-JN":
                result = R.drawable.ico_ecard_bg_313jn;
                break;
            default:
                result = R.drawable.ico_ecard_bg_nobank;
                break;
        }
        return result;
    }
}
