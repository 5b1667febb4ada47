/*
 * Guides the user toward setting a gesture password before moving on to the insurance guide. After
 * onCreate binds the layout, a dialog that cannot be dismissed is shown a moment later. Confirming
 * starts GestureSetupActivity for a result; skipping goes straight to the insurance check. The
 * same check also runs when the setup screen returns OK or canceled. It opens
 * InsuranceGuideActivity and finishes this screen once personal insurance info is stored locally,
 * fetching it first if absent, and a failed fetch shows the error with a retry.
 */
package com.neusoft.gopaync.gesturelock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.insurance.InsuranceGuideActivity;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 手势密码引导界面 主要引导用户设置手势密码
 */
public class GestureGuideActivity extends SiActivity{
    //    背景界面用于屏蔽事件
    private RelativeLayout bgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initEvent needs bgLayout from
        // initView, so these three calls keep this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_guide);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        bgLayout = (RelativeLayout)findViewById(R.id.layoutBg);
    }

    @Override
    protected void initData() {
        // The Handler posts to the calling thread's message loop, so the dialog is shown 100 ms
        // later instead of while onCreate is still running.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideDialog();
            }
        }, 100);

    }

    @Override
    protected void initEvent() {
        // The empty listener makes the background clickable, so it consumes taps and they do not
        // reach views beneath it.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * show gesture guide dialog
     */
    private void showGuideDialog(){
        new MaterialDialog.Builder(this)
                .title(R.string.activity_gesture_guide_title)
                .content(R.string.activity_gesture_guide_content)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(GestureGuideActivity.this, GestureSetupActivity.class);
                        // gestureFlg 0 is passed to the setup screen, and request code 12 ties its
                        // result back to onActivityResult.
                        intent.putExtra("gestureFlg",0);
                        startActivityForResult(intent,12);
                    }
                })
                .negativeText(R.string.action_skip)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        checkInsuranceAndProceed();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 12 is handled. Both RESULT_OK and RESULT_CANCELED lead to the insurance
        // check; any other result code leaves this screen as it is.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                checkInsuranceAndProceed();
            } else if (resultCode == RESULT_CANCELED) {
                checkInsuranceAndProceed();
            }
        }
    }

    /**
     * check whether personal insurance info exist and proceed to respective page
     */
    private void checkInsuranceAndProceed(){
        // Locally stored insurance info opens the guide at once. Otherwise InsuranceFetcher loads
        // it, and its callbacks continue from there.
        if(InsuranceStore.getSelf(this) != null) {
            if(InsuranceStore.getSelf(this) != null) {
                openInsuranceGuide();
            }
        }else{
            new InsuranceFetcher(this){

                @Override
                protected void onInsuranceLoaded(PersonInfoEntity result) {
                    // The store is read again after loading rather than using result. If it is
                    // still empty, nothing happens and this screen stays open.
                    if(InsuranceStore.getSelf(GestureGuideActivity.this) != null) {
                        openInsuranceGuide();
                    }
                }

                // On load failure the error is shown; confirming tries the insurance check again, Back leaves.
                @Override
                protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable e) {
                    // A null errorMsg becomes empty content, and touching outside does not close
                    // this dialog. Each retry goes through checkInsuranceAndProceed, which builds
                    // a new fetcher.
                    new MaterialDialog.Builder(GestureGuideActivity.this)
                            .content(errorMsg != null ? errorMsg : "")
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    checkInsuranceAndProceed();
                                }
                            })
                            .canceledOnTouchOutside(false)
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .show();
                }
            }.getData();
        }
    }

    /**
     * open insurance guide activity
     */
    private void openInsuranceGuide(){
        Intent intent = new Intent();
        intent.setClass(this, InsuranceGuideActivity.class);
        // NEW_TASK is added before starting, and this activity then finishes, so Back does not
        // return to the guide.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

//    静态方法，在能够获得context的地方调用
    public static void startGuide(Context context){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, GestureGuideActivity.class);
        context.startActivity(intent);
    }
}
