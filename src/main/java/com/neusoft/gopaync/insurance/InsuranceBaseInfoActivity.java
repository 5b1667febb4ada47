/*
 * Presents one insured person's base details in one of two modes chosen by the OperaterType intent
 * extra. In add mode the user types a name and ID number and picks sex, birth date, relation and
 * insurance type before submitting. In update mode the record is shown read-only, and each change
 * is pushed to the server at once. onCreate runs initView, initData, initListeners and
 * refreshViews in that order, because everything after initView reads the operaterType and
 * personInfo that initData loads from the intent. personInfo is the shared working record that
 * receives every edit: the ID watcher, the bottom-up dialogs, the type picker and activity results
 * all write into it. Server calls go through InsuranceApi with a CookieStore and keep the default
 * person cached in InsuranceStore in step with the server.
 */
package com.neusoft.gopaync.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity.OperaterType;
import com.neusoft.gopaync.insurance.adapter.RelationAdapter;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.ModifyPersonInfoDto;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 参保人基本信息页
 * <br><b>功能描述：</b>参保人新增、修改和删除(共用此页)
 */
public class InsuranceBaseInfoActivity extends SiFragmentActivity {

    /**
     * Name, ID and phone each have an EditText and a TextView twin. refreshViews shows the
     * EditText in add mode and the TextView, with a masked ID, in update mode.
     */
    private EditText nameEdit;                  //姓名输入
    private TextView nameText;                  //姓名显示
    private EditText idEdit;                    //身份证输入
    private TextView idText;                    //身份证显示
    /**
     * Filled either by the ID watcher from the ID number or by the sex dialog. saveBaseInfo takes
     * the person's sex from this displayed text rather than from personInfo.
     */
    private TextView sexText;                   //性别
    /**
     * Shows whole years of age. In add mode, tapping it opens the date dialog, which writes the
     * birth date into personInfo.
     */
    private TextView ageText;                   //年龄显示
    private TextView relationText;              //关系
    private TextView siTypeText;                //参保类型
    /**
     * initView hides both phone views in every mode, so this screen never shows or edits the
     * phone.
     */
    private EditText phoneEdit;                 //编辑模式下电话显示框
    private TextView phoneText;                 //查看模式下的显示框
    private RelativeLayout defDivider;
    /**
     * The default-person row, visible in both modes. Tapping it toggles defaultChecked, and in
     * update mode it can also call setDefaultInsurance right away.
     */
    private RelativeLayout defLayout;
    private ImageView defImage;
    private TextView defHint;
    private RelativeLayout authDivider;
    /**
     * The real-name authentication row. refreshViews shows it only in update mode, and only update
     * mode attaches its click listener.
     */
    private RelativeLayout authLayout;
    private TextView authText;

    /**
     * Shown before add, update and set-default requests and hidden in their callbacks. The isShow
     * checks keep a second request from opening it twice.
     */
    private LoadingDialog2 loadingDialog;       //请求加载显示组件
    /**
     * The three bottom-up dialogs are built lazily on first show, then kept and reused.
     * dismissDialogs closes whichever of them is open.
     */
    private Dialog sexDialog;                   //性别选择列表
    private Dialog relationDialog;              //与本人关系列表
    private Dialog dateDialog;                  //出生日期选择


    /**
     * Read from the intent extra of the same name. Every branch compares it with update only, so
     * any other value behaves as add mode.
     */
    private OperaterType operaterType;          //新增/修改标识

    /**
     * In update mode, refreshViews seeds this from personInfo.isDef(). In add mode it starts false
     * and is copied into personInfo only when saveBaseInfo runs.
     */
    private boolean defaultChecked = false;    //默认就诊人标识
    /**
     * In update mode this comes from the intent extra. In add mode it is a new empty entity. It is
     * later replaced by the server's response after an add, or by the entity returned with request
     * code 55.
     */
    private PersonInfoEntity personInfo;
    /**
     * One listener serves the sex rows and the date buttons and dispatches on view id. It is
     * assigned in initListeners, and dialogs can only be built after that, so it is never null
     * when wired.
     */
    private View.OnClickListener dialogClickListener;   //对话框Dialog相关的监听器
    /**
     * Set by loadSiTypes or by the picker result. validateInput refuses to save while it is still
     * null.
     */
    private SITypeEntity siType = null;
    /**
     * Written only in saveBaseInfo, where it is parsed from the ID number as a fallback birth
     * date.
     */
    private Date birthday;                      //由身份证得到的出生日期

