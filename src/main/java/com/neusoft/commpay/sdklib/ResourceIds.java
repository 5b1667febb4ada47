/*
 * Re-exports selected generated R ids under nested classes named after the R resource types, so
 * code refers to them through one fixed class. Each constant holds the value of the R field of the
 * same name.
 */
package com.neusoft.commpay.sdklib;

/**
 * 支付SDK使用的资源id，取自生成的R
 */
public final class ResourceIds {

    /**
     * Keeps the holder from being instantiated; only its static nested constants are used.
     */
    private ResourceIds() {
    }

    public static final class layout {
        public static final int activity_card_pay = R.layout.activity_card_pay;
        public static final int activity_medicalins_pay_entry = R.layout.activity_medicalins_pay_entry;
        public static final int layout_chanels_item = R.layout.layout_chanels_item;
        public static final int pay_msg_item = R.layout.pay_msg_item;
    }

    public static final class id {
        public static final int btn_scan = R.id.btn_scan;
        public static final int btn_si_pay = R.id.btn_si_pay;
        public static final int chb_chanel = R.id.chb_chanel;
        public static final int list_medicalins_pay = R.id.list_medicalins_pay;
        public static final int llayout_pay_msg = R.id.llayout_pay_msg;
        public static final int tv_pay_msg_item_key = R.id.tv_pay_msg_item_key;
        public static final int tv_pay_msg_item_value = R.id.tv_pay_msg_item_value;
    }

    public static final class drawable {
        public static final int alipay = R.drawable.alipay;
        public static final int chanels_check_selector = R.drawable.chanels_check_selector;
        public static final int tenpay = R.drawable.tenpay;
        public static final int tpapay = R.drawable.tpapay;
        public static final int unionpay = R.drawable.unionpay;
    }

    /**
     * These are resource ids, not the text; reading the text needs a Context's getString.
     */
    public static final class string {
        public static final int msg_error_iscallback_net_failed = R.string.msg_error_iscallback_net_failed;
        public static final int title_activity_card_pay = R.string.title_activity_card_pay;
    }
}
