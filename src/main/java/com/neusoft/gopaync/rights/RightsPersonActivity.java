/*
 * Lets the user pick an insured person and open one of three rights screens for that person. On
 * creation it shows a loading dialog and fetches the current person after a 500 ms delay. If no
 * person comes back, it opens the add-person screen with request code 2. If the person is not
 * authorized, it shows a popup whose OK button runs an e-card check and then opens the
 * authorization screen with request code 333. Below Lollipop, the management screen is started
 * without a result; this activity instead listens on the bus for RequestResult events, and
 * onAgentEvent handles them by the same request-code rules as onActivityResult. The shared field
 * selectedPerson holds the latest loaded or returned person and is what the three rights screens
 * receive.
 */
package com.neusoft.gopaync.rights;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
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

public class RightsPersonActivity extends SiActivity {

    private RelativeLayout layoutMain;
    private RelativeLayout layoutPerson;
    private TextView textViewPerson;
    /**
     * Stays null until a person is loaded or returned. It is passed as-is to the rights screens,
     * so a tap before loading finishes, or after the fetcher found no person, hands them null.
     */
    private PersonInfoEntity selectedPerson = null;
    private RelativeLayout layoutRight1;
    private RelativeLayout layoutRight2;
    private RelativeLayout layoutRight3;

    private LoadingDialog2 progressDialog;
    private InsuranceFetcher personLoader;

