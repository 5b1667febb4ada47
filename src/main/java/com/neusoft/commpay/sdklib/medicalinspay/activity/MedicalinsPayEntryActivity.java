/*
 * Shows a scan button and a list of medical-insurance and bank card rows, and opens a scanned QR
 * result as a payment web page. onCreate sets the layout and action bar, then calls initView,
 * initData and initEvent in that order. initData fills the list from four fixed MedicalinsPayItem
 * objects through InsCardListAdapter. initEvent makes the scan button start the QR scanner, and a
 * successful scan hands the result string to PaymentWebViewActivity as its URL.
 */
package com.neusoft.commpay.sdklib.medicalinspay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.neusoft.si.j2jlib.actionbar.ActionBarBuilder;
import com.neusoft.commpay.sdklib.ResourceIds;
import com.neusoft.commpay.sdklib.medicalinspay.adapter.InsCardListAdapter;
import com.neusoft.commpay.sdklib.medicalinspay.bean.MedicalinsPayItem;
import com.neusoft.commpay.sdklib.pay.busi.activity.PaymentWebViewActivity;
import com.neusoft.si.base.ui.activity.SiActivity;
import com.neusoft.si.newqrcode.QRCodeAgent;
import com.neusoft.si.newqrcode.QRCodeManager;

import java.util.ArrayList;
import java.util.List;

public class MedicalinsPayEntryActivity extends SiActivity {

    ListView listView;

    Button scanButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_medicalins_pay_entry);
        ActionBarBuilder.getHomeAndTextActionBar(getActionBar(), null, "医保融合支付", "设置");
        // initView must run first, because initData and initEvent use the listView and scanButton
        // fields it assigns, and those fields are null until then.
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        scanButton = (Button) findViewById(ResourceIds.id.btn_scan);
        listView = (ListView) findViewById(ResourceIds.id.list_medicalins_pay);
    }

    public void initData() {
        // Rows appear in the order the items are added here, so the list shows four entries in
        // this sequence.
        List<MedicalinsPayItem> items = new ArrayList<>();

        // The first item sets drawableRes and drawableIcon to the reverse pair of the three items
        // after it.
        MedicalinsPayItem item = new MedicalinsPayItem();
        item.setType("医保卡");
        item.setBankName("中国建设银行");
        item.setCardType("储蓄卡");
        item.setName("张三");
        item.setIdNumber("10110101001");
        item.setDrawableRes(ResourceIds.drawable.alipay);
        item.setDrawableIcon(ResourceIds.drawable.unionpay);
        items.add(item);

        // A new object is needed for each row; refilling the same instance would add one reference
        // four times, and every row would show the last item's values.
        item = new MedicalinsPayItem();
        item.setType("银联卡");
        item.setBankName("中国建设银行");
        item.setCardType("储蓄卡");
        item.setName("张三");
        item.setIdNumber("10110101001");
        item.setDrawableRes(ResourceIds.drawable.unionpay);
        item.setDrawableIcon(ResourceIds.drawable.alipay);
        items.add(item);

        item = new MedicalinsPayItem();
        item.setType("银联卡");
        item.setBankName("中国招商银行");
        item.setCardType("信用卡");
        item.setName("张三");
        item.setIdNumber("10110101001");
        item.setDrawableRes(ResourceIds.drawable.unionpay);
        item.setDrawableIcon(ResourceIds.drawable.alipay);
        items.add(item);

        item = new MedicalinsPayItem();
        item.setType("银联卡");
        item.setBankName("中国农业银行");
        item.setCardType("一卡通");
        item.setName("张三");
        item.setIdNumber("10110101001");
        item.setDrawableRes(ResourceIds.drawable.unionpay);
        item.setDrawableIcon(ResourceIds.drawable.alipay);
        items.add(item);

        // The adapter receives this list directly; the activity keeps no other reference to it.
        InsCardListAdapter adapter = new InsCardListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    public void initEvent() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QRCodeManager.run reports back through the QRCodeAgent callbacks, and only
                // onSuccess acts on the result.
                QRCodeManager.run(MedicalinsPayEntryActivity.this, new QRCodeAgent() {
                    public void onSuccess(String s) {
                        // The scanned text becomes the page URL, and an empty token is passed, so
                        // PaymentWebViewActivity.getSysInnerToken builds its token from an empty
                        // string.
                        PaymentWebViewActivity.startActivityWithActionBar(MedicalinsPayEntryActivity.this, s, "测试融合支付","");
                    }

                    public void onFailed(String s) {

                    }
                });
            }
        });
    }
}