    /**
     * The call order matters: initData must set operaterType and personInfo before initListeners
     * and refreshViews branch on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_info);

        initView();
        initData();
        initListeners();
        refreshViews();
    }

    @Override
    protected void initView() {
        nameEdit = (EditText)findViewById(R.id.editTextName);
        nameText = (TextView)findViewById(R.id.textViewName);
        idEdit = (EditText)findViewById(R.id.editTextID);
        idText = (TextView)findViewById(R.id.textViewID);
        sexText = (TextView)findViewById(R.id.editTextSex);
        ageText = (TextView)findViewById(R.id.editTextAge);
        relationText = (TextView)findViewById(R.id.editTextRelation);
        siTypeText = (TextView)findViewById(R.id.editTextSitype);

        phoneEdit = (EditText)findViewById(R.id.editTextPhone);
        phoneText = (TextView)findViewById(R.id.textViewPhone);

        defDivider = (RelativeLayout)findViewById(R.id.layoutDefDivider);
        defLayout = (RelativeLayout)findViewById(R.id.layoutDef);
        defImage = (ImageView)findViewById(R.id.imageViewDef);
        defHint = (TextView)findViewById(R.id.textViewDefHint);

        authDivider = (RelativeLayout)findViewById(R.id.layoutAuthDivider);
        authLayout = (RelativeLayout)findViewById(R.id.layoutAuth);
        authText = (TextView)findViewById(R.id.textViewAuth);

        //不在新增/修改页显示
        phoneEdit.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        // Created once here and reused by every request method in this screen.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Must run first, since the mode check below dereferences operaterType.
        loadIntentData();

        String titleStr;
        String actionBtnStr;
        // Update mode titles the screen "modify" and turns the action button into delete. Add mode
        // uses the add title and a submit button.
        if(operaterType.equals(OperaterType.update)){
            titleStr = getResources().getString(R.string.insurance_addmod_title_mod);
            actionBtnStr = getResources().getString(R.string.insurance_addmod_delete);
        }else{
            titleStr = getResources().getString(R.string.insurance_addmod_title_add);
            actionBtnStr = getResources().getString(R.string.insurance_addmod_submit);
        }
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same action button either asks to confirm deleting the current
                        // person or validates the form and submits a new one.
                        if(operaterType.equals(OperaterType.update)){
                            showDeleteConfirm(personInfo);
                        }else{
                            saveBaseInfo();
                        }
                    }
                },
                actionBtnStr,
                titleStr);
    }

    @Override
    protected void initListeners() {
        defLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing person who is already the default cannot be unchecked here. For
                // example, tapping the row while isDef is true in update mode only shows the error
                // toast and leaves the flag set.
                if(operaterType.equals(OperaterType.update) && defaultChecked){
                    Toast.makeText(InsuranceBaseInfoActivity.this, getResources().getString(R.string.insurance_addmod_default_err), Toast.LENGTH_LONG).show();
                    return;
                }
                // In add mode the flag toggles freely. It reaches the server only inside the add
                // request.
                defaultChecked = !defaultChecked;
                personInfo.setDef(defaultChecked);
                defImage.setImageResource(defaultChecked ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n);
                //立即设置默认就诊人
                if(operaterType.equals(OperaterType.update) && defaultChecked){
                    setDefaultInsurance(personInfo.getId());
                }
            }
        });


        //根据身份证号自动填写性别和年龄
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Three outcomes per edit. Empty text hides the keyboard. An ID that passes
            // IdCardUtils2.validateCard fills sex and age and stores the birth date. Any other
            // text resets sex to unknown and clears the age.
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().isEmpty()){
                    hideInputMethod();
                }else if(IdCardUtils2.validateCard(editable.toString())){
                    if(sexText != null){
                        String sex = IdCardUtils2.getGenderByIdCard(editable.toString());
                        // The helper returns a gender code. "M" and "F" map to the male and female
                        // labels, and anything else maps to the unknown label.
                        if(sex.equals("M")){
                            sexText.setText(getResources().getString(R.string.insurance_sex_menu_male));
                        }else if(sex.equals("F")){
                            sexText.setText(getResources().getString(R.string.insurance_sex_menu_female));
                        }else{
                            sexText.setText(getResources().getString(R.string.insurance_sex_menu_unknown));
                        }

                    }
                    if(ageText != null){
                        String birthdayStr = IdCardUtils2.getBirthByIdCard(editable.toString());
                        // A null birth string is stored as "0". Because personInfo's birthday is
                        // then non-null, saveBaseInfo will not replace it with its own parsed
                        // value.
                        if(birthdayStr == null){
                            birthdayStr = "0";
                        }
                        personInfo.setBirthday(birthdayStr);

                        int age = IdCardUtils2.getAgeByIdCard(editable.toString());
                        // A negative age from the helper is shown as an empty field rather than a
                        // number.
                        ageText.setText(age<0 ? "" : Integer.toString(age));
                    }
                }else{
                    if(sexText != null){
                        sexText.setText(getResources().getString(R.string.insurance_sex_menu_unknown));
                    }
                    if(ageText != null){
                        ageText.setText("");
                    }
                }
            }
        });


        // Update mode wires only the authentication row. The sex, age, relation and type pickers
        // are clickable only in add mode.
        if(operaterType.equals(OperaterType.update)){
            authLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAuthRouter();
                }
            });
        }else{
            sexText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each picker refuses to open without a working record and shows the no-data
                    // toast instead.
                    if(personInfo == null){
                        Toast.makeText(InsuranceBaseInfoActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showSexDialog();
                }
            });

            ageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(personInfo == null){
                        Toast.makeText(InsuranceBaseInfoActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showDateDialog();
                }
            });
            relationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(personInfo == null){
                        Toast.makeText(InsuranceBaseInfoActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showRelationDialog();
                }
            });
            siTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(personInfo == null){
                        Toast.makeText(InsuranceBaseInfoActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Opens the type list in selection mode. The choice comes back to
                    // onActivityResult under request code 2.
                    Intent intent = new Intent();
                    intent.setClass(InsuranceBaseInfoActivity.this, InsuranceSiTypeListActivity.class);
                    intent.putExtra("selectType", 1);   //查询选择
                    startActivityForResult(intent, 2);
                }
            });
        }

        dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a record there is nothing to write, so any tap just closes the dialogs.
                if(personInfo == null){
                    dismissDialogs();
                    return;
                }
                // The DTO carries the person's id plus only the single field changed below, so an
                // update request sends a partial change.
                ModifyPersonInfoDto imageUrlDto = new ModifyPersonInfoDto();
                imageUrlDto.setId(personInfo.getId());
                switch(view.getId()){
                    case R.id.layoutMale:
                        // personInfo is written and a server update is sent only when the choice
                        // differs from the stored sex. The label is set either way. The other two
                        // sex rows follow the same pattern.
                        if(!"男".equals(personInfo.getSex())){
                            personInfo.setSex("男");
                            if(operaterType.equals(OperaterType.update)){
                                imageUrlDto.setSex("男");
                                updateInsurance(imageUrlDto);
                            }
                        }
                        sexText.setText("男");
                        dismissDialogs();
                        break;
                    case R.id.layoutFemale:
                        if(!"女".equals(personInfo.getSex())){
                            personInfo.setSex("女");
                            if(operaterType.equals(OperaterType.update)){
                                imageUrlDto.setSex("女");
                                updateInsurance(imageUrlDto);
                            }
                        }
                        sexText.setText("女");
                        dismissDialogs();
                        break;
                    case R.id.layoutUnknown:
                        if(!"保密".equals(personInfo.getSex())){
                            personInfo.setSex("保密");
                            if(operaterType.equals(OperaterType.update)){
                                imageUrlDto.setSex("保密");
                                updateInsurance(imageUrlDto);
                            }
                        }
                        sexText.setText("保密");
                        dismissDialogs();
                        break;
                    // Cancel discards the picker's position. The picker keeps that position the
                    // next time the reused dialog opens.
                    case R.id.buttonDateMenuCancel:
                        dismissDialogs();
                        break;
                    case R.id.buttonDateMenuOkay:
                        DatePicker datePicker = (DatePicker)dateDialog.findViewById(R.id.datePicker);
                        if(datePicker != null){
                            Calendar calendar = Calendar.getInstance();
                            // Builds the chosen date. The check below skips all work when it
                            // equals the stored yyyyMMdd birthday.
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            //没有改变
                            if(personInfo.getBirthday() != null
                                    && DateUtils2.getDateByFormat(personInfo.getBirthday(), "yyyyMMdd").compareTo(calendar.getTime()) == 0){
                                dismissDialogs();
                                break;
                            }

                            Date date = calendar.getTime();
                            // calculateAge returns -1 for a future date after showing its own
                            // toast. In that case nothing is stored, but the dialog still closes.
                            int age = calculateAge(date);
                            if(age>=0){
                                ageText.setText(Integer.toString(age));
                                // Stored in the same compact form the ID watcher uses. For
                                // example, the third of March in year 1990 becomes "19900305".
                                personInfo.setBirthday(DateUtils2.getStringByFormat(date, "yyyyMMdd"));

                                if(operaterType.equals(OperaterType.update)){
                                    imageUrlDto.setBirthday(DateUtils2.getStringByFormat(date, "yyyyMMdd"));
                                    updateInsurance(imageUrlDto);
                                }
                            }
                            dismissDialogs();
                        }
                        break;
                }
            }
        };

        //新增状态，加载参保类型
        if(!operaterType.equals(OperaterType.update)){
            // In add mode the form starts with the first insurance type the server lists, so the
            // type field is pre-filled.
            loadSiTypes();

            // Puts the cursor in the name field so the delayed keyboard opens for it.
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            //延时让键盘自动打开
            Timer timer = new Timer();
            // The task runs once, 300 ms later, on the Timer's own thread, and toggles the soft
            // keyboard.
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        }
    }

    private void loadIntentData(){
        Intent intent = getIntent();
        // A missing intent marks the result as cancelled and finishes the screen.
        if(intent == null){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        // This extra decides the mode, and the mode decides where personInfo comes from.
        operaterType = (OperaterType) intent.getSerializableExtra("OperaterType");
        if(operaterType.equals(OperaterType.update)){
            // In update mode personInfo may be null if the extra is absent. refreshViews and the
            // click guards check for that.
            personInfo = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
        }else{
            personInfo = new PersonInfoEntity();
        }
    }

    private void loadSiTypes(){
        // The type list is city-specific. Without a stored city id the screen shows an error and
        // closes, because a new person cannot be given a type.
        String cityId = CityPrefs.getCityId(this);
        if(StringUtils2.isEmpty(cityId)){
            Toast.makeText(this, getResources().getString(R.string.insurance_sitype_load_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        InsuranceSiTypeListActivity.SiTypeApi apiService = new ServiceBuilder<InsuranceSiTypeListActivity.SiTypeApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceSiTypeListActivity.SiTypeApi.class)
                .create();
        if(apiService == null) return;

        // Asks for the city's types with a fixed "0" second argument and treats the first entry of
        // the reply as the default.
        apiService.getList(cityId, "0", new ApiCallback<List<SITypeEntity>>(this, new TypeReference<List<SITypeEntity>>(){
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, List<SITypeEntity> entity) {
                    // An empty or null reply leaves siType null, so validateInput blocks saving
                    // until the user picks a type.
                    if(entity != null && entity.size()>0){
                        siType = entity.get(0);
                        personInfo.setSiTypeCode(siType.getCode());
                        personInfo.setSiTypeName(siType.getName());
                        //自费
                        personInfo.setSitype(!"999999999".equals(siType.getCode()));
                        siTypeText.setText(siType.getName());
                    }
                }
                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorStatus, String msg, Throwable throwable) {
                    // A failure is only logged, so the type field stays empty and the user must
                    // pick one by hand.
                    Logger.e(InsuranceBaseInfoActivity.class.getSimpleName(), msg);
                }
            });
    }



    /**
     *  根据数据刷新画面
     */
    private void refreshViews(){
        // Update mode shows the stored record read-only. Add mode shows the editable inputs.
        if(operaterType.equals(OperaterType.update)){
            // With no record, the views keep their layout defaults.
            if(personInfo == null) return;

            // Reseeded on each refresh, so after a result-55 refresh the default-row rule follows
            // the new record.
            defaultChecked = personInfo.isDef();
            nameEdit.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(personInfo.getName());
            idEdit.setVisibility(View.GONE);
            idText.setVisibility(View.VISIBLE);
            // The full ID number is never displayed here, only IdCardUtils' masked form.
            idText.setText(IdCardUtils.getMaskedIdNo(personInfo.getIdCardNo()));

            sexText.setText(personInfo.getSex());
            // Clearing the compound drawables removes the arrow hints, since these fields are not
            // pickers in this mode.
            sexText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            // A negative stored age is shown as the fixed "unknown" label.
            ageText.setText(personInfo.getAge()>=0 ? Integer.toString(personInfo.getAge()) : "未知");
            ageText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            // The relation is stored as a decimal string index into PersonRelation.values(), so it
            // must parse as an int within the enum's range. For example, "2" shows the text of
            // values()[2].
            relationText.setText(PersonRelation.values()[Integer.valueOf(personInfo.getRelation())].toString());
            relationText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            siTypeText.setText(personInfo.getSiTypeName());
            siTypeText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            defLayout.setVisibility(View.VISIBLE);
            defImage.setImageResource(defaultChecked ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n);
            defHint.setText(R.string.insurance_addmod_set_default);

            authLayout.setVisibility(View.VISIBLE);
            authDivider.setVisibility(View.VISIBLE);
            // There are three display states. Authenticated with sitype gives blue
            // certified-insured text. Authenticated without sitype gives gray
            // certified-self-paying text. Not authenticated gives the hint-gray unauthorized text.
            if(personInfo.isAuth()){
                if(personInfo.isSitype()){
                    authText.setTextColor(getResources().getColor(R.color.blue_orginal));
                    authText.setText(R.string.insurance_addmod_auth_certified_si);  //已实名认证-医保
                }else{
                    authText.setTextColor(getResources().getColor(R.color.gray_orginal));
                    authText.setText(R.string.insurance_addmod_auth_certified_own);  //已实名认证-自费
                }
            }else{
                authText.setTextColor(getResources().getColor(R.color.gray_hint));
                authText.setText(R.string.insurance_addmod_auth_unauthorized);  //未实名认证
            }
        }else{
            // Add mode shows the editable name and ID inputs, a default-member hint, no
            // authentication row, and arrow hints on the sex and age pickers.
            nameEdit.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            idEdit.setVisibility(View.VISIBLE);
            idText.setVisibility(View.GONE);

            defLayout.setVisibility(View.VISIBLE);
            defImage.setImageResource(defaultChecked ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n);
            defHint.setText(R.string.insurance_addmod_default_member);

            authLayout.setVisibility(View.GONE);
            authDivider.setVisibility(View.GONE);

            sexText.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.arrow_item_r),null);
            ageText.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.arrow_item_r),null);
        }
    }


    /**
     *  验证参保人信息
     */
    private boolean validateInput() {
        //姓名
         if(nameEdit != null && nameEdit.getText().toString().trim().isEmpty()){
            // The checks run in the order name, ID, relation, type and stop at the first failure.
            // Each failure shows one toast and returns false.
            Toast.makeText(this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "姓名"), Toast.LENGTH_LONG).show();
            return false;
        }

        //身份证号码
        if(idEdit != null){
            // The ID is uppercased and trimmed before validation, so a trailing lowercase x and
            // surrounding spaces are accepted. saveBaseInfo stores it in the same normalised form.
            String idCard = idEdit.getText().toString().toUpperCase().trim();
            if(StringUtils2.isEmpty(idCard)){
                Toast.makeText(this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "身份证号"), Toast.LENGTH_LONG).show();
                return false;
            }else if(!IdCardUtils2.validateCard(idCard)){
                Toast.makeText(this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        //与本人关系
        if(relationText != null && relationText.getText().toString().trim().isEmpty()){
            // The relation is checked through its label, which only the relation dialog fills.
            Toast.makeText(this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "与本人关系"), Toast.LENGTH_LONG).show();
            return false;
        }

        //参保类型
        if(siType == null){
            // siType is filled only by loadSiTypes or by a picker result. The type label is not
            // checked.
            Toast.makeText(this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "参保类型"), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void showDeleteConfirm(final PersonInfoEntity person){
        // The dialog cannot be cancelled, so the user must press confirm or cancel. Confirm starts
        // the delete and then closes the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(String.format(getResources().getString(R.string.insurance_confirm_delete),
                        person.getName()))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteInsurance(person);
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

    private void saveBaseInfo(){
        // Nothing is copied into personInfo unless every check passes.
        if(!validateInput()) return;

        // The name is stored untrimmed, even though validation checked the trimmed text.
        if(nameEdit != null) personInfo.setName(nameEdit.getText().toString());

        String userPhone = LoginModel.getLoginPhone();
        // When no login phone is available, a fixed string of eleven zeros is sent instead.
        if(StringUtils2.isEmpty(userPhone)) userPhone = "00000000000";
        personInfo.setPhone(userPhone);

        if(idEdit != null){
            String idCardStr = idEdit.getText().toString().toUpperCase().trim();
            personInfo.setIdCardNo(idCardStr);
            // birthday is derived from the current ID on each call; it is only used when no
            // birth date has been set by the ID watcher or the date dialog.
            birthday = DateUtils2.getDateByFormat(IdCardUtils2.getBirthByIdCard(idCardStr), "yyyyMMdd");
            if(personInfo.getBirthday() == null){
                personInfo.setBirthday(DateUtils2.getStringByFormat(birthday, "yyyyMMdd"));
            }
        }
        // Sex is taken from the displayed text, which the ID watcher and the sex dialog fill.
        if(sexText != null) personInfo.setSex(sexText.getText().toString());
        // The default flag goes to the server inside the add request. No separate set-default call
        // is made for a new person.
        personInfo.setDef(defaultChecked);

        addInsurance();
    }

    /**
     *  新增参保人信息
     */
    private void addInsurance() {
        CookieStore cookieStore = new CookieStore(this);
        // Each request builds its own service with a fresh CookieStore. A null service quietly
        // skips the request.
        InsuranceApi apiService = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
            .setCookie(cookieStore).create();
        if(apiService == null) return;

        String cityId = CityPrefs.getCityId(this);
        // The city id is required and must be numeric, because it is parsed to an int for the
        // entity.
        if(StringUtils2.isEmpty(cityId)){
            Toast.makeText(this, getResources().getString(R.string.insurance_addmod_load_error), Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        personInfo.setCityId(Integer.parseInt(cityId));

        // Shown only if not already visible, so overlapping requests do not stack loaders.
        if(loadingDialog != null && !loadingDialog.isShow()) loadingDialog.showLoading(null);
        apiService.addToList(personInfo, new ApiCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
                if(loadingDialog!=null && loadingDialog.isShow()) loadingDialog.hideLoading();
                if(entity!=null){
                    // The server's copy, which may carry fields such as the id, replaces the local
                    // record before it is cached or passed on.
                    personInfo = entity;
                    // Only a new default person is written to the local InsuranceStore cache.
                    if(personInfo.isDef()){
                        InsuranceStore.saveInsurance(InsuranceBaseInfoActivity.this, personInfo);
                    }

                    //非自费
                    if(!"999999999".equals(personInfo.getSiTypeCode())){
                        Intent intent = new Intent();
                        intent.setClass(InsuranceBaseInfoActivity.this, InsuranceBaseSuccessActivity.class);
                        intent.putExtra("PersonInfoEntity", personInfo);
                        startActivityForResult(intent, 333);
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                // Only error codes from -9 to 9 that carry a message are shown to the user, so
                // code 3 with text shows a toast while code 404 is only logged. Every failure
                // hides the loader.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceBaseInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceBaseInfoActivity.class, msg);
                if(loadingDialog!=null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    /**
     *  修改参保人信息
     */
    private void updateInsurance(final ModifyPersonInfoDto dto) {
        // Used for each single-field edit made through dialogClickListener. It reports the outcome
        // by toast and refreshes the cache.
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi apiService = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
            .setCookie(cookieStore).create();
        if(apiService == null) return;

        if(loadingDialog!=null && !loadingDialog.isShow()) loadingDialog.showLoading(null);
        apiService.updateInsurance(dto, new ApiCallback<String>(this, new TypeReference<String>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String entity) {
                // Success is the literal body "OK", compared case-sensitively here, while
                // deleteInsurance ignores case. Any other body is shown as a toast.
                if(entity.equals("OK")){
                    // The masked ID label changes only when the DTO carried an ID number.
                    if(dto.getIdCardNo()!=null){
                        idText.setText(IdCardUtils.getMaskedIdNo(dto.getIdCardNo()));
                    }

                    //更新缓存信息
                    if(InsuranceStore.hasSelectedInsurance(InsuranceBaseInfoActivity.this)) {
                        PersonInfoEntity defaultInsurance = InsuranceStore.getInsurance(InsuranceBaseInfoActivity.this);
                        if(defaultInsurance != null && dto.getId().equals(defaultInsurance.getId())){
                            defaultInsurance.setPhone(dto.getPhone());
                            defaultInsurance.setBirthday(dto.getBirthday());
                            defaultInsurance.setImageUrl(dto.getImageUrl());
                            InsuranceStore.saveInsurance(InsuranceBaseInfoActivity.this, defaultInsurance);
                        }
                    }
                }else{
                    Toast.makeText(InsuranceBaseInfoActivity.this, entity, Toast.LENGTH_LONG).show();
                }

                if(loadingDialog!=null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceBaseInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceBaseInfoActivity.class, msg);
                if(loadingDialog!=null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 删除参保人
     */
    private void deleteInsurance(final PersonInfoEntity person){
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi apiService = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
                .setCookie(cookieStore).create();
        if (apiService == null) return;

        // The id is captured up front for comparison with the cached default inside the callback.
        final String id = person.getId();
        apiService.delModList(person.getId(), new ApiCallback<String>(this, new TypeReference<String>() {}){
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String entity) {
                // After a successful delete, the cached default is cleared if it was this person.
                // The screen then finishes with RESULT_CANCELED, not RESULT_OK.
                if("OK".equalsIgnoreCase(entity)){
                    //同时更新缓存信息
                    if(InsuranceStore.hasSelectedInsurance(InsuranceBaseInfoActivity.this)) {
                        PersonInfoEntity defaultInsurance = InsuranceStore.getInsurance(InsuranceBaseInfoActivity.this);
                        if(defaultInsurance != null && id.equals(defaultInsurance.getId())){
                            InsuranceStore.clearInsuranceCache(InsuranceBaseInfoActivity.this);
                        }
                    }
                    Toast.makeText(InsuranceBaseInfoActivity.this, getResources().getString(R.string.insurance_addmod_delete_success), Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }else{
                    Toast.makeText(InsuranceBaseInfoActivity.this, entity, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                if(errorCode>-10 && errorCode<10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceBaseInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                // No loading dialog is used for deletion, so failure only toasts and logs.
                Logger.e(InsuranceBaseInfoActivity.class, msg);
            }
        });
    }


    /**
     *  设置默认参保人
     */
    private void setDefaultInsurance(String personId) {
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi apiService = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
            .setCookie(cookieStore).create();
        if(apiService == null) return;

        if(loadingDialog!=null && !loadingDialog.isShow()) loadingDialog.showLoading(null);
        // This callback is given String.class rather than a TypeReference to describe the body
        // type.
        apiService.setDefault(personId, new ApiCallback<String>(this, String.class){
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String entity) {
                if(entity.equals("OK")){
                    //save to store
                    InsuranceStore.saveInsurance(InsuranceBaseInfoActivity.this, personInfo);
                    Toast.makeText(InsuranceBaseInfoActivity.this,
                            getResources().getString(R.string.insurance_addmod_default_success),
                            Toast.LENGTH_LONG).show();
                }
                if(loadingDialog!=null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceBaseInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceAddModActivity.class.getSimpleName(), msg);
                if(loadingDialog!=null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 开启实名认证
     */
    private void startAuthRouter(){
        // The router task is handed the current record. Its onRouted opens the authentication
        // screen only for an unauthenticated person, with the result returning as code 333.
        new EcardRouterTask(this, personInfo){
            @Override
            protected void onRouted() {
                if(!personInfo.isAuth()) {
                    Intent profile = new Intent();
                    profile.setClass(InsuranceBaseInfoActivity.this, InsuranceAuthInfoActivity.class);
                    profile.putExtra("ReadOnly", false); //非浏览模式
                    profile.putExtra("personInfoEntity", personInfo);
                    startActivityForResult(profile, 333);
                }
            }
        }.startRouter();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 2 is the type picker, 55 returns a replacement record, and 333 is the
        // success or authentication screen.
        switch (requestCode) {
            case 2:     //身份类型选择画面
                if (resultCode == Activity.RESULT_OK) {
                    SITypeEntity newSiType = (SITypeEntity) data.getSerializableExtra("SITypeEntity");
                    // The type is replaced only when the user picked one with a different code, or
                    // none was set before. Picking the same type again changes nothing.
                    if (newSiType != null && (siType == null || !newSiType.getCode().equals(siType.getCode()))) {
                        siType = newSiType;
                        personInfo.setSiTypeCode(siType.getCode());
                        personInfo.setSiTypeName(siType.getName());
                        //自费
                        personInfo.setSitype(!"999999999".equals(siType.getCode()));
                        siTypeText.setText(siType.getName());
                    }
                }
                break;
            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    // In update mode the returned entity replaces the record and the views are
                    // redrawn. In add mode the result is passed straight up to this screen's
                    // caller.
                    if (operaterType.equals(OperaterType.update)) {
                        personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                        refreshViews();
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    if (operaterType.equals(OperaterType.update)) {
                        PersonInfoEntity info = (PersonInfoEntity)data.getSerializableExtra("personInfoEntity");
                        // A successful return marks the person authenticated. The type name
                        // becomes one of two fixed labels, chosen by the returned sitype flag.
                        personInfo.setAuth(true);
                        if(info != null) {
                            personInfo.setSitype(info.isSitype());
                            personInfo.setSiTypeName(info.isSitype() ? "南昌市本级医保" : "自费");
                        }
                        refreshViews();
                    } else {
                        // In add mode a RESULT_OK from the success screen ends this screen as
                        // well, forwarding its data.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
        }
    }

    private void showSexDialog(){
        // Built on first use and then reused. Only the check marks are refreshed on each show.
        if(sexDialog == null){
            sexDialog = new Dialog(this, R.style.bottomup_dialog);
            sexDialog.setCanceledOnTouchOutside(true);
            Window window = sexDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            sexDialog.setContentView(R.layout.view_bottomup_dialog_sex_white);
            sexDialog.findViewById(R.id.layoutMale).setOnClickListener(dialogClickListener);
            sexDialog.findViewById(R.id.layoutFemale).setOnClickListener(dialogClickListener);
            sexDialog.findViewById(R.id.layoutUnknown).setOnClickListener(dialogClickListener);
        }
        View maleCheck = sexDialog.findViewById(R.id.imageViewMale);
        View femaleCheck = sexDialog.findViewById(R.id.imageViewfemale);
        View unknownCheck = sexDialog.findViewById(R.id.imageViewUnknown);
        // With no record, only the unknown mark shows. A sex value outside the three labels leaves
        // the marks as they were on the previous show.
        if(personInfo == null){
            maleCheck.setVisibility(View.INVISIBLE);
            femaleCheck.setVisibility(View.INVISIBLE);
            unknownCheck.setVisibility(View.VISIBLE);
        }else if(personInfo.getSex() != null){
            switch(personInfo.getSex()){
                case "男":
                    maleCheck.setVisibility(View.VISIBLE);
                    femaleCheck.setVisibility(View.INVISIBLE);
                    unknownCheck.setVisibility(View.INVISIBLE);
                    break;
                case "女":
                    maleCheck.setVisibility(View.INVISIBLE);
                    femaleCheck.setVisibility(View.VISIBLE);
                    unknownCheck.setVisibility(View.INVISIBLE);
                    break;
                case "保密":
                    maleCheck.setVisibility(View.INVISIBLE);
                    femaleCheck.setVisibility(View.INVISIBLE);
                    unknownCheck.setVisibility(View.VISIBLE);
                    break;
            }
        }
        sexDialog.show();
    }

    private void showDateDialog(){
        // Built once, so the DatePicker keeps the last position the user scrolled to between
        // shows.
        if(dateDialog == null){
            dateDialog = new Dialog(this, R.style.bottomup_dialog);
            dateDialog.setCanceledOnTouchOutside(true);
            Window window = dateDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            dateDialog.setContentView(R.layout.view_bottomup_dialog_date_1);
            dateDialog.findViewById(R.id.buttonDateMenuOkay).setOnClickListener(dialogClickListener);
            dateDialog.findViewById(R.id.buttonDateMenuCancel).setOnClickListener(dialogClickListener);
        }
        dateDialog.show();
    }

    private void showRelationDialog(){
        if(relationDialog == null){
            relationDialog = new Dialog(this, R.style.bottomup_dialog);
            relationDialog.setCanceledOnTouchOutside(true);
            Window win = relationDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            win.setAttributes(params);
            relationDialog.setContentView(R.layout.view_bottomup_dialog_relation_white);

            // The list omits self, so a position maps to one place after that entry in the
            // filtered order.
            final List<String> relationList = new ArrayList<String>();
            for(PersonRelation relation : PersonRelation.values()){
                //除去本人
                if(!relation.equals(PersonRelation.self)){
                    relationList.add(relation.toString());
                }
            }
            final RelationAdapter adapter = new RelationAdapter(this, relationList);
            ListView listView = (ListView)relationDialog.findViewById(R.id.listViewRelation);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    relationText.setText(relationList.get(position));
                    // The stored relation is the list position plus one. refreshViews reads that
                    // string back as an index into PersonRelation.values().
                    personInfo.setRelation(String.valueOf(position+1));
                    dismissDialogs();
                }
            });
        }
        relationDialog.show();
    }

    private void dismissDialogs(){
        // Each dialog is closed only if it exists and is showing, so calling this with any
        // combination open is harmless.
        if(dateDialog != null && dateDialog.isShowing()) dateDialog.dismiss();
        if(sexDialog != null && sexDialog.isShowing()) sexDialog.dismiss();
        if(relationDialog != null && relationDialog.isShowing()) relationDialog.dismiss();
    }

    /**
     * Counts whole years: the year difference, minus one if this year's birthday by day-of-year
     * has not yet come. For example, a year difference of 30 with today at day 90 and the birthday
     * at day 100 gives 29.
     */
    private int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        int yearNow;
        int yearBirth;
        int age = 0;
        // A null date gives an age of 0 and shows no toast.
        if (birthDay != null) {
            calNow.setTime(new Date());
            yearNow = calNow.get(Calendar.YEAR);  //当前年份
            cal.setTime(birthDay);
            // A date after now shows a toast and returns -1. The date dialog treats that as "store
            // nothing".
            if (cal.after(calNow)) {
                Toast.makeText(this, "日期无效，不能大于当前日期", Toast.LENGTH_LONG).show();
                return -1;
            }
            yearBirth = cal.get(Calendar.YEAR);
            age = yearNow - yearBirth;   //计算整岁数
            int nowDayOfYear = calNow.get(Calendar.DAY_OF_YEAR);
            int bornDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            System.out.println("nowDayOfYear:" + nowDayOfYear + " bornDayOfYear:" + bornDayOfYear);
            if (nowDayOfYear < bornDayOfYear){
                age = age - 1; //今年生日未到，减一岁
            }
        }
        return age;
    }

    @Override
    public void onBackPressed() {
        // Leaving by back always hides the keyboard and reports RESULT_CANCELED to the caller.
        hideInputMethod();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every path that closes the screen, including the delete and add callbacks, hides the
        // keyboard first.
        hideInputMethod();
        super.finish();
    }

}
