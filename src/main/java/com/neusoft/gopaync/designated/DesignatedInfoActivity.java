/*
 * Shows a person's designated medical institution and lets them apply to set or change it. On
 * start, InsuranceFetcher loads the insurance person; if that person is authenticated,
 * MzPubApi.getInfo fetches the apply record, and showApplyInfo renders it and decides whether the
 * row can be edited. Picking an institution in DesignatedOrgActivity fills the hospital field, and
 * the save button validates, confirms and sends it with MzPubApi.apply. Results from other screens
 * come back through onActivityResult, or on API levels below 21 through the Otto bus into
 * onAgentEvent, using the same request codes (1, 2, 3, 333). The fields personInfo, applyInfo and
 * hospital are the state these paths share.
 */
package com.neusoft.gopaync.designated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.designated.api.MzPubApi;
import com.neusoft.gopaync.designated.data.ComMzPubHosEntity;
import com.neusoft.gopaync.designated.data.MzPubApplyInfo;
import com.neusoft.gopaync.designated.data.MzPubApplyInfoDto;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

/**
 * 指定医疗机构信息及申请
 */
public class DesignatedInfoActivity extends SiActivity {

    private LinearLayout mainLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView typeText;
    private RelativeLayout designatedLayout;
    private TextView designatedText;
    private TextView changeText;
    private ImageView changeImage;
    private Button saveButton;

    private InsuranceFetcher personInfoLoader;

    private LoadingDialog2 loadingDialog;

    private View.OnClickListener designatedClickListener;

    /**
     * The loaded insurance person; it stays null until the fetcher or a returned result sets it,
     * and the title and designated row clicks both check it first.
     */
    private PersonInfoEntity personInfo;

    /**
     * The last apply record from getInfo; its person type picks the confirm text and its saved
     * hospital number is what validateApply compares against.
     */
    private MzPubApplyInfoDto applyInfo;

    /**
     * The institution picked in DesignatedOrgActivity (request 3); it stays null until something
     * is picked, and submitApply sends its number.
     */
    private ComMzPubHosEntity hospital;

