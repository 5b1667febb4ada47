/*
 * Writes caller parameters into the shared ConfigStore singleton: the general payment parameter,
 * set from PayLauncher.run, and the card payment parameters.
 */
package com.neusoft.commpay.sdklib.base.config.store;

import com.neusoft.commpay.sdklib.agent.PayParam;
import com.neusoft.commpay.sdklib.pay.card.callback.CardPayParams;

/**
 * SDK初始化注入
 */
public class ConfigInjector {

    public static void injectCommPayConf(PayParam agentParam) {
        ConfigStore.getInstance().setCommPayParam(agentParam);
    }

    public static void injectCardPayConf(CardPayParams cardPayParam) {
        ConfigStore.getInstance().setCardPayParam(cardPayParam);
    }

}