    // 授权popup
    private RelativeLayout authPopupView;
    /**
     * Built lazily on the first showAuthPopup call and reused afterwards; only the message text
     * and OK listener change between shows.
     */
    private PopupWindow authPopup;
    /**
     * Holds the window attributes captured when the popup is shown, so the dismiss listener can
     * restore the alpha dimmed there.
     */
    private WindowManager.LayoutParams windowParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_rights_person);

        // Bus registration happens only below Lollipop, matching the unregister in onDestroy and
        // the bus-based result path used for request code 1.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            BusHolder.getInstance().register(this);
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 全体
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        // 被选择保险人
        layoutPerson = (RelativeLayout) findViewById(R.id.layoutPerson);

        // 被选择保险人
        textViewPerson = (TextView) findViewById(R.id.textViewPerson);

        // 在职权益提示
        layoutRight1 = (RelativeLayout)findViewById(R.id.layoutRight1);

        // 退休权益提示
        layoutRight2 = (RelativeLayout)findViewById(R.id.layoutRight2);

        // 用药消费权益提示
        layoutRight3 = (RelativeLayout)findViewById(R.id.layoutRight3);

        // 加载提示框
        progressDialog = LoadingDialog2.createProgrssDialog(this);

        // 授权提示popup
        authPopupView = (RelativeLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {

        // 标题栏
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //历史记录
                Intent intent = new Intent();
                intent.setClass(RightsPersonActivity.this, RightsHistoryActivity.class);
                startActivity(intent);

            }
        }, getResources().getString(R.string.activity_rights_history_title2), getResources().getString(R.string.activity_rights_person_title));

        // 获取用户数据
        personLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfo) {

                // 获取完毕
                if (progressDialog != null && progressDialog.isShow()){
                    progressDialog.hideLoading();
                }

                // A null person means the fetcher found none, which leads to the add-person flow
                // in the else branch.
                if(personInfo!= null){
                    if(textViewPerson!=null){
                        textViewPerson.setText(personInfo.getName());
                    }
                    selectedPerson = personInfo;

                    // 是否授权
                    if(!personInfo.isAuth()) {    // 未授权
                        // The popup is posted to run 200 ms later on a main-thread Handler rather
                        // than shown directly inside the load callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                            }
                        }, 200);

                        return;
                    }
                }else{
                    // The add screen uses request code 2; cancelling it finishes this activity
                    // through the case 2 branch of the result handling.
                    selectedPerson = null;
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(RightsPersonActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String message, Throwable e) {
                // 获取完毕
                if (progressDialog != null && progressDialog.isShow()){
                    progressDialog.hideLoading();
                }
            }
        };

        // The dialog is shown before the delayed fetch, and both onInsuranceLoaded and
        // onLoadFailed hide it, so every fetch outcome clears it.
        if (progressDialog != null && !progressDialog.isShow()){
            progressDialog.showLoading(null);
        }

        // 延后500ms获取数据
        new Handler().postDelayed(new Runnable() {
            public void run() {
                personLoader.getData();
            }
        }, 500);
    }

    @Override
    protected void initEvent() {
        // 被选择保险人
        layoutPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入保险管理
                Intent intent = new Intent();
                intent.setClass(RightsPersonActivity.this, InsuranceManagementActivity.class);
                // Below Lollipop the code passes the request code as the "REQUEST_CODE" extra and
                // uses startActivity, so the choice comes back as a RequestResult bus event
                // instead of through onActivityResult.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                }else {
                    startActivityForResult(intent, 1);
                }
            }
        });

        layoutRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // All three rights screens read the person under the key "PersonInfoEntity",
                // whatever selectedPerson currently holds.
                intent.putExtra("PersonInfoEntity", selectedPerson);
                intent.setClass(RightsPersonActivity.this, RightsOnJobActivity.class);
                startActivity(intent);
            }
        });

        layoutRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("PersonInfoEntity", selectedPerson);
                intent.setClass(RightsPersonActivity.this, RightsRetireActivity.class);
                startActivity(intent);
            }
        });

        layoutRight3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("PersonInfoEntity", selectedPerson);
                intent.setClass(RightsPersonActivity.this, RightsConsumeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the management selection, read under "PersonInfoEntity". Codes 2 (add person)
        // and 333 (authorization) read "personInfoEntity" with a lowercase p, and the key must
        // match exactly.
        switch (requestCode) {
            case 1:
                // Any result other than RESULT_OK for code 1 leaves the previous selection
                // untouched.
                if (resultCode == RESULT_OK) {
                    // getName is called on this extra without a null check, so a RESULT_OK result
                    // must carry the person.
                    PersonInfoEntity person = (PersonInfoEntity) data
                            .getSerializableExtra("PersonInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(person.getName());
                    }
                    selectedPerson = person;

                    // 是否授权
                    if(!person.isAuth()) {    // 未授权
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), person.getName()), person);
                    }

                }
                break;
            case 2:
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity person = (PersonInfoEntity) data
                            .getSerializableExtra("personInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(person.getName());
                    }
                    selectedPerson = person;

                    // 是否授权
                    if(!person.isAuth()) {    // 未授权
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), person.getName()), person);
                    }
                }else if(resultCode == RESULT_CANCELED){
                    finish();
                }
                break;
        }
    }

    // 5.0之前消息处理
    @Subscribe
    public void onAgentEvent(RequestResult requestResult) {
        int requestCode = requestResult.getRequestCode();
        int resultCode = requestResult.getResultCode();
        Intent data = requestResult.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity person = (PersonInfoEntity) data
                            .getSerializableExtra("PersonInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(person.getName());
                    }
                    selectedPerson = person;

                    // 是否授权
                    if(!person.isAuth()) {    // 未授权
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), person.getName()), person);
                    }

                }
                break;
            case 2:
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity person = (PersonInfoEntity) data
                            .getSerializableExtra("personInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(person.getName());
                    }
                    selectedPerson = person;

                    // 是否授权
                    if(!person.isAuth()) {    // 未授权
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), person.getName()), person);
                    }
                }else if(resultCode == RESULT_CANCELED){
                    finish();
                }
                break;
        }
    }

    /**
     * 授权操作
     */
    private void showAuthPopup(String message, final PersonInfoEntity personInfo) {

        // Runs one-time setup. The width is four fifths of the visible frame's right edge: a right
        // edge of 1080 gives 1080 * 4 / 5 = 864.
        if (authPopup == null) {
            authPopup = new PopupWindow(authPopupView);
            authPopup.setWidth(getWindowWidth() * 4 / 5);
            authPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            // ColorDrawable(0) is a fully transparent background.
            authPopup.setBackgroundDrawable(new ColorDrawable(0));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            // Consuming ACTION_OUTSIDE means a touch outside the popup does not dismiss it.
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

                @Override
                public void onDismiss() {
                    // Undoes the 0.3 dimming applied when the popup was shown, whichever way it
                    // was dismissed.
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });
        }

        // 每次显示时更新提示内容与对应的保险人
        TextView view = (TextView) authPopupView.findViewById(R.id.textViewNote);
        view.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.setText(message);

        // The listener is replaced on every show, so it always captures the personInfo passed to
        // this call rather than the one from the first show.
        authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is dismissed before the check starts, which restores the window alpha.
                authPopup.dismiss();

                // Only when the e-card check passes is the authorization screen opened. Its result
                // comes back under code 333 and, on OK, repeats the name update and authorization
                // test.
                EcardCheckTask task = new EcardCheckTask(RightsPersonActivity.this, personInfo){
                    @Override
                    protected void onCheckPassed() {
                        Intent intent = new Intent();
                        intent.setClass(RightsPersonActivity.this, InsuranceAuthInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfo);
                        bundle.putBoolean("directSelect", false);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 333);
                    }
                };
                task.startCheck();


            }
        });

        // If the popup is already showing, this call only swaps the text and listener, without
        // dimming again or showing a second time.
        if (authPopup != null && !authPopup.isShowing()) {
            // The attributes are captured each time the popup is shown, so the later restore
            // writes back the same object that was dimmed.
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 获取窗口可见区域宽度
     * @return 可见区域右边界
     */
    private int getWindowWidth() {
        // Reads the decor view's visible display frame and returns its right edge. That equals the
        // visible width only when the frame starts at x = 0.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.right;
    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same version test used at registration, so the bus never gets an
        // unregister without a matching register.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