    private PopupWindow authPopup;
    private RelativeLayout popupView;
    /**
     * Window attributes captured when the auth popup is shown, so the dismiss listener can restore
     * full opacity on the same object.
     */
    private WindowManager.LayoutParams windowParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designated_info);
        if (Build.VERSION.SDK_INT < 21) {
            // 低版本通过事件总线回传结果
            BusHolder.getInstance().register(this);
        }
        // Order matters: initData builds personInfoLoader from views found in initView, and
        // initEvent ends by calling personInfoLoader.getData(), so swapping these calls would hit
        // null fields.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        titleLayout = (RelativeLayout) findViewById(R.id.layoutTitle);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        typeText = (TextView) findViewById(R.id.textViewType);
        designatedLayout = (RelativeLayout) findViewById(R.id.layoutDesignated);
        designatedText = (TextView) findViewById(R.id.textViewDesignated);
        changeText = (TextView) findViewById(R.id.textViewChange);
        changeImage = (ImageView) findViewById(R.id.imageViewChange);
        saveButton = (Button) findViewById(R.id.buttonSave);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused as the content of the single auth PopupWindow,
        // so later calls rewrite its text and button listener instead of inflating again.
        popupView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup,
                null);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_designated_info_title));

        // The fetcher's callbacks run once the person request finishes; each path hides the
        // loading dialog first so it never stays on screen after a result.
        personInfoLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity info) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A person that is present but not authenticated gets the auth popup and no apply
                // info; an authenticated person goes straight to loadApplyInfo.
                if (info != null) {
                    personInfo = info;
                    showPersonName();
                    // 如果未认证，弹出认证提示框并且不再执行数据刷新
                    if (!info.isAuth()) {
                        Handler handler = new Handler();
                        // The popup is posted to run 200 ms later through a Handler rather than
                        // shown inside the callback.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                showAuthPopup(
                                        MessageFormat.format(
                                                getString(R.string.insurance_addmod_auth_req),
                                                info.getName()), info);
                            }
                        }, 200);
                    } else {
                        loadApplyInfo();
                    }
                } else {
                    // 如果是空跳转到新增保险信息页面
                    Intent intent = new Intent();
                    // No person on record opens the add-insurance screen with request code 2; a
                    // cancel there comes back to onActivityResult, which closes this screen.
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(DesignatedInfoActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, final int errorCode,
                    final String message, final Throwable error) {
                // A failed load only hides the loading dialog, so the title and rows keep whatever
                // they showed before.
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };
    }

    @Override
    protected void initEvent() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a person is loaded. Below API 21 the request code travels as an
                // extra and the answer arrives later as a bus event in onAgentEvent.
                if (personInfo != null) {
                    // 跳转到保险管理
                    Intent intent = new Intent();
                    intent.setClass(DesignatedInfoActivity.this, InsuranceManagementActivity.class);
                    if (Build.VERSION.SDK_INT < 21) {
                        // 低版本通过事件总线回传结果
                        intent.putExtra("REQUEST_CODE", 1);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        // Attached to and detached from the designated row by showApplyInfo. It retries the person
        // fetch when no person is loaded, asks for authentication when needed, and otherwise opens
        // the institution picker with the person type and request code 3.
        designatedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo == null) {
                    personInfoLoader.getData();
                } else {
                    if (!personInfo.isAuth()) {
                        showAuthPopup(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        personInfo.getName()), personInfo);
                    } else {
                        Intent intent = new Intent(DesignatedInfoActivity.this,
                                DesignatedOrgActivity.class);
                        intent.putExtra("personType", applyInfo.getMzPubApplyInfo().getPersontype());
                        startActivityForResult(intent, 3);
                    }
                }
            }
        };

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm text by person type: the citizen type always gets confirm1; the worker
                // type gets confirm2 when a hospital number and name are already saved, otherwise
                // confirm1; any other type shows no dialog, so nothing is submitted.
                if (validateApply()) {
                    if (applyInfo != null) {
                        // 判断是否确认信息为参保市民
                        if (applyInfo.getMzPubApplyInfo().getPersontype().equals(
                                DesignatedInfoActivity.this.getString(
                                        R.string.activity_designated_info_type_citizen))) {
                            showConfirmDialog(getString(R.string.activity_designated_info_confirm1));
                        } else if (applyInfo.getMzPubApplyInfo().getPersontype().equals(
                                DesignatedInfoActivity.this.getString(
                                        R.string.activity_designated_info_type_worker))) {
                            //判断指定医疗机构是否有值
                            if (StringUtils2.isNotEmpty(
                                    applyInfo.getMzPubApplyInfo().getHosnum()) && StringUtils2
                                    .isNotEmpty(applyInfo.getMzPubApplyInfo().getHosname())) {
                                showConfirmDialog(
                                        getString(R.string.activity_designated_info_confirm2));
                            } else {
                                showConfirmDialog(
                                        getString(R.string.activity_designated_info_confirm1));
                            }
                        }
                    }
                }
            }
        });

        // Starts the first person load; the rest of the screen fills in from the fetcher's
        // callbacks.
        personInfoLoader.getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PersonInfoEntity infoEntity = null;
        // Request codes: 1 is insurance management, 2 is adding insurance info, 3 is the
        // institution picker, and 333 is the auth info screen opened from the popup.
        switch (requestCode) {
            case 333:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Codes 2 and 333 read the extra "personInfoEntity" while code 1 reads
                    // "PersonInfoEntity"; the key's case must match what each screen puts in.
                    infoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = infoEntity;
                    showPersonName();
                    if (!infoEntity.isAuth()) {
                        showAuthPopup(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        infoEntity.getName()), infoEntity);
                    } else {
                        loadApplyInfo();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the add or auth screen closes this activity, because without a
                    // person or authentication nothing here can be loaded.
                    finish();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    infoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    personInfo = infoEntity;
                    showPersonName();
                    loadApplyInfo();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    ComMzPubHosEntity hosEntity = (ComMzPubHosEntity) data.getSerializableExtra(
                            "ComMzPubHosEntity");
                    hospital = hosEntity;
                    // Only the local choice changes here; nothing is sent until the save button
                    // passes validation and the confirm dialog.
                    designatedText.setText(hospital.getHosName());
                }
                break;
            default:
                break;
        }
    }

    private void loadApplyInfo() {
        CookieStore cs = new CookieStore(this);
        // Each call builds a new MzPubApi with the stored cookies on the base URL from
        // HttpUrlStore; a null API shows the list_empty toast and makes no request.
        MzPubApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),
                MzPubApi.class).setCookie(cs).create();
        if (null == api) {
            showToast(getResources().getString(R.string.list_empty));
            return;
        }
        // The isShow check stops a second show when a caller such as submitApply's success path
        // already has the dialog up.
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        api.getInfo(personInfo.getId(), new ApiCallback<MzPubApplyInfoDto>(this,
                new TypeReference<MzPubApplyInfoDto>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                    MzPubApplyInfoDto mzPubApplyInfoDto) {
                // Rendering happens before the dialog is hidden; on failure the toast replaces any
                // rendering, so the screen keeps its previous content.
                showApplyInfo(mzPubApplyInfoDto);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode,
                    String message, Throwable error) {
                showToast(getResources().getString(R.string.list_empty));
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });

    }

    private void showPersonName() {
        if (null != personInfo) {
            titleText.setText(personInfo.getName());
        }
    }

    private void showApplyInfo(MzPubApplyInfoDto applyInfoDto) {
        // The record is stored even when its inner MzPubApplyInfo is null; in that case the views
        // are left as they were.
        applyInfo = applyInfoDto;
        MzPubApplyInfo mzPubApplyInfo = applyInfoDto.getMzPubApplyInfo();
        if (null != mzPubApplyInfo) {
            if (mzPubApplyInfo.getPersontype() != null) {
                typeText.setVisibility(View.VISIBLE);
                typeText.setText("[" + mzPubApplyInfo.getPersontype() + "]");
            } else {
                typeText.setVisibility(View.GONE);
            }

            // A saved hospital needs both number and name. When one is saved, only a worker-type
            // record with isEnable true keeps the row clickable with the change label and save
            // button; every other record hides them and removes the row's listener, making it
            // read-only.
            if (StringUtils2.isNotEmpty(mzPubApplyInfo.getHosnum())
                    && StringUtils2.isNotEmpty(mzPubApplyInfo.getHosname())) {
                designatedText.setText(mzPubApplyInfo.getHosname());
                if (mzPubApplyInfo.getPersontype()
                        .equals(getString(R.string.activity_designated_info_type_worker))
                        && applyInfoDto.isEnable()) {
                    changeText.setVisibility(View.VISIBLE);
                    changeImage.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    designatedLayout.setOnClickListener(designatedClickListener);
                } else {
                    changeText.setVisibility(View.GONE);
                    changeImage.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    designatedLayout.setOnClickListener(null);
                }
            } else {
                // With no saved hospital the row is cleared and offered for a first choice: arrow
                // image shown, change label hidden, save button and click listener on.
                designatedText.setText("");
                changeText.setVisibility(View.GONE);
                changeImage.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                designatedLayout.setOnClickListener(designatedClickListener);
            }
        }
    }

    private void submitApply() {
        CookieStore cs = new CookieStore(this);
        MzPubApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),
                MzPubApi.class).setCookie(cs).create();
        if (null == api) {
            return;
        }
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Sends the person id and the picked hospital number; validateApply has already made sure
        // hospital is non-null and differs from the saved number.
        api.apply(personInfo.getId(), hospital.getHosNum(),
                new ApiCallback<String>(this, new TypeReference<String>() {
                }) {
                    @Override
                    public void onSuccess(final int statusCode, List<Header> headers,
                            final String message) {
                        // Only an exact "OK" body counts as saved and triggers the toast and a
                        // reload; any other success body just hides the loading dialog with no
                        // message.
                        if ("OK".equals(message)) {
                            showToast(getResources().getString(R.string.save_success));
                            loadApplyInfo();
                        }
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, List<Header> headers,
                            final int errorCode,
                            final String message, final Throwable error) {
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The server's failure message is shown in a modal dialog that only the
                        // confirm button closes.
                        showErrorDialog(message);
                    }
                });
    }

    /**
     * Blocks two cases: an empty hospital text (whitespace counts as empty), and keeping the
     * hospital already saved: nothing picked (hospital is null) or the same number picked.
     */
    private boolean validateApply() {
        if (null != designatedText) {
            if (designatedText.getText().toString().trim().isEmpty()) {
                Toast.makeText(this,
                        getResources().getString(R.string.activity_designated_info_err_empty),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (applyInfo != null) {
            // Example: with saved hosnum "1001", picking an institution whose number is also
            // "1001" shows the no-change toast and returns false.
            if (null == hospital || hospital.getHosNum()
                    .equals(applyInfo.getMzPubApplyInfo().getHosnum())) {
                Toast.makeText(this,
                        getResources().getString(R.string.activity_designated_info_err_nochange),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void showConfirmDialog(String content) {
        // The dialog cannot be cancelled by back or an outside tap; only the confirm button goes
        // on to submitApply.
        new MaterialDialog.Builder(this).title(R.string.prompt_alert)
                .content(content).positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        submitApply();
                        dialog.dismiss();
                    }
                }).negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false).show();
    }

    private void showErrorDialog(String content) {
        new MaterialDialog.Builder(this).title(R.string.prompt_alert)
                .content(content).positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false).show();
    }

    /**
     * The popup is built only on the first call; its text and the info used by the okay button
     * are set on every call.
     */
    private void showAuthPopup(String contentStr, final PersonInfoEntity info) {
        if (authPopup == null) {
            authPopup = new PopupWindow(popupView);
            // Example: a visible frame whose right edge is 1080 px gives a popup 1080 * 4 / 5 =
            // 864 px wide.
            authPopup.setWidth(getDisplayWidth() * 4 / 5);
            authPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
            // background shows around the content.
            authPopup.setBackgroundDrawable(new ColorDrawable(0));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            // Returning true for ACTION_OUTSIDE consumes taps outside the popup, so the user has
            // to press the okay button to leave it.
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.3 dimming applied when the popup was shown, using the
                    // attributes captured at that time.
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });
        }
        if (authPopup != null) {
            TextView contentText = (TextView) popupView.findViewById(R.id.textViewNote);
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentText.setText(contentStr);
            // The listener is replaced on every call so the button acts on the info passed this
            // time, not the one from the first call.
            popupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authPopup.dismiss();
                    // 校验通过后跳转到认证信息页面
                    EcardCheckTask task = new EcardCheckTask(DesignatedInfoActivity.this, info) {
                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(DesignatedInfoActivity.this,
                                    InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", info);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 333);
                        }
                    };
                    task.startCheck();
                }
            });
        }
        // Dims the activity window to 0.3 alpha behind the popup and centers the popup over
        // mainLayout; when it is already showing, only its text and listener are updated.
        if (authPopup != null && !authPopup.isShowing()) {
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    private int getDisplayWidth() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Uses the right edge of the visible display frame as the width.
        return rect.right;
    }

    @Override
    protected void onDestroy() {
        // Must match the registration condition in onCreate so the bus never keeps a reference to
        // a destroyed activity or unregisters one it never registered.
        if (Build.VERSION.SDK_INT < 21) {
            // 低版本通过事件总线回传结果
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onAgentEvent(RequestResult requestResult) {
        int requestCode = requestResult.getRequestCode();
        int resultCode = requestResult.getResultCode();
        Intent data = requestResult.getData();
        PersonInfoEntity infoEntity = null;
        switch (requestCode) {
            case 333:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // As in onActivityResult, codes 2 and 333 use the lower-case key while code 1
                    // below uses "PersonInfoEntity".
                    infoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = infoEntity;
                    showPersonName();
                    if (!infoEntity.isAuth()) {
                        showAuthPopup(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        infoEntity.getName()), infoEntity);
                    } else {
                        loadApplyInfo();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    infoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    personInfo = infoEntity;
                    showPersonName();
                    loadApplyInfo();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    ComMzPubHosEntity hosEntity = (ComMzPubHosEntity) data.getSerializableExtra(
                            "ComMzPubHosEntity");
                    hospital = hosEntity;
                    designatedText.setText(hospital.getHosName());
                }
                break;
            default:
                break;
        }
    }
}
