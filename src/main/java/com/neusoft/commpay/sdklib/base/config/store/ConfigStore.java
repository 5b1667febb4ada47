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

}
