/*
 * Shows the signed-in member's profile and lets the user edit it: a masked ID number, nickname,
 * sex, birth date, email and avatar, plus links to enterprise linking and password change.
 * onCreate asks for camera and storage permission, then runs initView, initData and initEvent in
 * that order. Each onResume fetches the profile through MemberService and stores it in memberInfo,
 * which every row click handler requires to be non-null. Sex and birth date are edited in bottom
 * dialogs that are built once and share dialogClickListener, and each change is saved one field at
 * a time by saveUserField. The avatar goes from camera (request 0) or gallery (request 1) to
 * ClipPhotoActivity (request 2), whose result onActivityResult decodes and shows.
 */
package com.neusoft.gopaync.account;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.ComMemberInfo;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.base.util.BitmapUtils;
import com.neusoft.gopaync.base.util.DeviceUtils;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.enterprise.EntListActivity;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.function.provider.MyFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * 账户信息
 */
public class AccountManagementActivity extends SiActivity {

    /**
     * initEvent hides this row unconditionally, but its click handler is still attached.
     */
    private RelativeLayout entAuthLayout; //认证页（关联企业）跳转布局界面
    /**
     * initData hides this row together with the ID row when the masked ID number comes back empty.
     */
    private RelativeLayout modPwdLayout;  //登录密码跳转布局界面

    private RelativeLayout photoLayout;   //头像布局界面
    private CircleImageView photoView;
    private ImageView arrowPhoto;

    private RelativeLayout idNoLayout;     //证件号码布局界面
    private TextView idNoText;
    private ImageView arrowIdNo;

    private RelativeLayout nicknameLayout; //昵称布局界面
    private TextView nicknameText;
    private ImageView arrowNickname;

    private RelativeLayout sexLayout;      //性别布局界面
    private TextView sexText;
    private ImageView arrowSex;

    private RelativeLayout birthLayout;    //出生日期布局界面
    private TextView birthText;
    private ImageView arrowBirth;

    private RelativeLayout emailLayout;    //邮箱布局界面
    private TextView emailText;
    private ImageView arrowEmail;

    /**
     * Each dialog is built on its first show and reused afterwards; dismissDialogs closes only the
     * birth and sex dialogs, while the photo dialog is closed by its own menu listener.
     */
    private Dialog photoDialog;       // 懒加载
    private Dialog birthDialog;       // 懒加载
    private Dialog sexDialog;         // 懒加载
    /**
     * Shared by the birth and sex dialog controls. showSexDialog and showBirthDialog read this
     * field when they first build their dialog, so initEvent must assign it before either dialog
     * is opened.
     */
    private View.OnClickListener dialogClickListener;
    private View.OnClickListener photoMenuClickListener;

