/*
 * Drives one screen for entering a new person for medical insurance, or for viewing and deleting
 * one that exists, chosen by the operation type in the launching intent. Startup reads that
 * intent, picks the add or update layout, then fetches the insurance type: by the person's type
 * code when one is set, otherwise the city's type list. When that response arrives,
 * renderAttributes builds one form row per attribute the type declares. Until then the row fields
 * stay null, and later steps check each row field for null before using it. In add mode,
 * submission runs validateInput, then submitInfo copies the rows into personInfo, then
 * uploadPhotoAndSubmit sends any photo and calls createApi. In update mode the action-bar button
 * deletes the person instead, and choosing default is sent to the server at once.
 */
package com.neusoft.gopaync.insurance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.neusoft.gopaync.base.ui.DatePickerDialog;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BitmapUtils;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.function.account.data.SiAuthAttributeEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.adapter.InsuranceListAdapter;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * InsuranceAddModActivity
 * 就医人信息录入、修改画面
 */
public class InsuranceAddModActivity extends SiActivity {

    /**
     * 就医人对象
     */
    private PersonInfoEntity     personInfo;
    /**
     * Container that renderAttributes fills with one inflated row per attribute; it is cleared on
     * every re-render, so it only ever holds the rows of the current insurance type.
     */
    private LinearLayout         baseLayout;
    private TextView             nameHint;
    /**
     * The editable row fields below are non-null only while the current type has a matching
     * attribute, and they are reset to null at each re-render. validateInput and submitInfo rely
     * on that null test to skip rows the type does not declare.
     */
    private EditText             nameEdit;
    private RelativeLayout       orgLayout;
    private TextView             socialNoHint;
    private EditText             socialNoEdit;
    private TextView             cardHint;
    private EditText             cardEdit;
    private TextView             personNumHint;
    private EditText             personNumEdit;
    private TextView             passwordHint;
    private EditText             passwordEdit;
    private EditText             phoneEdit;
    private RelativeLayout       sexLayout;
    private RelativeLayout       ageLayout;
    private RelativeLayout       defLayout;
    /**
     * The plain TextViews paired with the edit fields are the read-only versions shown in update
     * mode, where the edit field is hidden and the stored value is displayed instead.
     */
    private TextView             nameText;
    private TextView             socialNoText;
    private TextView             cardText;
    private TextView             personNumText;
    private TextView             phoneText;
    private TextView             orgText;
    /**
     * Shows the chosen insurance type name in add mode; validateInput rejects submission when it
     * is empty, because it has no required flag of its own.
     */
    private TextView             orgEdit;
    private TextView             phoneHint;
    private TextView             idCardText;
    /**
     * Holds the gender text that submitInfo stores. It can be set from the sex menu, or by the
     * ID-card watcher once a valid ID is typed.
     */
    private TextView             sexValue;
    private TextView             sexText;
    private TextView             ageText;
    /**
     * Shared size for ordinary rows, full width with the dimension resource height; rebuilt at the
     * start of every renderAttributes call.
     */
    LinearLayout.LayoutParams    itemLayoutParams;

    /**
     * Created once in initView and used by renderAttributes to inflate each attribute row with no
     * parent.
     */
    private LayoutInflater       inflater;
    /**
     * 默认就医人设置的提示文字
     */
    private TextView             defHint;
    /**
     * 拍照按钮
     */
    private ImageView            photoImage;
    /**
     * 拍照后的图片路径
     */
    private String               photoPath;

    /**
     * Local copy of the default-person flag. It starts from personInfo in update mode, is toggled
     * by defLayout, and is written back into personInfo by submitInfo.
     */
    private boolean              isDefault                     = false;
    /**
     * 就医类型对象
     */
    private SITypeEntity         siType;
    /**
     * 操作类型(新增还是修改）
     */
    private InsuranceManagementActivity.OperaterType     operaterType;
    /**
     * 拍照、相册菜单项
     */
    private Dialog               photoDialog;
    /**
     * Bottom sheet with male and female buttons; built on first use by showSexMenu and reused
     * after that.
     */
    private Dialog               sexDialog;
    /**
     * 年龄菜单项（出生日期选择）
     */
    private Dialog               birthDialog;
    /**
     * This stays null until a date is picked. Until then submitInfo derives the date from the ID number.
     */
    private Date                 birthDate;
    /**
     * A single listener shared by the photo and sex dialogs; it tells the buttons apart by view
     * id, so the ids in both dialog layouts must stay distinct.
     */
    private View.OnClickListener menuClickListener;
    /**
     * 身份证显示输入框
     */
    private EditText             idCardEdit;
    /**
     * Label of the ID-card row; its text comes from the attribute name.
     */
    private TextView             idCardHint;
    /**
     * Age shown beside the ID card. It is filled from the ID number or from the birth picker, and
     * it is null when the type has no type "8" attribute.
     */
    private TextView             ageEdit;
    /**
     * 数据提交过程处理框
     */
    private LoadingDialog2       progressDialog;
    /**
     * 获取短信验证码计时器
     */
    private Timer                smsTimer;
    /**
     * Task scheduled on smsTimer; onDestroy cancels both so that no tick runs after the activity
     * is gone.
     */
    private TimerTask            smsTask;
    private int                  smsCountdown                  = 60;

    /**
     * Its text, clickability, background and colour are all driven by smsHandler as countdown
     * messages arrive.
     */
    private Button               resendButton;
    private EditText             hiddenEdit;
    /**
     * Main-thread handler that receives countdown messages whose what field is the number of
     * seconds left.
     */
    private Handler              smsHandler;

    /**
     * Order matters: initView runs loadIntentData, which sets operaterType and personInfo, and
     * initData and initEvent both read those. initEvent also needs defLayout, which initView looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        this.initData();
        this.initEvent();
        this.initHandler();
    }

    @Override
    protected void initView() {
        // The intent must be read before setContentView because the layout depends on whether this
        // is an add or an update.
        loadIntentData();
        if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
        {
            this.setContentView( R.layout.activity_insurance_addmod_base_update );
        }
        else
        {
            this.setContentView( R.layout.activity_insurance_addmod_base );
        }

        inflater = LayoutInflater.from( this );
        baseLayout = (LinearLayout) this.findViewById( R.id.layoutBase );
        defLayout = (RelativeLayout) this.findViewById( R.id.layoutDef );
        defHint = (TextView) this.findViewById( R.id.textViewDefHint );
        defImage = (ImageView) this.findViewById( R.id.imageViewDef );
        // One loading dialog is created here and shared by the upload, create and set-default
        // calls; each checks isShow before showing or hiding it.
        progressDialog = LoadingDialog2.createProgrssDialog( this );
    }

    /**
     * Checkbox image for the default flag; assigned in initView and swapped between the checked
     * and unchecked drawables wherever isDefault changes.
     */
    private ImageView defImage;

