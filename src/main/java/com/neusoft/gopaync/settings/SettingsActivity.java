/*
 * Settings screen with rows for clearing the image cache, checking for an update and opening the
 * about page, plus a logout button. onCreate runs initView, initData and initEvent in that order,
 * so the views exist before the title and listeners are set. Clearing the cache and logging out
 * each ask for confirmation first, while the update check and the about page start at once. The
 * logout button's visibility is refreshed in onResume, so it reflects a login or logout made on
 * another screen.
 */
package com.neusoft.gopaync.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.aboutus.AboutUsActivity;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.update.manager.UpdateManager;
import com.neusoft.gopaync.base.util.ImageCacheUtil;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;

public class SettingsActivity extends SiActivity {
    private RelativeLayout clearCacheLayout, versionUpdateLayout, aboutUsLayout;
    private Button logoutButton;
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        clearCacheLayout = (RelativeLayout)findViewById(R.id.layoutClearPicCache);
        versionUpdateLayout = (RelativeLayout)findViewById(R.id.layoutVersionUpdate);
        aboutUsLayout = (RelativeLayout)findViewById(R.id.layoutAboutUs);

        logoutButton = (Button)findViewById(R.id.buttonLogout);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action-bar back arrow simply finishes this screen.
                finish();
            }
        },  getResources().getString(R.string.settings_title));
    }

    @Override
    protected void initEvent() {
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });

        versionUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UpdateManager is created on each tap, and checkUpdate is started from
                // here.
                UpdateManager manager = new UpdateManager(SettingsActivity.this);
                manager.checkUpdate();
            }
        });

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume rather than once in onCreate, so returning from a login or
        // logout elsewhere updates the button. GONE is used so the hidden button takes no space.
        if (LoginModel.hasLogin()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    private void showClearCacheDialog() {
        // cancelable(false) means only the two buttons close this dialog, not the back key or a
        // tap outside it.
        new MaterialDialog.Builder(this)
                .title(R.string.settings_chear_pic_cache)
                .content(R.string.settings_clear_content)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cleanup runs only after the user confirms; the success toast follows the
                        // call, then the dialog closes.
                        ImageCacheUtil.cleanImageCache(SettingsActivity.this);
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.settings_clear_success), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    private void showLogoutDialog() {
        // Same non-cancelable confirm and cancel layout as the cache dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.activity_login_logout)
                .content(R.string.activity_login_logout_msg)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming clears the stored login and finishes the activity. Unlike
                        // showSavedAndLogout on the server screen, no logout broadcast is sent and
                        // the "pref_jpush_id" preference is not cleared.
                        LoginModel.Instance(SettingsActivity.this).clearLoginInfo();
                        finish();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling only closes the dialog; the login stays as it was.
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

}
