/*
 * Drives the personal account tab of the home screen: it inflates the layout, binds the header
 * views and menu rows, and sends every tap through one shared click listener that branches on the
 * view id. The header switches between a logged-in look (masked account number, optional nickname,
 * level badge, gender-based avatar) and a logged-out look (login and register buttons) in
 * refreshLoginState, which runs on every resume and on each setData call. Most menu rows hand
 * their navigation to LoginManager.run as a LoginCallback, while feedback, settings, phone dialing
 * and registration open straight away. The host must be HomeActivity, which onResume asks to
 * reload its data and which also receives the scanner result.
 */
package com.neusoft.gopaync.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.aboutus.FeedbackActivity;
import com.neusoft.gopaync.account.AccountSettingActivity;
import com.neusoft.gopaync.account.RegisterActivity;
import com.neusoft.gopaync.account.data.ComMemberInfo;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.coupon.CouponCenterActivity;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopaync.message.MessageCategoryListActivity;
import com.neusoft.gopaync.orderscan.ScannerActivity;
import com.neusoft.gopaync.settings.SettingsActivity;
import com.neusoft.gopaync.siquery.SiBaseQueryActivity;

public class MineFragment extends SiHomeFragment {


    private RelativeLayout nameAndScoreLayout;
    private RelativeLayout familyMemberLayout;
    private RelativeLayout siPwdLayout;
    private RelativeLayout couponCenterLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout ordersLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout baseQueryLayout;
    private RelativeLayout msgCenterLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout scanLayout;

    private CircleImageView nameImage;
    private TextView nameText;

    private ImageView shareButton;
    private ImageView levelImage;
    private TextView userNameText;
    private TextView nickNameText;
    private TextView siTypeText;
    private TextView accLabelText;
    private LinearLayout userInfoLayout;
    private LinearLayout telLayout;
    private Button registerButton;
    private Button loginButton;

    private ImageView msgCenterBadgeImage;

    private LoadingDialog2 progressDialog;

    private View rootView;
    /**
     * Host activity, captured in initViews; the click handlers, the login calls and the progress
     * dialog all use it, so it stays null until onCreateView has run.
     */
    private Context context;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Most recent share dialog; each tap on the share button builds a new one and overwrites this
     * reference, and the dismiss handler reads it back.
     */
    private Dialog shareDialog;

    /**
     * One listener shared by every clickable view in this tab; its switch on the view id picks the
     * action.
     */
    private View.OnClickListener clickListener;

