package com.neusoft.commpay.sdklib.base.config.store;

import com.neusoft.commpay.sdklib.agent.PayParam;
import com.neusoft.commpay.sdklib.pay.card.callback.CardPayParams;

/**
 * 配置信息持有者，单例
 */
public class ConfigStore {

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static ConfigStore instance;

    private ConfigStore() {}

    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Replaced on every PayLauncher.run, so it holds the parameters of the latest launch.
     */
    private PayParam commPayParam;

    public PayParam getCommPayParam() {
        return commPayParam;
    }

    public void setCommPayParam(PayParam commPayParam) {
        this.commPayParam = commPayParam;
    }

    /**
     * Set only through ConfigInjector.injectCardPayConf; null until then.
     */
    private CardPayParams cardPayParam;

    public CardPayParams getCardPayParam() {
        return cardPayParam;
    }

    public void setCardPayParam(CardPayParams cardPayParam) {
        this.cardPayParam = cardPayParam;
    }

    /**
     * Host (with optional port, without scheme) of the cashier's payment service; whether it is
     * reached over https is its HttpsConnectManager setting.
     */
    private String paymentHost = "h5.payment.example";

    public String getPaymentHost() {
        return paymentHost;
    }

    public void setPaymentHost(String paymentHost) {
        this.paymentHost = paymentHost;
    }

    /**
     * Host of the SI-card payment service, as paymentHost.
     */
    private String payServerHost = "h5.payserver.example";

    public String getPayServerHost() {
        return payServerHost;
    }

    public void setPayServerHost(String payServerHost) {
        this.payServerHost = payServerHost;
    }

    /**
     * Domain of the PAYMENT_TOKEN and CARD_TOKEN cookies.
     */
    private String portalHost = "h5.portal.example";

    public String getPortalHost() {
        return portalHost;
    }

    public void setPortalHost(String portalHost) {
        this.portalHost = portalHost;
    }

}
