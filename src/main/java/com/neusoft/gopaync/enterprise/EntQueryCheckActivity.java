/*
 * Shows a reconciliation summary for one company without any network call, because both the
 * CompanyAuthInfoEntity and the CompanyCheck come from the launching intent's extras. onCreate
 * binds the views, then loads the extras and the back action bar. showCheck fills in the name and
 * code, formats a summary sentence from the check record, colours part of it with
 * buildHighlightedText, and reveals the tip block with a fixed tip string.
 */
package com.neusoft.gopaync.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.enterprise.data.CompanyCheck;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * 对帐
 */
public class EntQueryCheckActivity extends SiActivity {
    private TextView entNameView;// 企业名
    private TextView entCodeView;// 企业编号
    private TextView checkView;// 对帐
    private LinearLayout warmlyLayout;// 温馨提示
    private TextView tipContentView;// 温馨提示内容
    private CompanyAuthInfoEntity authInfo;
    /**
     * Reconciliation record from the CompanyCheck extra. showCheck reads its op time, amount,
     * check time and transferred time.
     */
    private CompanyCheck checkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_check);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        entNameView = (TextView) findViewById(R.id.textViewEntName);
        entCodeView = (TextView) findViewById(R.id.textViewEntCode);
        checkView = (TextView) findViewById(R.id.textViewCheck);
        warmlyLayout = (LinearLayout) findViewById(R.id.layoutWarmly);
        tipContentView = (TextView) warmlyLayout.findViewById(R.id.textViewTipContent);
    }

    @Override
    protected void initData() {
        loadIntentData();
        ActionBarHelper
                .getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, getResources().getString(R.string.activity_ent_check_title));
    }

    @Override
    protected void initEvent() {
        showCheck();
    }

    /**
     * 获得启动剩余参数
     */
    private void loadIntentData(){
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        authInfo = (CompanyAuthInfoEntity)intent.getSerializableExtra("CompanyAuthInfoEntity");
        checkInfo = (CompanyCheck)intent.getSerializableExtra("CompanyCheck");
    }

    /**
     * 显示查询结果
     */
    private void showCheck(){
        if (entNameView != null){
            entNameView.setText(authInfo.getCompanyName());
        }

        if (entCodeView != null){
            entCodeView.setText(authInfo.getCompanyCode());
        }

        SpannableStringBuilder builder;
        if (checkView != null){
            // A non-empty transferred time selects the four-argument template that includes it.
            // Otherwise the three-argument template without it is used.
            if (StringUtils2.isNotEmpty(checkInfo.getTransferredTime())){
                String strTest = String.format(getResources().getString(R.string.activity_ent_check_content), checkInfo.getOpTime(), checkInfo.getAmount(), checkInfo.getCheckTime(), checkInfo.getTransferredTime());
                // The coloured range starts 5 characters past the op time's length and is exactly
                // as long as the amount. For example, a 10-character op time and an amount of
                // "120.00" colour indices 15 to 21. The offsets come from argument lengths, not
                // from searching the formatted text, so changing the template's leading text
                // shifts which characters get coloured.
                builder = buildHighlightedText(strTest,5 + checkInfo.getOpTime().length(),5 + checkInfo.getOpTime().length() + checkInfo.getAmount().length(), getResources().getColor(R.color.color_main));
            }else{
                String strTest = String.format(getResources().getString(R.string.activity_ent_check_content1), checkInfo.getOpTime(), checkInfo.getAmount(), checkInfo.getCheckTime());
                // Uses the same offsets as the other branch, since both templates receive the op
                // time and the amount as their first two arguments.
                builder = buildHighlightedText(strTest,5 + checkInfo.getOpTime().length(),5 + checkInfo.getOpTime().length() + checkInfo.getAmount().length(), getResources().getColor(R.color.color_main));
            }
            checkView.setText(builder);
        }

        if (warmlyLayout != null){
            warmlyLayout.setVisibility(View.VISIBLE);
            if (tipContentView != null){
                tipContentView.setText(getResources().getString(R.string.activity_ent_check_tip));
            }
        }
    }

    /**
     * 字符串定制
     * @param str 全字符串
     * @param start 定制首index
     * @param end 定制尾index
     * @param color 定制字段颜色
     * @return 定制字段显示内容
     */
    private SpannableStringBuilder buildHighlightedText(String str, int start, int end, int color) {
        // start and end must satisfy 0 <= start <= end <= str.length(), or setSpan throws.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncoloured.
        SpannableStringBuilder result = new SpannableStringBuilder(str);
        // 设置color
        result.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