    private BitmapUtils imageUtils;
    /**
     * Set just before the camera is launched on API 24+, then read in onActivityResult request 0
     * to find the captured picture, because that path does not use the returned intent.
     */
    private String photoPath;
    /**
     * Used both to display the birthday and to build the value sent to the server, e.g. a date of
     * 3 May 1990 becomes "1990-05-03".
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RequestQueue requestQueue; // 请求队列
    private ImageLoader imageLoader;

    /**
     * Stays null until the first loadUserInfo success, and is replaced by the server's copy after
     * every successful field update.
     */
    private ComMemberInfo memberInfo;   //会员基本资料


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_management);

        //适配Android6.0运行时权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Requests camera and external-storage write together. Code 1 belongs to the
            // permission callback and is separate from onActivityResult's gallery code 1.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // initView must run first, because initData and initEvent dereference the views it looks
        // up.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        entAuthLayout = (RelativeLayout) findViewById(R.id.layoutEntAuth);
        modPwdLayout = (RelativeLayout)  findViewById(R.id.layoutModPwd);

        photoLayout = (RelativeLayout) this.findViewById(R.id.layoutPhoto);
        arrowPhoto = (ImageView) findViewById(R.id.imageViewArrowPhoto);
        photoView = (CircleImageView) this.findViewById(R.id.imageViewPhoto);

        idNoLayout = (RelativeLayout) findViewById(R.id.layoutIdNo);
        idNoText = (TextView) findViewById(R.id.textViewValueIdNo);
        arrowIdNo = (ImageView) findViewById(R.id.imageViewArrowIdNo);

        nicknameLayout = (RelativeLayout) findViewById(R.id.layoutNickname);
        nicknameText = (TextView) findViewById(R.id.textViewValueNickname);
        arrowNickname = (ImageView) findViewById(R.id.imageViewArrowNickname);

        sexLayout = (RelativeLayout) findViewById(R.id.layoutSex);
        sexText = (TextView) findViewById(R.id.textViewValueSex);
        arrowSex = (ImageView) findViewById(R.id.imageViewArrowSex);

        birthLayout = (RelativeLayout) findViewById(R.id.layoutBirth);
        birthText = (TextView) findViewById(R.id.textViewValueBirth);
        arrowBirth = (ImageView) findViewById(R.id.imageViewArrowBirth);

        emailLayout = (RelativeLayout) findViewById(R.id.layoutEmail);
        emailText = (TextView) findViewById(R.id.textViewValueEmail);
        arrowEmail = (ImageView) findViewById(R.id.imageViewArrowEmail);

        imageUtils = new BitmapUtils();
        // loadUserInfo uses this queue and the ImageLoader below to download the avatar into
        // photoView.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageCache());
        photoView.setBorderWidth(0);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.accinfo_acc_management));

        // An account with no ID number yields empty masked text, which hides both the ID row and
        // the password row.
        idNoText.setText(IdCardUtils.getMaskedIdNo(LoginModel.getLoginAccount()));
        if (idNoText.getText().length() == 0) {
            idNoLayout.setVisibility(View.GONE);
            modPwdLayout.setVisibility(View.GONE);
        }
        // The ID number is display-only; no listener is attached to its row.
        idNoText.setEnabled(false);
        idNoText.setClickable(false);
    }

    @Override
    protected void initEvent() {
        entAuthLayout.setVisibility(View.GONE);
        entAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                LoginManager.run(AccountManagementActivity.this, new LoginCallback() {
                    @Override
                    public void execute() {
                        //跳转至认证页（关联企业）
                        Intent intent = new Intent();
                        intent.setClass(AccountManagementActivity.this, EntListActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
        modPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // A password change needs a bound phone number. Without one, the user is told to
                // set a phone first and nothing opens.
                if (StringUtils2.isEmpty(LoginModel.getLoginPhone())) {
                    Toast.makeText(AccountManagementActivity.this, getString(R.string.accinfo_change_phone_first), Toast.LENGTH_LONG).show();
                    return;
                }
                LoginManager.run(AccountManagementActivity.this, new LoginCallback() {
                    @Override
                    public void execute() {
                        //跳转至登录密码修改页
                        Intent intent = new Intent();
                        intent.setClass(AccountManagementActivity.this, ModPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        // Handles the photo menu: Cancel closes the menu, Select opens the gallery with request 1,
        // and Take opens the camera with request 0.
        photoMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonMenuCancel:
                        photoDialog.dismiss();
                        break;
                    case R.id.buttonMenuSelect:
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                        photoDialog.dismiss();
                        break;
                    case R.id.buttonMenuTake:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Temporary file under the external cache "images" folder, named by
                            // the current time in milliseconds. onActivityResult reopens it
                            // through photoPath.
                            photoPath  = getExternalCacheDir() + "/images/" + System.currentTimeMillis() + ".jpg";  //临时保存路径
                            File file = new File(photoPath);
                            // mkdir creates only the last folder level, so the external cache
                            // directory itself has to exist already.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdir();
                            }
                            // The authority string has to match the provider declared for the app,
                            // otherwise getUriForFile cannot map the file.
                            Uri photoUri =  MyFileProvider.getUriForFile(AccountManagementActivity.this, "com.neusoft.gopaync.GopayFileProvider", file);
                            Intent intentTake = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  // 打开拍照页
                            // Lets the camera app access the content Uri passed as EXTRA_OUTPUT.
                            intentTake.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentTake.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intentTake, 0);
                        }
                        else {
                            // Below API 24 no output Uri is given, so onActivityResult takes the
                            // picture location from the result intent's data.
                            Intent intentTake= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  // 打开拍照页
                            intentTake.putExtra("android.intent.extra.quickCapture", true);
                            startActivityForResult(intentTake, 0);
                            photoDialog.dismiss();
                        }
                        break;
                }
            }
        };

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                showPhotoDialog();
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                showSexDialog();
            }
        });

        birthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                showBirthDialog();
            }
        });

        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.putExtra("value", memberInfo.getUserName());
                intent.setClass(AccountManagementActivity.this, AccountItemEditActivity.class);
                startActivity(intent);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("value", memberInfo.getEmail());
                intent.setClass(AccountManagementActivity.this, AccountItemEditActivity.class);
                startActivity(intent);
            }
        });

        // Dispatches on the clicked view's id: the date Okay and Cancel buttons from birthDialog,
        // and the male, female and undisclosed rows from sexDialog. If the profile is not loaded,
        // it only closes the dialogs.
        dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo == null) {
                    dismissDialogs();
                    return;
                }
                switch (v.getId()) {
                    case R.id.buttonDateMenuCancel:
                        dismissDialogs();
                        break;
                    case R.id.buttonDateMenuOkay:
                        DatePicker datePicker = (DatePicker) birthDialog.findViewById(R.id.datePicker);
                        if (datePicker != null) {
                            Calendar time = Calendar.getInstance();
                            // DatePicker months are zero-based like Calendar's, so picking 3 May
                            // 1990 gives set(1990, 4, 3), which formats as "1990-05-03". The time
                            // of day stays at the current time.
                            time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            // An unchanged birthday closes the dialog without a server call.
                            if (memberInfo.getBirthday() != null && memberInfo.getBirthday().compareTo(time.getTime()) == 0) {
                                dismissDialogs();
                                break;
                            }
                            // The local model and label are updated at once. On success,
                            // saveUserField overwrites them with the server's response.
                            memberInfo.setBirthday(time.getTime());
                            String dateString = dateFormat.format(time.getTime());
                            birthText.setText(dateString);
                            saveUserField("birthday", dateString);
                            dismissDialogs();
                        }
                        break;
                    case R.id.layoutMale:
                        // Saves only when the choice differs from the current sexName. The value
                        // sent is memberInfo.getSex() read after setSexName, as a string.
                        if (!"男".equals(memberInfo.getSexName())) {
                            memberInfo.setSexName("男");
                            sexText.setText(memberInfo.getSexName());
                            saveUserField("sex", memberInfo.getSex().toString());
                        }
                        dismissDialogs();
                        break;
                    case R.id.layoutFemale:
                        if (!"女".equals(memberInfo.getSexName())) {
                            memberInfo.setSexName("女");
                            sexText.setText(memberInfo.getSexName());
                            saveUserField("sex", memberInfo.getSex().toString());
                        }
                        dismissDialogs();
                        break;
                    case R.id.layoutUnknown:
                        if (!"保密".equals(memberInfo.getSexName())) {
                            memberInfo.setSexName("保密");
                            sexText.setText(memberInfo.getSexName());
                            saveUserField("sex", memberInfo.getSex().toString());
                        }
                        dismissDialogs();
                        break;
                }
            }
        };
    }

    /**
     * On the first call, builds a full-width dialog pinned to the bottom of the screen and wires
     * its three buttons to photoMenuClickListener; later calls only show it again.
     */
    private void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new Dialog(this, R.style.bottomup_dialog);
            photoDialog.setCanceledOnTouchOutside(true);
            Window window = photoDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            photoDialog.setContentView(R.layout.view_bottomup_dialog);

            photoDialog.findViewById(R.id.buttonMenuTake).setOnClickListener(photoMenuClickListener);
            photoDialog.findViewById(R.id.buttonMenuSelect).setOnClickListener(photoMenuClickListener);
            photoDialog.findViewById(R.id.buttonMenuCancel).setOnClickListener(photoMenuClickListener);
        }
        photoDialog.show();
    }

    /**
     * Request codes: 0 is the camera, 1 is the gallery, 2 is the crop screen. A result other than
     * RESULT_OK is ignored in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // On API 24+ the camera wrote to photoPath, so that file is passed to cropping
                    // as a file Uri, and only if the file exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File f = new File(photoPath);
                        if (f.exists()) {
                            Uri mImageUri = Uri.fromFile(f);
                            startClipPhoto(mImageUri);
                        }
                    }
                    else {
                        Uri uri = data.getData();
                        if (uri != null) {
                            startClipPhoto(uri);
                        }
                    }
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startClipPhoto(uri);
                    }
                }
                break;

            // The crop screen returns the new avatar id in the "id" extra and the image Uri as
            // data. The id is stored in memberInfo and saved locally through saveExtInfo; no
            // server call is made here.
            case 2:
                if (resultCode == RESULT_OK) {
                    String avatarId = data.getStringExtra("id");
                    memberInfo.setAvatar(avatarId);
                    LoginModel.Instance(this).saveExtInfo(memberInfo);
                    Uri uri = data.getData();
                    String localPath = uri.toString();
                    if (localPath.startsWith("content://")) {
                        Cursor c = getContentResolver().query(uri, null, null, null, null);
                        c.moveToFirst();
                        localPath = c.getString(1);
                        c.close();
                    }
                    if (localPath.startsWith("file://")) {
                        localPath = localPath.replace("file://", "");
                    }

                    // Decodes the image with the argument 3. On devices not reported as low-spec
                    // it is recompressed with the argument 800, then written back over the same
                    // path.
                    Bitmap bitmap = imageUtils.getBitmap(localPath, 3);
                    if (!DeviceUtils.isLowSpec(this)) {
                        bitmap = imageUtils.compressBmpFromBmp(bitmap, 800);
                    }
                    try {
                        imageUtils.storeImage(bitmap, localPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The avatar changes only when the bitmap decoded; otherwise the previous
                    // picture stays.
                    if (localPath != null && bitmap != null) {
                        showAvatar(localPath, bitmap);
                    }
                }
                break;
        }
    }

    /**
     * Sends the picked or captured image Uri to ClipPhotoActivity and waits for request 2. From
     * API 24 it adds a read grant so the crop screen can open the Uri.
     */
    private void startClipPhoto(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setClass(this, ClipPhotoActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Only the bitmap is used; the path argument does not affect what is shown.
     */
    private void showAvatar(String file, Bitmap bitmap) {
        if (photoView != null) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * Builds the sex dialog once, then on every call sets the check marks from memberInfo. A null
     * profile marks the undisclosed option. A null sexName is mapped to "" because a switch on a
     * null String throws, and a name matching none of the three cases leaves the marks as they
     * were.
     */
    private void showSexDialog() {
        if (sexDialog == null) {
            sexDialog = new Dialog(this, R.style.bottomup_dialog);
            sexDialog.setCanceledOnTouchOutside(true);
            Window window = sexDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            sexDialog.setContentView(R.layout.view_bottomup_dialog_sex_white);

            sexDialog.findViewById(R.id.layoutMale).setOnClickListener(dialogClickListener);
            sexDialog.findViewById(R.id.layoutFemale).setOnClickListener(dialogClickListener);
            sexDialog.findViewById(R.id.layoutUnknown).setOnClickListener(dialogClickListener);
        }

        View imageViewMale = sexDialog.findViewById(R.id.imageViewMale);
        View imageViewfemale = sexDialog.findViewById(R.id.imageViewfemale);
        View imageViewUnknown = sexDialog.findViewById(R.id.imageViewUnknown);

        if (memberInfo == null) {
            imageViewMale.setVisibility(View.INVISIBLE);
            imageViewfemale.setVisibility(View.INVISIBLE);
            imageViewUnknown.setVisibility(View.VISIBLE);
        }
        else {
            switch (memberInfo.getSexName() == null ? "" : memberInfo.getSexName()) {
                case "男":
                    imageViewMale.setVisibility(View.VISIBLE);
                    imageViewfemale.setVisibility(View.INVISIBLE);
                    imageViewUnknown.setVisibility(View.INVISIBLE);
                    break;
                case "女":
                    imageViewMale.setVisibility(View.INVISIBLE);
                    imageViewfemale.setVisibility(View.VISIBLE);
                    imageViewUnknown.setVisibility(View.INVISIBLE);
                    break;
                case "保密":
                    imageViewMale.setVisibility(View.INVISIBLE);
                    imageViewfemale.setVisibility(View.INVISIBLE);
                    imageViewUnknown.setVisibility(View.VISIBLE);
                    break;
            }
        }

        sexDialog.show();
    }

    /**
     * Builds the date dialog once. The picker is not preset from memberInfo, so it shows the
     * layout's default or the last date picked while this dialog exists.
     */
    private void showBirthDialog() {
        if (birthDialog == null) {
            birthDialog = new Dialog(this, R.style.bottomup_dialog);
            birthDialog.setCanceledOnTouchOutside(true);
            Window window = birthDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            birthDialog.setContentView(R.layout.view_bottomup_dialog_date_1);

            birthDialog.findViewById(R.id.buttonDateMenuOkay).setOnClickListener(dialogClickListener);
            birthDialog.findViewById(R.id.buttonDateMenuCancel).setOnClickListener(dialogClickListener);
        }

        birthDialog.show();
    }

    /**
     * Closes only the birth and sex dialogs, and only those currently showing, so it works no
     * matter which dialog raised the click.
     */
    private void dismissDialogs() {
        if (birthDialog != null && birthDialog.isShowing()) {
            birthDialog.dismiss();
        }
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }
    }

    /**
     * Builds MemberService with the base URL and a CookieStore and fetches the profile; no request
     * is sent if the builder returns null. On success, memberInfo is replaced, saved locally, and
     * copied into the labels, with empty strings shown as no text. A non-empty avatar id is loaded
     * through imageLoader with pic_user_02 as both placeholder and error image.
     */
    private void loadUserInfo() {
        MemberService service = (MemberService) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), MemberService.class)
                .setCookie(new CookieStore(this))
                .create();
        if (service == null) {
            return;
        }
        service.fetchUserInfo(new ApiCallback<ComMemberInfo>(this, ComMemberInfo.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, ComMemberInfo comMemberInfo) {
                memberInfo = comMemberInfo;
                LoginModel.Instance(AccountManagementActivity.this).saveExtInfo(comMemberInfo);
                nicknameText.setText((StringUtils2.isNotEmpty(comMemberInfo.getUserName()) ? comMemberInfo.getUserName() : null));
                sexText.setText(comMemberInfo.getSexName());
                birthText.setText(comMemberInfo.getBirthday() == null ? null : dateFormat.format(comMemberInfo.getBirthday()));
                emailText.setText(StringUtils2.isNotEmpty(comMemberInfo.getEmail()) ? comMemberInfo.getEmail() : null);
                if (StringUtils2.isNotEmpty(comMemberInfo.getAvatar())) {
                    imageLoader.get(HttpUrlStore.loadImageHttpUrlString(AccountManagementActivity.this, comMemberInfo.getAvatar()), ImageLoader.getImageListener(photoView, R.drawable.pic_user_02, R.drawable.pic_user_02));
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
                // Only a non-empty message with an error code from -9 to 9 is shown to the user;
                // other failures are only logged. For example, code 3 with a message shows a
                // toast, and code 500 does not.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(AccountManagementActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(AccountManagementActivity.class, errorMessage);
            }
        });
    }

    /**
     * The field name and value travel in the URL path, e.g. key "birthday" with "1990-05-03" posts
     * to update/birthday/1990-05-03.do. On success, all labels are refilled from the returned
     * profile, and the broadcast MAINACTIVITY_MODIFY_PERSONINFO is sent.
     */
    private void saveUserField(String key, String value) {
        MemberService service = (MemberService) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), MemberService.class)
                .setCookie(new CookieStore(this))
                .create();
        if (service == null) {
            return;
        }
        service.updateUserInfo(key, value, new ApiCallback<ComMemberInfo>(this, ComMemberInfo.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, ComMemberInfo comMemberInfo) {
                memberInfo = comMemberInfo;
                LoginModel.Instance(AccountManagementActivity.this).saveExtInfo(comMemberInfo);
                // After an update, the nickname is shown as the user name followed by "_" and
                // getUserRandomNo() in the given grey font, rendered through Html.fromHtml.
                // loadUserInfo shows the user name alone.
                nicknameText.setText((StringUtils2.isNotEmpty(comMemberInfo.getUserName())
                        ?  Html.fromHtml(comMemberInfo.getUserName() + "<font color='#887c7c7c'>_" + comMemberInfo.getUserRandomNo() + "</font>")
                        : null)
                );
                sexText.setText(comMemberInfo.getSexName());
                birthText.setText(comMemberInfo.getBirthday() == null ? null : dateFormat.format(comMemberInfo.getBirthday()));
                emailText.setText(StringUtils2.isNotEmpty(comMemberInfo.getEmail()) ? comMemberInfo.getEmail() : null);
                Intent intent = new Intent();
                intent.setAction("MAINACTIVITY_MODIFY_PERSONINFO");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
                // Shows the server message when it is non-empty and the error code is from -9 to
                // 9; otherwise shows the generic save-failure text, so every failed save shows a
                // toast.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(AccountManagementActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(AccountManagementActivity.this, R.string.save_failure_error, Toast.LENGTH_LONG).show();
                }
                Logger.e(AccountManagementActivity.class, errorMessage);
            }
        });

    }

    public interface MemberService {
        @POST("/ohwyaa/v1.0/get.do")
        void fetchUserInfo(ApiCallback<ComMemberInfo> callback);

        @POST("/ohwyaa/v1.0/update/{field}/{value}.do")
        void updateUserInfo(@Path("field") String field, @Path("value") String value, ApiCallback<ComMemberInfo> callback);

        @POST("/ohwyaa/v1.0/update.do")
        void modifyNickname(@Body Map<String, String> nickname, ApiCallback<String> callback);

        @Multipart
        @POST("/ohwyaa/v1.0/photo/upload.do")
        void uploadUserPhoto(@Part("file") TypedFile file, ApiCallback<String> callback);

        @POST("/ohwyaa/v1.0/gettoken.do")
        void fetchSnapToken(ApiCallback<String> callback);

        @POST("/ohwyaa/v1.0/amount.do")
        void ucomeMsgCount(ApiCallback<Integer> callback);
    }


    /**
     * Reloads the profile on every resume, so nickname or email edits made in
     * AccountItemEditActivity appear when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

}