    /**
     * The header is refreshed before the data reload so it already matches the current login
     * state; the cast means this fragment only works inside HomeActivity, and reload is asked for
     * only while logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
        if (LoginModel.hasLogin()) {
            ((HomeActivity) getActivity()).loadHomeDatas(false);
        }
    }

    /**
     * The three init steps run in a fixed order: initViews binds the views and the context that
     * initListeners then attaches handlers to. The initialized flag is set only after all three,
     * just before the base class hook runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_mine, container, false);
        initViews();
        initData();
        initListeners();
        isViewInitialized = true;
        super.onViewInitialized();
        return rootView;
    }

    @Override
    protected void initViews() {
        nameAndScoreLayout = (RelativeLayout) rootView.findViewById(R.id.layoutNameAndScore);
        nameImage = (CircleImageView) rootView.findViewById(R.id.imageViewName);
        nameText = (TextView) rootView.findViewById(R.id.textViewName);

        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.layoutUserInfo);
        userNameText = (TextView) rootView.findViewById(R.id.textViewUserName);
        nickNameText = (TextView) rootView.findViewById(R.id.textViewNickName);
        levelImage = (ImageView) rootView.findViewById(R.id.imageViewLevel);
        siTypeText = (TextView) rootView.findViewById(R.id.textViewSiType);
        accLabelText = (TextView) rootView.findViewById(R.id.textViewAccLabel);


        registerButton = (Button) rootView.findViewById(R.id.buttonRegister);
        loginButton = (Button) rootView.findViewById(R.id.buttonLogin);
        shareButton = (ImageView) rootView.findViewById(R.id.buttonShare);
        familyMemberLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFamilyMember);
        siPwdLayout = (RelativeLayout) rootView.findViewById(R.id.layoutSiPwd);
        couponCenterLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCouponCenter);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.layoutAddress);
        ordersLayout = (RelativeLayout) rootView.findViewById(R.id.layoutOrders);
        favoriteLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMyFavorite);
        scanLayout = (RelativeLayout) rootView.findViewById(R.id.layoutScan);
        baseQueryLayout = (RelativeLayout) rootView.findViewById(R.id.layoutBaseQuery);
        msgCenterLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMsgCenter);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFeedback);
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.layoutSettings);

        telLayout = (LinearLayout) rootView.findViewById(R.id.layoutTel);

        msgCenterBadgeImage = (ImageView) rootView.findViewById(R.id.imageViewMsgCenterBadge);

        // Assigned before the progress dialog is created below, because that dialog is built from
        // this context.
        context = getActivity();

        requestQueue = Volley.newRequestQueue(getContext());
        imageLoader = new ImageLoader(requestQueue, new ImageCache());
        // A zero border leaves the round avatar with no outline around the drawable set in
        // refreshLoginState.
        nameImage.setBorderWidth(0);
        progressDialog = LoadingDialog2.createProgrssDialog(context);

    }

    /**
     * Nothing to prepare; every piece of header state is set by refreshLoginState instead.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Taps on both the avatar and the name text land in the first case, so the two
                // behave as one target.
                switch (v.getId()) {
                    case R.id.imageViewName:
                    case R.id.textViewName:
                        // Logged out, the header starts login; logged in, the same tap opens
                        // account settings.
                        if (!LoginModel.hasLogin()) {
                            LoginManager.startUnionLogin(context);
                        } else {
                            intent.setClass(context, AccountSettingActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.layoutFamilyMember:
                        // From here through the message center row, each destination is wrapped in
                        // LoginManager.run with a LoginCallback, and the Intent is built inside
                        // execute rather than reusing the outer one.
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, InsuranceManagementActivity.class);
                                intent.putExtra("isSelectMode", false);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutSiPwd:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, InsurancePwdEntryActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutCouponCenter:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, CouponCenterActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutAddress:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, AddressManagementActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutOrders:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, OrderManagementActivity.class);
                                startActivity(intent);
                            }
                        });

                        break;
                    case R.id.layoutMyFavorite:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, FavoriteActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutScan:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, ScannerActivity.class);
                                // Started on the host activity with request code 11, so the scan
                                // result is delivered to the activity's onActivityResult, not to
                                // this fragment.
                                getActivity().startActivityForResult(intent, 11);
                            }
                        });
                        break;
                    case R.id.layoutBaseQuery:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, SiBaseQueryActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.layoutMsgCenter:
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, MessageCategoryListActivity.class);
                                startActivity(intent);
                            }
                        });

                        break;
                    // Feedback, settings, dialing and registration are not wrapped in
                    // LoginManager.run and open directly with the outer Intent.
                    case R.id.layoutFeedback:
                        intent.setClass(context, FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layoutSettings:
                        intent.setClass(context, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layoutTel:
                        // ACTION_DIAL only opens the dialer with the number filled in from the
                        // accinfo_tel string; the user still places the call.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + getString(R.string.accinfo_tel)));
                        startActivity(intent);
                        break;
                    case R.id.buttonRegister:
                        intent.setClass(context, RegisterActivity.class);
                        startActivity(intent);
                        break;
                    // The account label is only visible while logged in, and the check here makes
                    // a tap do nothing otherwise.
                    case R.id.textViewAccLabel:
                        if (LoginModel.hasLogin()) {
                            intent.setClass(context, AccountSettingActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                    // Same login entry point that the avatar uses when logged out.
                    case R.id.buttonLogin:
                        LoginManager.startUnionLogin(context);
                        break;
                    case R.id.buttonShare:
                        showShareDialog();
                        break;
                }
            }
        };

        // Only the views registered below ever reach the switch; a view with no listener here,
        // such as nameAndScoreLayout, has no case above.
        nameText.setOnClickListener(clickListener);
        nameImage.setOnClickListener(clickListener);
        accLabelText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        familyMemberLayout.setOnClickListener(clickListener);
        siPwdLayout.setOnClickListener(clickListener);
        couponCenterLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        ordersLayout.setOnClickListener(clickListener);
        favoriteLayout.setOnClickListener(clickListener);
        scanLayout.setOnClickListener(clickListener);
        baseQueryLayout.setOnClickListener(clickListener);
        msgCenterLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        settingsLayout.setOnClickListener(clickListener);
        telLayout.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    /**
     * Public entry for the host to re-sync the header; it is a no-op until the view exists,
     * because refreshLoginState returns early without a root view.
     */
    public void setData() {

        refreshLoginState();

    }

