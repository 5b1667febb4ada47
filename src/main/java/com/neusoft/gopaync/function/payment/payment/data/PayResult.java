/*
 * Wraps the synchronous result map of an Alipay payment into three string fields, filled once by
 * the constructor and then only read through getters.
 */
package com.neusoft.gopaync.function.payment.payment.data;

import java.util.Map;

/**
 * 支付宝支付的同步返回结果（resultStatus、result、memo）
 */
public class PayResult {

    private String resultStatus;	// 结果码，9000为成功
    private String result;	// 返回的业务结果
    private String memo;	// 说明

    /**
     * Keys other than the three known ones are ignored; a null map or a missing key leaves that
     * field null, which toString then prints as null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            // equals is called on the literal, so a null key in the map does not throw.
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue();
            } else if ("result".equals(entry.getKey())) {
                result = entry.getValue();
            } else if ("memo".equals(entry.getKey())) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