    @Override
    protected void initData() {
        // Starts an asynchronous fetch; the form rows do not exist until its callback calls
        // renderAttributes.
        loadSiTypeInfo();

        String titleStr;
        String subtitleStr;
        // The right-hand action-bar button has two roles: in update mode it deletes the person
        // after confirmation, in add mode it submits the form.
        if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
        {
            titleStr = getResources().getString( R.string.insurance_addmod_title_mod );
            subtitleStr = getResources().getString( R.string.insurance_addmod_delete );
        }
        else
        {
            titleStr = getResources().getString( R.string.insurance_addmod_title_add );
            subtitleStr = getResources().getString( R.string.insurance_addmod_submit );
        }

        ActionBarHelper.getTitleBackButtonActionBar( this.getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button always reports RESULT_CANCELED to the caller.
                setResult( RESULT_CANCELED );
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                {
                    confirmDelete( personInfo );
                }
                else
                {
                    submitInfo();
                }
            }
        }, subtitleStr, titleStr );

        /**
         * 菜单项选择后的触发事件
         */
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request codes used here (0 camera, 1 gallery) match the cases in
                // onActivityResult, where code 2 is the type selection screen.
                switch ( v.getId() )
                {
                    case R.id.buttonMenuTake:
                        //拍照
                        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                        startActivityForResult( intent, 0 );
                        // Each menu action closes all open bottom sheets, not just the one the
                        // button belongs to.
                        dismissMenus();
                        break;
                    case R.id.buttonMenuSelect:
                        //相册选择
                        Intent intent1 = new Intent( Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                        startActivityForResult( intent1, 1 );
                        dismissMenus();
                        break;
                    case R.id.buttonMenuCancel:
                        //关闭菜单项
                        dismissMenus();
                        break;
                    // sexValue is null when the type has no ID-card row, so the choice is then
                    // dropped, though the dialog still closes.
                    case R.id.buttonMenuMale:
                        //选择男性
                        if ( sexValue != null )
                            sexValue
                                    .setText( getResources().getString( R.string.insurance_sex_menu_male ) );
                        dismissMenus();
                        break;
                    case R.id.buttonMenuFemale:
                        //选择女性
                        if ( sexValue != null )
                            sexValue.setText(
                                    getResources().getString( R.string.insurance_sex_menu_female ) );
                        dismissMenus();
                        break;
                    default:
                        break;
                }
            }
        };

        // In update mode the checkbox starts from the stored default flag. In add mode it keeps
        // the unchecked state from the layout, with isDefault false.
        if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
        {
            isDefault = personInfo.isDef();
            if ( defImage != null )
            {
                defImage.setImageResource(
                        isDefault ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n );
            }
            if ( defHint != null )
            {
                defHint.setText(
                        getResources().getString( R.string.insurance_addmod_default_member ) );
            }
        }
        else
        {
            if ( defHint != null )
            {
                defHint.setText(
                        getResources().getString( R.string.insurance_addmod_set_default ) );
            }
        }
    }

    @Override
    protected void initEvent() {
        // Tapping the default row toggles the flag, with different effects per mode.
        defLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                {
                    // An update-mode person who is already default cannot be unset here: the toast
                    // appears and nothing changes.
                    if ( isDefault )
                    {
                        Toast.makeText( InsuranceAddModActivity.this,
                                getResources().getString( R.string.insurance_addmod_default_err ),
                                Toast.LENGTH_LONG ).show();
                        return;
                    }
                }
                // In add mode the toggle only changes local state, which is sent later with the
                // create request.
                isDefault = !isDefault;
                personInfo.setDef( isDefault );
                defImage.setImageResource(
                        isDefault ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n );
                //修改时立即远程修改生效
                if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                {
                    // In update mode the guard above means isDefault is always true at this point,
                    // so every accepted tap calls setDefaultRemote.
                    if ( isDefault )
                        setDefaultRemote( personInfo.getId() );
                }

            }
        } );
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the window goes away, so it is not left open over the
        // previous screen.
        super.hideSoftKeyboard();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown timer and its task so neither runs after destruction; both are
        // nulled so a second pass does nothing.
        if ( smsTimer != null )
        {
            smsTimer.cancel();
            smsTimer = null;
        }
        if ( smsTask != null )
        {
            smsTask.cancel();
            smsTask = null;
        }
        super.onDestroy();
    }

    /**
     * 收集输入内容后提交图片，并将返回的文件key设置为personInfo中的imageUrl。
     */
    private void submitInfo() {
        // validateInput shows its own toast on failure, so an invalid form just stops here with
        // nothing copied into personInfo.
        if ( !validateInput() )
            return;
        // Each value is copied only when its row exists. Fields of attributes the current type
        // does not declare keep whatever personInfo already held.
        if ( nameEdit != null )
        {
            personInfo.setName( nameEdit.getText().toString() );
        }
        if ( socialNoEdit != null )
        {
            personInfo.setSiNo( socialNoEdit.getText().toString() );
        }
        if ( cardEdit != null )
        {
            personInfo.setSiCardNo( cardEdit.getText().toString() );
        }
        if ( passwordEdit != null )
        {
            // The trimmed password goes to RsaUtils.encryptByRSA, and the result of that call is
            // what personInfo stores.
            personInfo.setPassword(
                    RsaUtils.encryptByRSA( passwordEdit.getText().toString().trim() ) );
        }
        if ( hiddenEdit != null )
        {

        }
        if ( personNumEdit != null )
        {
            personInfo.setPersonNo( personNumEdit.getText().toString().trim() );
        }
        if ( phoneEdit != null )
        {
            personInfo.setPhone( phoneEdit.getText().toString().trim() );
        }
        if ( idCardEdit != null )
        {
            // The ID number is stored untrimmed here, although validateInput checked a trimmed
            // copy.
            String idCardNo = idCardEdit.getText().toString();
            personInfo.setIdCardNo( idCardNo );
            // A date picked in the birth dialog wins. Otherwise the yyyyMMdd birth segment is
            // taken from the ID number, parsed, and formatted back to yyyyMMdd for storage.
            Date birth = birthDate;
            if ( birth == null )
                birth = DateUtils2
                        .getDateByFormat( IdCardUtils2.getBirthByIdCard( idCardNo ), "yyyyMMdd" );
            personInfo.setBirthday( DateUtils2.getStringByFormat( birth, "yyyyMMdd" ) );
        }
        if ( sexValue != null )
        {
            personInfo.setSex( sexValue.getText().toString() );
        }
        // The type code comes from the selected SITypeEntity, which can differ from the code set
        // during rendering if the user picked another type.
        if ( siType != null )
        {
            personInfo.setSiTypeCode( siType.getCode() );
        }
        personInfo.setDef( isDefault );
        // Continues asynchronously: the photo upload, if any, must finish before createApi sends
        // personInfo with its imageUrl.
        uploadPhotoAndSubmit();
    }

    /**
     * The handler is an anonymous inner class, which is why the HandlerLeak lint warning is
     * suppressed; it must be created on the main thread so its updates touch views safely.
     */
    @SuppressLint("HandlerLeak")
    public void initHandler() {
        smsHandler = new Handler() {
            // The resend format string is read once, when the handler is built, and reused for
            // every tick.
            String resendFormat = getResources().getString( R.string.insurance_addmod_sms_btn_resend );

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage( msg );
                // msg.what is the remaining count, put into the resend pattern as its first
                // argument; for example a message with what 42 shows that pattern filled with 42.
                resendButton
                        .setText( MessageFormat.format( resendFormat, new Object[] { msg.what } ) );
                // At zero the timer is stopped and the button returns to its clickable send state
                // with the blue selector background and white text.
                if ( msg.what == 0 )
                {
                    smsTimer.cancel();
                    resendButton
                            .setText( getResources()
                                    .getString( R.string.insurance_addmod_sms_btn_send ) );
                    resendButton.setClickable( true );
                    resendButton.setBackgroundResource(
                            R.drawable.selector_btn_main_blue );
                    resendButton
                            .setTextColor( getResources().getColor( R.color.white ) );
                }
            }

        };

    }

    /**
     * 向服务器提交图片
     */
    protected void uploadPhotoAndSubmit() {
        // The loading dialog shown here is hidden by the upload failure branch, the empty-key
        // branch, or later by createApi's callbacks.
        if ( progressDialog != null && !progressDialog.isShow() )
            progressDialog.showLoading( null );
        // photoImage is non-null only after a type "6" attribute was rendered. Without it, or
        // without a chosen photo, the photo step is skipped.
        if ( photoImage != null && photoPath != null )
        {
            CookieStore cookieStore = new CookieStore( this );
            // A fresh API proxy is built for each call with a CookieStore over this context, so
            // the request carries the stored session cookies.
            InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>( this,
                    HttpUrlStore.loadBaseHttpUrl( this ), InsuranceApi.class ).setCookie( cookieStore ).create();
            if ( insuranceApi == null )
            {
                return;
            }
            // The file at photoPath is sent with content type image/jpg; the server's reply is
            // read as a plain string file key.
            insuranceApi.upload( new TypedFile( "image/jpg", new File( photoPath ) ),
                    new ApiCallback<String>( this, new TypeReference<String>() {
                    } ) {
                        @Override
                        public void onSuccess(int statusCode, List<Header> headers, String s) {
                            // A non-empty key becomes personInfo's imageUrl. Only in add mode does
                            // creation follow, and createApi's callbacks then hide the loading
                            // dialog. An empty key just hides the dialog and ends submission.
                            if ( !s.isEmpty() )
                            {
                                personInfo.setImageUrl( s );
                                if ( !operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                                    createApi();
                            }
                            else
                            {
                                if ( progressDialog != null && progressDialog.isShow() )
                                    progressDialog.hideLoading();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, List<Header> headers, int i, String errorMsg,
                                Throwable throwable) {
                            // 显示失败消息
                            if ( i > -10 && i < 10 )
                            {
                                if ( StringUtils2.isNotEmpty( errorMsg ) )
                                {
                                    Toast.makeText( InsuranceAddModActivity.this, errorMsg, Toast.LENGTH_LONG )
                                            .show();
                                }
                            }
                            Logger.e( InsuranceAddModActivity.class, errorMsg );
                            if ( progressDialog != null && progressDialog.isShow() )
                                progressDialog.hideLoading();
                        }
                    } );
        }
        else
        {
            // With no photo row or no chosen photo, add mode goes straight to creation, still
            // showing the loading dialog.
            if ( !operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                createApi();
        }
    }

    /**
     * The image file path in the DATA column of a content Uri, or null when the provider has none.
     */
    private String queryImagePath(Uri uri) {
        Cursor cursor = getContentResolver().query( uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null );
        if ( cursor == null )
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString( cursor
                    .getColumnIndexOrThrow( MediaStore.Images.Media.DATA ) ) : null; // 图片文件路径
        }
        finally {
            cursor.close();
        }
    }

    /**
     * 拍照、相册选择图片等事件后，进行图片处理。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The BitmapUtils instance is shared by the gallery branch for loading, compressing and
        // storing; the camera branch also makes a second instance for compression.
        super.onActivityResult( requestCode, resultCode, data );
        BitmapUtils bitmapUtils = new BitmapUtils();
        Bitmap photo = null;
        // The request codes: 0 is the camera intent, 1 the gallery pick, 2 the insurance type
        // selection started from the org row.
        switch ( requestCode )
        {
            case 0:
                if ( resultCode == RESULT_OK )
                {
                    // The camera result may carry a content Uri; its DATA column is read as the
                    // file path.
                    photoPath = null;
                    Uri uri = data.getData();
                    if ( uri != null )
                    {
                        photoPath = queryImagePath( uri );
                    }
                    //这里是获取的手机系统拍照之后返回的bitmap对象。
                    Bitmap bmp = (Bitmap) data.getExtras().get( "data" );
                    // The extras bitmap from the camera is compressed with a limit of 1024 and
                    // becomes the preview image.
                    photo = new BitmapUtils().compressBmpFromBmp( bmp, 1024 );

                    // With no resolvable path, the user gets the too-small toast and the
                    // compressed bitmap is saved to the app temp directory under a name built from
                    // the current time in yyMMddHHmmss plus .jpg. If storing fails, the stack
                    // trace is printed and photoPath keeps that name.
                    if ( photoPath == null )
                    {
                        Toast.makeText( InsuranceAddModActivity.this,
                                getResources().getString( R.string.insurance_pic_pic_toosmall ),
                                Toast.LENGTH_LONG ).show();
                        photoPath = AppDirUtils.getAppTempPath( this ) + "/" + DateUtils2
                                .getCurrentDate( "yyMMddHHmmss" ) + ".jpg";
                        try {
                            bitmapUtils.storeImage( photo, photoPath );
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The preview replaces the take-picture hint only when both a path and a
                    // bitmap exist; photoImage is null-checked because the type may lack a photo
                    // row.
                    if ( photoPath != null && photo != null )
                    {
                        findViewById( R.id.textViewTakePic ).setVisibility( View.GONE );
                        if ( photoImage != null )
                        {
                            photoImage.setVisibility( View.VISIBLE );
                            photoImage.setImageBitmap( photo );
                        }
                    }
                }
                break;
            case 1:
                if ( resultCode == RESULT_OK )
                {
                    Uri targetUri = data.getData();
                    // Starts from the Uri's string form so the prefix tests below can tell content
                    // and file Uris apart.
                    photoPath = targetUri.toString();

                    if ( photoPath.startsWith( "content://" ) )
                    {
                        // A content Uri with no DATA path ends handling here. photoPath is then
                        // null, so validateInput treats the photo as missing.
                        photoPath = queryImagePath( targetUri );
                        if ( photoPath == null )
                            break;
                    }

                    if ( photoPath.startsWith( "file://" ) )
                    {
                        photoPath = photoPath.replace( "file://", "" );
                    }

                    // The picked image is loaded, compressed, then written to a new file in the
                    // app temp directory, which photoPath then names. The later upload therefore
                    // sends the compressed content.
                    photo = bitmapUtils.getBitmap( photoPath, 10 );
                    photo = bitmapUtils.compressBmpFromBmp( photo, 1024 );
                    photoPath = AppDirUtils.getAppTempPath( this ) + "/" + DateUtils2
                            .getCurrentDate( "yyMMddHHmmss" ) + ".jpg";


                    try {
                        bitmapUtils.storeImage( photo, photoPath );
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if ( photoPath != null && photo != null )
                    {
                        findViewById( R.id.textViewTakePic ).setVisibility( View.GONE );
                        if ( photoImage != null )
                        {
                            photoImage.setVisibility( View.VISIBLE );
                            photoImage.setImageBitmap( photo );
                        }
                    }
                }
                break;
            case 2:
                if ( resultCode == RESULT_OK )
                {
                    // The type screen returns a serialized SITypeEntity. The form is rebuilt only
                    // when the id differs from the current type, since re-rendering clears all
                    // entered values and the photo.
                    SITypeEntity siTypeEntity = (SITypeEntity) data
                            .getSerializableExtra( "SITypeEntity" );
                    if ( siTypeEntity != null && ( siType == null ||
                            !siTypeEntity.getId().equals( siType.getId() ) ) )
                    {
                        siType = siTypeEntity;
                        renderAttributes( siType );
                    }
                }
                break;
        }
    }

    /**
     * 就医类型切换后，界面相应变化
     */
    @SuppressLint({ "InflateParams", "CutPasteId" })
    private void renderAttributes(SITypeEntity siTypeEntity) {
        // The parameter is copied to a final local so the org-row click listener and the org text
        // can refer to it.
        final SITypeEntity entity = siTypeEntity;
        itemLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension( R.dimen.insurance_addmod_item_height ) );
        // Removing the views and nulling every row field together keeps the invariant that a
        // non-null field means its row belongs to the current type; photoPath is reset so a photo
        // for the old type is not uploaded.
        baseLayout.removeAllViews();
        nameEdit = socialNoEdit = cardEdit = personNumEdit = passwordEdit = phoneEdit = idCardEdit = null;
        orgEdit = sexValue = ageEdit = null;
        photoImage = null;
        photoPath = null;
        // Each attribute's type string picks a row: 1 name, 2 social security number, 3 card, 4
        // person number, 5 password, 6 photo, 7 phone plus org, 8 ID card with sex and age. Other
        // strings match no case and add nothing.
        for ( final SiAuthAttributeEntity attributeEntity : entity.getAttribute() )
        {
            View view;
            ImageView annotate;
            switch ( attributeEntity.getType().toString() )
            {
                case "1":
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_name, null );
                    view.setLayoutParams( itemLayoutParams );
                    baseLayout.addView( view );
                    nameHint = (TextView) view.findViewById( R.id.textViewNameHint );
                    nameEdit = (EditText) view.findViewById( R.id.editTextName );
                    nameText = (TextView) view.findViewById( R.id.textViewName );
                    nameHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    // Each editor keeps its attribute as a tag; validateInput reads it back for
                    // the required flag and the display name used in messages.
                    nameEdit.setTag( attributeEntity );
                    //修改时不能修改姓名，只能查看
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        nameEdit.setVisibility( View.GONE );
                        nameText.setVisibility( View.VISIBLE );
                        nameText.setText( personInfo.getName() );
                    }
                    else
                    {
                        nameEdit.setVisibility( View.VISIBLE );
                        nameText.setVisibility( View.GONE );
                        if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                        {
                            annotate.setVisibility( View.VISIBLE );
                            annotate.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotate( attributeEntity );
                                }
                            } );
                        }
                        else
                        {
                            annotate.setVisibility( View.GONE );
                        }
                    }
                    break;
                case "2":
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_sscard, null );
                    view.setLayoutParams( itemLayoutParams );
                    baseLayout.addView( view );
                    socialNoHint = (TextView) view.findViewById( R.id.textViewIDHint );
                    socialNoEdit = (EditText) view.findViewById( R.id.editTextID );
                    socialNoText = (TextView) view.findViewById( R.id.textViewID );
                    socialNoHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    socialNoEdit.setTag( attributeEntity );
                    //修改时不能修改编号，只能查看
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        socialNoEdit.setVisibility( View.GONE );
                        socialNoText.setVisibility( View.VISIBLE );
                        // The stored social security number is shown through getMaskedIdNo rather
                        // than in full.
                        socialNoText.setText( IdCardUtils
                                .getMaskedIdNo( personInfo.getSiNo() ) );
                    }
                    else
                    {
                        socialNoEdit.setVisibility( View.VISIBLE );
                        socialNoText.setVisibility( View.GONE );
                        // The hint is the shared input-prompt string followed by the attribute
                        // name.
                        socialNoEdit.setHint(
                                getResources().getString( R.string.insurance_addmod_hint ) +
                                        attributeEntity.getName() );
                        if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                        {
                            annotate.setVisibility( View.VISIBLE );
                            annotate.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotate( attributeEntity );
                                }
                            } );
                        }
                        else
                        {
                            annotate.setVisibility( View.GONE );
                        }
                    }
                    break;
                case "3":
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_card, null );
                    view.setLayoutParams( itemLayoutParams );
                    baseLayout.addView( view );
                    cardHint = (TextView) view.findViewById( R.id.textViewCardHint );
                    cardEdit = (EditText) view.findViewById( R.id.editTextCard );
                    cardText = (TextView) view.findViewById( R.id.textViewCard );
                    cardHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    cardEdit.setTag( attributeEntity );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        cardEdit.setVisibility( View.GONE );
                        cardText.setVisibility( View.VISIBLE );
                        cardText.setText( personInfo.getSiCardNo() );
                    }
                    else
                    {
                        cardEdit.setVisibility( View.VISIBLE );
                        cardText.setVisibility( View.GONE );
                        cardEdit.setHint(
                                getResources().getString( R.string.insurance_addmod_hint ) +
                                        attributeEntity.getName() );
                        if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                        {
                            annotate.setVisibility( View.VISIBLE );
                            annotate.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotate( attributeEntity );
                                }
                            } );
                        }
                        else
                        {
                            annotate.setVisibility( View.GONE );
                        }
                    }
                    break;
                case "4":
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_personnum, null );
                    view.setLayoutParams( itemLayoutParams );
                    baseLayout.addView( view );
                    personNumHint = (TextView) view.findViewById( R.id.textViewPersonNumHint );
                    personNumEdit = (EditText) view.findViewById( R.id.editTextPersonNum );
                    personNumText = (TextView) view.findViewById( R.id.textViewPersonNum );
                    personNumHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    personNumEdit.setTag( attributeEntity );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        personNumEdit.setVisibility( View.GONE );
                        personNumText.setVisibility( View.VISIBLE );
                        personNumText.setText( personInfo.getPersonNo() );
                    }
                    else
                    {
                        personNumEdit.setVisibility( View.VISIBLE );
                        personNumText.setVisibility( View.GONE );
                        personNumEdit.setHint(
                                getResources().getString( R.string.insurance_addmod_hint ) +
                                        attributeEntity.getName() );
                        if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                        {
                            annotate.setVisibility( View.VISIBLE );
                            annotate.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotate( attributeEntity );
                                }
                            } );
                        }
                        else
                        {
                            annotate.setVisibility( View.GONE );
                        }
                    }
                    break;
                case "5":
                    // In update mode the password attribute is skipped entirely, so passwordEdit
                    // stays null and the password is neither validated nor re-sent.
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        continue;
                    }
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_password, null );
                    view.setLayoutParams( itemLayoutParams );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.add ) )
                        baseLayout.addView( view );
                    // The password row's views are looked up on the inflated view directly, so
                    // they are found whether or not the row was added.
                    passwordEdit = (EditText) view.findViewById( R.id.editTextPassword );
                    passwordHint = (TextView) view.findViewById( R.id.textViewPasswordHint );
                    passwordHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    passwordEdit.setTag( attributeEntity );
                    passwordEdit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Action id 6 is EditorInfo.IME_ACTION_DONE; pressing Done on the
                            // keyboard submits the form as the action-bar button would.
                            if ( actionId == 6 )
                            {
                                hideSoftKeyboard();
                                submitInfo();
                                return true;
                            }
                            return false;
                        }
                    } );
                    passwordEdit.setHint(
                            getResources().getString( R.string.insurance_addmod_hint ) +
                                    attributeEntity.getName() );
                    if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                    {
                        annotate.setVisibility( View.VISIBLE );
                        annotate.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAnnotate( attributeEntity );
                            }
                        } );
                    }
                    else
                    {
                        annotate.setVisibility( View.GONE );
                    }
                    break;
                case "6":
                    // The photo row uses its own taller dimension instead of the shared item
                    // height.
                    LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension( R.dimen.insurance_addmod_photo_height ) );
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_photo, null );
                    view.setLayoutParams( picLayoutParams );
                    // The photo row is only attached in add mode, yet photoImage is still assigned
                    // below, so in update mode validateInput still applies the photo's required
                    // flag.
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.add ) )
                        baseLayout.addView( view );
                    photoImage = (ImageView) view.findViewById( R.id.imageViewPic );
                    photoImage.setTag( attributeEntity );
                    //显示例图的点击事件
                    View.OnClickListener exampleClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass( InsuranceAddModActivity.this, InsurancePictureExampleActivity.class );
                            startActivity( intent );
                        }
                    };
                    // These two views are looked up in the inflated row, so they are found
                    // whether or not the row is attached.
                    View viewExample = view.findViewById( R.id.layoutExample );
                    viewExample.setOnClickListener( exampleClickListener );
                    View viewPic = view.findViewById( R.id.layoutPic );
                    // Tapping the picture area opens the camera or gallery sheet; its results
                    // arrive in onActivityResult under codes 0 and 1.
                    viewPic.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPhotoMenu();
                        }
                    } );
                    break;
                // A phone attribute also brings the insurance type (org) row, so a type without
                // attribute "7" has no org row and no way to change type.
                case "7":
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_phone, null );
                    view.setLayoutParams( itemLayoutParams );
                    baseLayout.addView( view );
                    phoneHint = (TextView) view.findViewById( R.id.textViewPhoneHint );
                    phoneEdit = (EditText) view.findViewById( R.id.editTextPhone );
                    phoneText = (TextView) view.findViewById( R.id.textViewPhone );
                    phoneHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    phoneEdit.setTag( attributeEntity );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        phoneEdit.setVisibility( View.GONE );
                        phoneText.setVisibility( View.VISIBLE );
                        // The stored phone number is displayed masked by getMaskedMobileNo.
                        phoneText.setText( StringUtils2.getMaskedMobileNo( personInfo.getPhone() ) );
                    }
                    else
                    {
                        phoneEdit.setVisibility( View.VISIBLE );
                        phoneText.setVisibility( View.GONE );

                        if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                        {
                            annotate.setVisibility( View.VISIBLE );
                            annotate.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotate( attributeEntity );
                                }
                            } );
                        }
                        else
                        {
                            annotate.setVisibility( View.GONE );
                        }
                    }
                    // The org row reuses the local view and the phone attribute, so its tag is the
                    // phone attribute.
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_org, null );
                    view.setLayoutParams( itemLayoutParams );
                    baseLayout.addView( view );
                    orgLayout = (RelativeLayout) view.findViewById( R.id.layoutOrg );
                    orgEdit = (TextView) view.findViewById( R.id.editTextOrg );
                    orgText = (TextView) view.findViewById( R.id.textViewOrg );
                    orgEdit.setTag( attributeEntity );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        orgEdit.setVisibility( View.GONE );
                        orgText.setVisibility( View.VISIBLE );
                        // String.valueOf shows a null stored name as the text "null" instead of
                        // throwing.
                        orgText.setText( String.valueOf( personInfo.getSiTypeName() ) );
                    }
                    else
                    {
                        orgEdit.setVisibility( View.VISIBLE );
                        orgText.setVisibility( View.GONE );
                        // In add mode the person's type code and name are set from the rendered
                        // type right away, so they are present even before submitInfo runs.
                        orgEdit.setText( entity.getName() );
                        personInfo.setSiTypeCode( entity.getCode() );
                        personInfo.setSiTypeName( entity.getName() );
                        orgEdit.setHint(
                                getResources().getString( R.string.insurance_addmod_hint ) +
                                        attributeEntity.getName() );
                        orgLayout.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // The current person goes with the intent; the chosen type comes
                                // back through onActivityResult under request code 2.
                                intent.putExtra( "personInfoEntity", personInfo );
                                intent.setClass( InsuranceAddModActivity.this, InsuranceOrgSelectActivity.class );
                                startActivityForResult( intent, 2 );
                            }
                        } );
                    }
                    break;
                case "8":
                    // The ID row wraps its content because one layout holds the ID, sex and age
                    // parts.
                    LinearLayout.LayoutParams itemLayoutParams2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                    view = inflater
                            .inflate( R.layout.activity_insurance_addmod_idcard, null );
                    view.setLayoutParams( itemLayoutParams2 );
                    this.baseLayout.addView( view );
                    idCardHint = (TextView) view.findViewById( R.id.textViewIDCardHint );
                    idCardEdit = (EditText) view.findViewById( R.id.editTextIDCard );
                    idCardText = (TextView) view.findViewById( R.id.textViewIDCard );
                    idCardHint.setText( attributeEntity.getName() );
                    annotate = (ImageView) view.findViewById( R.id.imageViewAnnotate );
                    idCardEdit.setTag( attributeEntity );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        idCardEdit.setVisibility( View.GONE );
                        idCardText.setVisibility( View.VISIBLE );
                        idCardText.setText( IdCardUtils.getMaskedIdNo( personInfo.getIdCardNo() ) );
                    }
                    else
                    {
                        idCardEdit.setVisibility( View.VISIBLE );
                        idCardText.setVisibility( View.GONE );
                        if ( StringUtils2.isNotEmpty( attributeEntity.getAnnotate() ) )
                        {
                            annotate.setVisibility( View.VISIBLE );
                            annotate.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotate( attributeEntity );
                                }
                            } );
                        }
                        else
                        {
                            annotate.setVisibility( View.GONE );
                        }
                        // The watcher is only attached in add mode; it fills sex and age from the
                        // ID as the user types.
                        idCardEdit.addTextChangedListener( new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Clearing the field closes the keyboard and leaves sex and age as
                                // they were.
                                if ( s.toString().isEmpty() )
                                {
                                    hideSoftKeyboard();
                                    return;
                                }
                                // Inputs shorter than 10 characters are not checked yet. For
                                // example, a 9-character entry returns here, and every keystroke
                                // from the 10th on runs full validation.
                                if ( s.toString().length() < 10 )
                                {
                                    return;
                                }
                                if ( IdCardUtils2.validateCard( s.toString() ) )
                                {
                                    if ( sexValue != null )
                                    {
                                        String sex = IdCardUtils2.getGenderByIdCard( s.toString() );
                                        // The gender helper returns M or F; anything else shows
                                        // the unknown label.
                                        if ( sex.equals( "M" ) )
                                        {
                                            sexValue.setText( getResources()
                                                    .getString( R.string.insurance_sex_menu_male ) );
                                        }
                                        else if ( sex.equals( "F" ) )
                                        {
                                            sexValue.setText( getResources()
                                                    .getString( R.string.insurance_sex_menu_female ) );
                                        }
                                        else
                                        {
                                            sexValue.setText( getResources().getString(
                                                    R.string.insurance_sex_menu_unknown ) );
                                        }
                                    }
                                    if ( ageEdit != null )
                                    {
                                        String birthStr = IdCardUtils2.getBirthByIdCard( s.toString() );
                                        // The birthday is also written into personInfo here, with
                                        // "0" when it cannot be extracted. The age shows blank
                                        // when the helper returns a negative value.
                                        personInfo.setBirthday( birthStr == null ? "0" : birthStr );
                                        int age = IdCardUtils2.getAgeByIdCard( s.toString() );
                                        ageEdit.setText( age < 0 ? "" : Integer.toString( age ) );
                                    }
                                }
                                else
                                {
                                    // An invalid ID of 10 or more characters sets sex to unknown
                                    // and clears the age, so stale values from an earlier valid ID
                                    // do not remain.
                                    if ( sexValue != null )
                                    {
                                        sexValue.setText(
                                                getResources().getString( R.string.insurance_sex_menu_unknown ) );
                                    }
                                    if ( ageEdit != null )
                                    {
                                        ageEdit.setText( "" );
                                    }
                                }
                            }
                        } );
                    }

                    // The sex and age parts live in the ID-card layout, so sexValue and ageEdit
                    // exist only when the type has attribute "8".
                    sexLayout = (RelativeLayout) view.findViewById( R.id.layoutSex );
                    sexValue = (TextView) view.findViewById( R.id.editTextSex );
                    sexText = (TextView) view.findViewById( R.id.textViewSex );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        sexValue.setVisibility( View.GONE );
                        sexText.setVisibility( View.VISIBLE );
                        // In update mode the stored sex text is shown as is and the menu is not
                        // wired up.
                        sexText.setText( personInfo.getSex() );
                    }
                    else
                    {
                        sexValue.setVisibility( View.VISIBLE );
                        sexText.setVisibility( View.GONE );
                        sexLayout.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSexMenu();
                            }
                        } );
                    }

                    ageLayout = (RelativeLayout) view.findViewById( R.id.layoutAge );
                    ageEdit = (TextView) view.findViewById( R.id.editTextAge );
                    ageText = (TextView) view.findViewById( R.id.textViewAge );
                    if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
                    {
                        ageEdit.setVisibility( View.GONE );
                        ageText.setVisibility( View.VISIBLE );
                        try {
                            // A non-positive stored age shows an empty string; any exception from
                            // getAge is caught and printed, leaving the text unchanged.
                            ageText.setText(
                                    personInfo.getAge() > 0 ? Integer.toString( personInfo.getAge() ) :
                                            "" );
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        ageEdit.setVisibility( View.VISIBLE );
                        ageText.setVisibility( View.GONE );
                        // The picker opens at the stored birthday when one is set, otherwise at
                        // the current date.
                        ageLayout.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Calendar defCalendar;
                                if ( personInfo.getBirthday() != null )
                                {
                                    defCalendar = new GregorianCalendar();
                                    try {
                                        // A birthday that fails to parse is printed and the
                                        // calendar keeps the current time GregorianCalendar
                                        // started with.
                                        defCalendar.setTime(
                                                DateUtils2.getDateByFormat( personInfo.getBirthday(), "yyyyMMdd" ) );
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    defCalendar = Calendar.getInstance();
                                }
                                // The picker is created only once, so this start date takes effect
                                // only on the first opening.
                                showBirthPicker( defCalendar );
                            }
                        } );
                    }
                    break;
            }
        }
    }

    /**
     * 获取跳转传递的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if ( intent == null )
        {
            setResult( RESULT_CANCELED );
            finish();
        }
        // The launching screen must supply the operation type under the "OperaterType" key; every
        // mode check in this class compares against it.
        operaterType = (InsuranceManagementActivity.OperaterType) intent
                .getSerializableExtra( "OperaterType" );
        //修改时需要就医人信息
        if ( operaterType.equals( InsuranceManagementActivity.OperaterType.update ) )
            personInfo = (PersonInfoEntity) intent.getSerializableExtra( "PersonInfoEntity" );
            //新增时创建就医人对象
        else
            personInfo = new PersonInfoEntity();

    }


    /**
     * 提交时，验证输入有效性
     */
    private boolean validateInput() {
        // Checks run in a fixed order: photo, name, ID, social security number, card, person
        // number, phone, org, password. The first failure shows a toast and returns false, so only
        // one problem is reported at a time.
        if ( photoImage != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) photoImage.getTag();
            // A required photo counts as missing when photoPath is null or empty, for example
            // after a failed gallery lookup or a type change.
            if ( attributeEntity.isRequired() && StringUtils2.isEmpty( photoPath ) )
            {
                Toast.makeText( InsuranceAddModActivity.this,
                        getResources().getString( R.string.insurance_pic_empty ), Toast.LENGTH_LONG )
                        .show();
                return false;
            }
        }
        if ( nameEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) nameEdit.getTag();
            if ( attributeEntity.isRequired() && nameEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }
        }

        if ( idCardEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) idCardEdit.getTag();
            if ( attributeEntity.isRequired() && idCardEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }


            // Whenever the ID row exists its content must pass validateCard, whatever the required
            // flag says; an empty ID therefore also fails here.
            if ( !IdCardUtils2.validateCard( idCardEdit.getText().toString().trim() ) )
            {
                Toast.makeText( InsuranceAddModActivity.this,
                        getResources().getString( R.string.insurance_data_err_idcard ),
                        Toast.LENGTH_LONG ).show();
                return false;
            }
        }
        if ( socialNoEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) socialNoEdit.getTag();
            if ( attributeEntity.isRequired() && socialNoEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }
        }
        if ( cardEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) cardEdit.getTag();
            if ( attributeEntity.isRequired() && cardEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }
        }
        if ( personNumEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) personNumEdit.getTag();
            if ( attributeEntity.isRequired() && personNumEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }
        }
        if ( phoneEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) phoneEdit.getTag();
            if ( attributeEntity.isRequired() && phoneEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }
        }
        // The org text has no attribute flag: an empty value always blocks submission while the
        // org row exists.
        if ( orgEdit != null && orgEdit.getText().toString().trim().isEmpty() )
        {
            Toast.makeText( InsuranceAddModActivity.this,
                    getResources().getString( R.string.insurance_addmod_org_hint ),
                    Toast.LENGTH_LONG ).show();
            return false;
        }
        if ( passwordEdit != null )
        {
            final SiAuthAttributeEntity attributeEntity = (SiAuthAttributeEntity) passwordEdit.getTag();
            if ( attributeEntity.isRequired() && passwordEdit.getText().toString().trim().isEmpty() )
            {
                Toast.makeText( InsuranceAddModActivity.this, MessageFormat
                        .format( getResources().getString( R.string.insurance_data_empty ),
                                attributeEntity.getName() ), Toast.LENGTH_LONG ).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 提交新增就医人
     */
    private void createApi() {
        CookieStore cookieStore = new CookieStore( this );
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>( this,
                HttpUrlStore.loadBaseHttpUrl( this ), InsuranceApi.class ).setCookie( cookieStore ).create();
        if ( insuranceApi == null )
        {
            return;
        }
        // Posts the whole personInfo, by now holding the form values and any uploaded image key;
        // success hides the loading dialog, reports RESULT_OK and closes the screen.
        insuranceApi.addToList( personInfo, new ApiCallback<PersonInfoEntity>( this,
                new TypeReference<PersonInfoEntity>() {
                } ) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
                if ( progressDialog != null && progressDialog.isShow() )
                    progressDialog.hideLoading();
                setResult( RESULT_OK );
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int i, String errorMsg,
                    Throwable throwable) {
                // 显示失败消息
                if ( i > -10 && i < 10 )
                {
                    if ( StringUtils2.isNotEmpty( errorMsg ) )
                    {
                        Toast.makeText( InsuranceAddModActivity.this, errorMsg, Toast.LENGTH_LONG )
                                .show();
                    }
                }
                Logger.e( InsuranceAddModActivity.class, errorMsg );
                // On failure the screen stays open with the entered values, so the user can submit
                // again.
                if ( progressDialog != null && progressDialog.isShow() )
                    progressDialog.hideLoading();
            }
        } );
    }

    /**
     * 拍照
     */
    private void showPhotoMenu() {
        // Built once, on first use, as a full-width sheet fixed to the bottom of the screen; later
        // calls only show it again.
        if ( photoDialog == null )
        {
            photoDialog = new Dialog( this, R.style.bottomup_dialog );
            // Touching outside closes the sheet, which is the only way to dismiss the sex sheet
            // because it has no cancel button.
            photoDialog.setCanceledOnTouchOutside( true );
            Window window = photoDialog.getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //  设置显示的菜单窗口靠底部显示
            wl.gravity = Gravity.BOTTOM;
            window.setAttributes( wl );
            photoDialog.setContentView( R.layout.view_bottomup_dialog );
            photoDialog.findViewById( R.id.buttonMenuTake ).setOnClickListener( menuClickListener );
            photoDialog.findViewById( R.id.buttonMenuSelect )
                    .setOnClickListener( menuClickListener );
            photoDialog.findViewById( R.id.buttonMenuCancel ).setOnClickListener( menuClickListener );
        }
        photoDialog.show();
    }

    /**
     * 性别选择
     */
    private void showSexMenu() {
        if ( sexDialog == null )
        {
            sexDialog = new Dialog( this, R.style.bottomup_dialog );
            sexDialog.setCanceledOnTouchOutside( true );
            Window window = sexDialog.getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            window.setAttributes( wl );
            sexDialog.setContentView( R.layout.view_bottomup_dialog_sex );
            sexDialog.findViewById( R.id.buttonMenuMale ).setOnClickListener( menuClickListener );
            sexDialog.findViewById( R.id.buttonMenuFemale ).setOnClickListener( menuClickListener );
        }
        sexDialog.show();
    }

    /**
     * 出生日期选择
     */
    private void showBirthPicker(Calendar defCalendar) {
        if ( birthDialog == null )
        {
            // The listener captures only the first call's arguments; defCalendar passed on later
            // calls is ignored because the dialog is reused.
            birthDialog = new DatePickerDialog( this, defCalendar,
                    new DatePickerDialog.DateRangeListener() {

                        @Override
                        public void pickDateRange(Calendar calendar) {
                            // Setting birthDate makes submitInfo prefer this date over the one
                            // derived from the ID number.
                            birthDate = calendar.getTime();
                            personInfo.setBirthday( DateUtils2.getStringByFormat( calendar.getTime(), "yyyyMMdd" ) );
                            try {
                                // The age comes from personInfo.getAge, which uses the birthday
                                // just stored; a non-positive result shows blank and any exception
                                // is printed.
                                ageEdit
                                        .setText( personInfo.getAge() > 0 ? Integer
                                                .toString( personInfo.getAge() ) : "" );
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
            );
        }
        birthDialog.show();
    }

    /**
     * 菜单关闭
     */
    private void dismissMenus() {
        // Each dialog is checked for null and visibility, so this can be called whichever sheets
        // have been created.
        if ( photoDialog != null && photoDialog.isShowing() )
            photoDialog.dismiss();
        if ( sexDialog != null && sexDialog.isShowing() )
            sexDialog.dismiss();
        if ( birthDialog != null && birthDialog.isShowing() )
            birthDialog.dismiss();
    }

    /**
     * 远程设置默认就医人
     */
    private void setDefaultRemote(String id) {
        CookieStore cookieStore = new CookieStore( this );
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>( this,
                HttpUrlStore.loadBaseHttpUrl( this ), InsuranceApi.class ).setCookie( cookieStore ).create();
        if ( insuranceApi == null )
        {
            return;
        }
        // The loading dialog is shown after the API is built, so an unavailable API returns
        // without showing it.
        if ( progressDialog != null && !progressDialog.isShow() )
            progressDialog.showLoading( null );
        insuranceApi.setDefault( id, new ApiCallback<String>( this, String.class ) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String s) {
                // Only the reply "OK" triggers the success toast; the loading dialog is hidden
                // either way.
                if ( s.equals( "OK" ) )
                {
                    Toast.makeText( InsuranceAddModActivity.this,
                            getResources().getString( R.string.insurance_addmod_default_success ),
                            Toast.LENGTH_LONG ).show();
                }
                if ( progressDialog != null && progressDialog.isShow() )
                    progressDialog.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int i, String errorMsg,
                    Throwable throwable) {
                // 显示失败消息
                if ( i > -10 && i < 10 )
                {
                    if ( StringUtils2.isNotEmpty( errorMsg ) )
                    {
                        Toast.makeText( InsuranceAddModActivity.this, errorMsg, Toast.LENGTH_LONG )
                                .show();
                    }
                }
                Logger.e( InsuranceAddModActivity.class.getSimpleName(), errorMsg );
                if ( progressDialog != null && progressDialog.isShow() )
                    progressDialog.hideLoading();
            }
        } );
    }

    /**
     * 删除前确认
     */
    private void confirmDelete(final PersonInfoEntity person) {
        // The dialog cannot be dismissed by back or outside touches; the user must confirm or
        // cancel, and only confirm calls deleteRemote.
        new MaterialDialog.Builder( this )
                .title( R.string.prompt_alert )
                .content( String
                        .format( getResources().getString( R.string.insurance_confirm_delete ),
                                person.getName() ) )
                .positiveText( R.string.action_confirm )
                .onPositive( new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteRemote( person );
                        dialog.dismiss();
                    }
                } )
                .negativeText( R.string.action_cancel )
                .onNegative( new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                } )
                .cancelable( false )
                .show();
    }

    /**
     * 显示项目的说明
     */
    private void showAnnotate(SiAuthAttributeEntity siAuthAttributeEntity) {
        // The title fills the annotation title pattern with the attribute name, and the body is
        // the attribute's annotate text.
        new MaterialDialog.Builder( this )
                .title( String
                        .format( getResources().getString( R.string.insurance_annotate_title ),
                                siAuthAttributeEntity.getName() ) )
                .content( siAuthAttributeEntity.getAnnotate() )
                .positiveText( R.string.action_confirm )
                .onPositive( new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                } )
                .cancelable( false )
                .show();
    }

    /**
     * 远程删除信息
     */
    private void deleteRemote(PersonInfoEntity personInfoEntity) {
        CookieStore cookieStore = new CookieStore( this );
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>( this,
                HttpUrlStore.loadBaseHttpUrl( this ), InsuranceApi.class ).setCookie( cookieStore ).create();
        if ( insuranceApi == null )
        {
            return;
        }
        // The id is kept in a final local so the success callback can compare it with the cached
        // selected insurance.
        final String id = personInfoEntity.getId();
        insuranceApi.delModList( personInfoEntity.getId(),
                new ApiCallback<String>( this, new TypeReference<String>() {
                } ) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String s) {
                        // On "OK", a cached selection for this same person is cleared so other
                        // screens do not keep using a deleted entry. The screen then closes
                        // without calling setResult.
                        if ( s != null && s.equals( "OK" ) )
                        {
                            if ( InsuranceStore.hasSelectedInsurance( InsuranceAddModActivity.this ) )
                            {
                                if ( InsuranceStore.getInsurance( InsuranceAddModActivity.this ).getId()
                                        .equals( id ) )
                                    InsuranceStore.clearInsuranceCache( InsuranceAddModActivity.this );
                            }
                            Toast.makeText( InsuranceAddModActivity.this,
                                    getResources().getString( R.string.insurance_addmod_delete_success ),
                                    Toast.LENGTH_LONG ).show();
                            finish();
                        }
                        else
                        {
                            // Any reply other than "OK" is shown to the user as given, and the
                            // screen stays open.
                            Toast.makeText( InsuranceAddModActivity.this, s, Toast.LENGTH_LONG ).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int i, String errorMsg,
                            Throwable throwable) {
                        // 显示失败消息
                        if ( i > -10 && i < 10 )
                        {
                            if ( StringUtils2.isNotEmpty( errorMsg ) )
                            {
                                Toast.makeText( InsuranceAddModActivity.this, errorMsg, Toast.LENGTH_LONG )
                                        .show();
                            }
                        }
                        Logger.e( InsuranceListAdapter.class, errorMsg );
                    }
                } );
    }

    /**
     * 加载已选择的就医类型信息（修改时的默认值）
     */
    private void loadSiTypeInfo() {
        // A person that already carries a type code gets that single type fetched by code;
        // otherwise the city's type list is fetched.
        if ( personInfo != null && personInfo.getSiTypeCode() != null )
        {
            CookieStore cookieStore = new CookieStore( this );
            SiTypeApi siTypeApi = new ServiceBuilder<SiTypeApi>( this,
                    HttpUrlStore.loadBaseHttpUrl( this ), SiTypeApi.class ).setCookie( cookieStore ).create();
            if ( siTypeApi == null )
            {
                return;
            }
            siTypeApi.getSiTypeByCode( personInfo.getSiTypeCode(),
                    new ApiCallback<SITypeEntity>( this, new TypeReference<SITypeEntity>() {
                    } ) {
                        @Override
                        public void onSuccess(int statusCode, List<Header> headers, SITypeEntity sITypeEntity) {
                            // A null type shows the empty-list toast and renders no rows, leaving
                            // the form blank.
                            if ( sITypeEntity == null )
                            {
                                Toast.makeText( InsuranceAddModActivity.this,
                                        InsuranceAddModActivity.this.getText( R.string.list_empty ),
                                        Toast.LENGTH_LONG ).show();
                                return;
                            }
                            siType = sITypeEntity;
                            renderAttributes( siType );
                        }

                        @Override
                        public void onFailure(int statusCode, List<Header> headers, int i, String errorMsg,
                                Throwable throwable) {
                            // 显示失败消息
                            if ( i > -10 && i < 10 )
                            {
                                if ( StringUtils2.isNotEmpty( errorMsg ) )
                                {
                                    Toast.makeText( InsuranceAddModActivity.this, errorMsg, Toast.LENGTH_LONG )
                                            .show();
                                }
                            }
                            Logger.e( InsuranceAddModActivity.class, errorMsg );
                        }
                    } );
        }
        else
        {
            // Without a stored city the list cannot be fetched, so the screen shows a load-error
            // toast and closes.
            final String cityCode = CityPrefs.getCityId( this );
            if ( StringUtils2.isEmpty( cityCode ) )
            {
                Toast.makeText( InsuranceAddModActivity.this,
                        getResources().getString( R.string.insurance_addmod_load_error ),
                        Toast.LENGTH_LONG ).show();
                this.finish();
                return;
            }
            CookieStore cookieStore = new CookieStore( this );
            InsuranceOrgSelectActivity.SiTypeApi siTypeApi = new ServiceBuilder<InsuranceOrgSelectActivity.SiTypeApi>(
                    this,
                    HttpUrlStore.loadBaseHttpUrl( this ), InsuranceOrgSelectActivity.SiTypeApi.class ).setCookie(
                    cookieStore ).create();
            if ( siTypeApi == null )
            {
                return;
            }
            siTypeApi.getList( cityCode,
                    new ApiCallback<List<SITypeEntity>>( this,
                            new TypeReference<List<SITypeEntity>>() {
                            } ) {
                        @Override
                        public void onSuccess(int statusCode, List<Header> headers,
                                List<SITypeEntity> sITypeEntities) {
                            // A null or empty list renders nothing and shows no message.
                            if ( sITypeEntities == null )
                            {
                                return;
                            }
                            if ( sITypeEntities.size() > 0 )
                            {
                                // In update mode every type whose code equals the person's is
                                // rendered, so with duplicate codes the last match stays on
                                // screen. In add mode the first type in the list is the default.
                                if ( operaterType.equals(
                                        InsuranceManagementActivity.OperaterType.update ) )
                                {
                                    for ( SITypeEntity sITypeEntity : sITypeEntities )
                                    {
                                        if ( sITypeEntity.getCode().equals( personInfo.getSiTypeCode() ) )
                                        {
                                            siType = sITypeEntity;
                                            renderAttributes( sITypeEntity );
                                        }
                                    }
                                }
                                else
                                {
                                    siType = sITypeEntities.get( 0 );
                                    renderAttributes( sITypeEntities.get( 0 ) );
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, List<Header> headers, int i, String errorMsg,
                                Throwable throwable) {
                            // 显示失败消息
                            if ( i > -10 && i < 10 )
                            {
                                if ( StringUtils2.isNotEmpty( errorMsg ) )
                                {
                                    Toast.makeText( InsuranceAddModActivity.this, errorMsg, Toast.LENGTH_LONG )
                                            .show();
                                }
                            }
                            Logger.e( InsuranceOrgSelectActivity.class, errorMsg );
                        }
                    } );
        }

    }

    /**
     * Retrofit interface for fetching one insurance type, by numeric id or by code. The path value
     * replaces the brace placeholder in the POST URL, and the result is delivered through the
     * callback.
     */
    public interface SiTypeApi {
        @POST("/sitype/v1.1/get/{orgid}.action")
        void getSiTypeById(@Path("orgid") Long siTypeId, ApiCallback<SITypeEntity> callback);

        @POST("/sitype/v1.1/getByCode/{orgcode}.action")
        void getSiTypeByCode(@Path("orgcode") String siTypeId, ApiCallback<SITypeEntity> callback);
    }

}