    /**
     * Reads the login state fresh on each call and sets every header view to match, so it can be
     * called any number of times in any order. Each view is null-checked before use.
     */
    @Override
    protected void refreshLoginState() {
        // Called from setData and onResume, possibly before onCreateView has inflated anything;
        // without a root view there is nothing to update.
        if (rootView == null) {
            return;
        }
        boolean isLogin = LoginModel.hasLogin();
        ComMemberInfo info;
        if (isLogin) {
            if (loginButton != null && registerButton != null) {
                loginButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
            }
            if (accLabelText != null) {
                accLabelText.setVisibility(View.VISIBLE);
            }
            if (nameText != null) {
                nameText.setVisibility(View.GONE);
            }
            if (userInfoLayout != null) {
                userInfoLayout.setVisibility(View.VISIBLE);
                // The account number is shown masked through IdCardUtils rather than in full.
                userNameText.setText(IdCardUtils.getMaskedIdNo(LoginModel.getLoginAccount()));
                String loginName = LoginModel.getLoginName();
                // The nickname row appears only when a login name exists; an empty or missing name
                // hides it, though setText still runs.
                nickNameText.setVisibility(StringUtils2.isEmpty(loginName) ? View.GONE : View.VISIBLE);
                nickNameText.setText(loginName);
                // Level l2 maps to the level_1 badge; any other stored level, including none,
                // shows the level_0 badge.
                if (LoginModel.UserLevel.l2.equals(LoginModel.readUserLevel())) {
                    levelImage.setImageResource(R.drawable.pic_user_level_1);
                } else {
                    levelImage.setImageResource(R.drawable.pic_user_level_0);
                }
                // The si-type name is written only when auth extra data exists, and the text view
                // is hidden right after.
                if (LoginModel.readAuthExtra() != null) {
                    siTypeText.setText(LoginModel.readAuthExtra().getSiTypeName());
                    siTypeText.setVisibility(View.GONE);
                }
            }

            String gender;
            if (nameImage != null) {
                // The gender is taken from the login account's ID number: "M" gives the man
                // avatar, "F" the woman avatar, and any other result, such as an unreadable
                // number, falls back to the generic user picture.
                gender = IdCardUtils2.getGenderByIdCard(LoginModel.getLoginAccount());
                if ("M".equals(gender)) {
                    nameImage.setImageResource(R.drawable.pic_man);
                } else if ("F".equals(gender)) {
                    nameImage.setImageResource(R.drawable.pic_wman);
                } else {
                    nameImage.setImageResource(R.drawable.pic_user);
                }
            }

            // The query card flag from the member ext info is read here, but both branches set the
            // row to GONE, so the row ends up hidden either way.
            if (baseQueryLayout != null) {
                info = LoginModel.Instance(getContext()).getExtInfo();
                if (info != null && info.isQueryCard()) {
                    baseQueryLayout.setVisibility(View.GONE);
                } else {
                    baseQueryLayout.setVisibility(View.GONE);
                }
            }

        } else {
            // Logging out hides the message badge by passing a count of zero.
            setMsgBadge(0);
            if (loginButton != null && registerButton != null) {
                loginButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
            }
            if (accLabelText != null) {
                accLabelText.setVisibility(View.GONE);
            }
            if (nameText != null) {
                nameText.setVisibility(View.VISIBLE);
                // The name text doubles as the "not logged in" prompt, and tapping it starts login
                // through the click listener.
                nameText.setText(R.string.accinfo_not_login);
            }
            if (userInfoLayout != null) {
                userInfoLayout.setVisibility(View.GONE);
            }
            if (nameImage != null) {
                nameImage.setImageResource(R.drawable.pic_user);
            }
            if (baseQueryLayout != null) {
                baseQueryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the message center dot only for a positive count; zero or a negative count hides it.
     * It does nothing before the view is created.
     */
    public void setMsgBadge(int count) {
        if (rootView == null) {
            return;
        }
        if (msgCenterBadgeImage != null) {
            if (count > 0) {
                msgCenterBadgeImage.setVisibility(View.VISIBLE);
            } else {
                msgCenterBadgeImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh bottom-up dialog on each call, full width and anchored to the bottom of the
     * screen.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(getActivity(), R.style.bottomup_dialog);
        // A tap outside the dialog closes it, and a tap on its background layout closes it too,
        // through the handler below.
        shareDialog.setCanceledOnTouchOutside(true);
        Window win = shareDialog.getWindow();

        // A new LayoutParams replaces the window's attributes outright: width fills the screen and
        // height wraps the share layout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        shareDialog.setContentView(R.layout.view_bottomup_dialog_share_now);
        // Checking isShowing avoids dismissing a dialog that is already gone.
        shareDialog.findViewById(R.id.layoutBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });
        shareDialog.show();
    }

}
