/*
 * Keeps one active payment agent in a static field, so that a payment started through startPay can
 * later be reported back through callback. startPay stores the agent and asks it to fetch
 * parameters and pay. callback maps a numeric result code onto that agent's success, to-confirm,
 * error or cancel method and then clears it. cancel clears it without notifying anything. The
 * stored agent is shared by every caller, so only one payment is tracked at a time.
 */
package com.neusoft.gopaync.payment.agent;

import android.content.Context;

import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.payment.icbc.IcbcPayment;
import com.neusoft.gopaync.payment.jrcb.JrcbWechatPayAgent;
import com.neusoft.gopaync.payment.uppay.UppayPayment;
import com.neusoft.gopaync.payment.wechat.WechatPayment;

public class PayManager {
    private PayManager(){
    }

    private static PayManager instance;

    /**
     * Creates the single instance lazily and checks for null again inside the lock, so two threads
     * that both pass the first check still create only one; the static members below do not use
     * it.
     */
    public static PayManager getInstance(){
        if(instance == null){
            synchronized (PayManager.class){
                if(instance == null){
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    private static PayAgent agent;

    /**
     * A null agent argument reuses the agent stored by an earlier call, and a non-null one
     * replaces it; either way the stored agent is then asked to pay.
     */
    public static void startPay(String orderId, OrderType orderType, PayAgent agent){
        if(agent != null){
            PayManager.agent = agent;
        }
        PayManager.agent.getParamsAndPay(orderId, orderType);
    }

    public static PayAgent getAgent(){
        return agent;
    }

    /**
     * Result codes are 0 success, 1 awaiting confirmation, 2 failure and 3 cancel, and any other
     * code dispatches nothing. Only the four listed agent types are dispatched to, tested in the
     * same order in every case.
     */
    public static void callback(Context context, int resultCode, String orderId){
        if(agent != null) {
            switch (resultCode){
                case 0:{//支付成功
                    if(agent instanceof IcbcPayment){
                        ((IcbcPayment) agent).onPaySuccess(orderId);
                    }else if(agent instanceof UppayPayment){
                        ((UppayPayment) agent).onPaySuccess(orderId);
                    }else if(agent instanceof WechatPayment){
                        ((WechatPayment) agent).onPaySuccess(orderId);
                    }else if(agent instanceof JrcbWechatPayAgent){
                        ((JrcbWechatPayAgent) agent).onPaySuccess(orderId);
                    }
                    break;
                }
                case 1:{//待确认
                    if(agent instanceof IcbcPayment){
                        ((IcbcPayment) agent).onPayToConfirm(orderId);
                    }else if(agent instanceof UppayPayment){
                        ((UppayPayment) agent).onPayToConfirm(orderId);
                    }else if(agent instanceof WechatPayment){
                        ((WechatPayment) agent).onPayToConfirm(orderId);
                    }else if(agent instanceof JrcbWechatPayAgent){
                        ((JrcbWechatPayAgent) agent).onPayToConfirm(orderId);
                    }
                    break;
                }
                case 2:{//支付失败
                    if(agent instanceof IcbcPayment){
                        ((IcbcPayment) agent).onPayError(orderId);
                    }else if(agent instanceof UppayPayment){
                        ((UppayPayment) agent).onPayError(orderId);
                    }else if(agent instanceof WechatPayment){
                        ((WechatPayment) agent).onPayError(orderId);
                    }else if(agent instanceof JrcbWechatPayAgent){
                        ((JrcbWechatPayAgent) agent).onPayError(orderId);
                    }
                    break;
                }
                case 3:{//取消
                    if(agent instanceof IcbcPayment){
                        ((IcbcPayment) agent).onPayCancel(orderId);
                    }else if(agent instanceof UppayPayment){
                        ((UppayPayment) agent).onPayCancel(orderId);
                    }else if(agent instanceof WechatPayment){
                        ((WechatPayment) agent).onPayCancel(orderId);
                    }else if(agent instanceof JrcbWechatPayAgent){
                        ((JrcbWechatPayAgent) agent).onPayCancel(orderId);
                    }
                    break;
                }
            }
            // The agent is cleared after any code, so a repeated callback for the same payment
            // does nothing until startPay stores an agent again.
            agent = null;
        }
    }

    /**
     * Drops the stored agent without calling any of its result methods, so a later callback is
     * ignored.
     */
    public static void cancel(){
        agent = null;
    }
}
