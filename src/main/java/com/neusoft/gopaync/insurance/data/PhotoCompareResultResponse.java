/*
 * Serializable outcome of a face verification: an integer result and a reason text for a failed
 * check.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

/**
 * 人脸核验结果
 */
public class PhotoCompareResultResponse implements Serializable {

    private static final long serialVersionUID = 392961539989612940L;

    /**
     * Primitive int starting at 0, so a result never set counts as not passed under the
     * greater-than-zero rule.
     */
    private int result;	// 大于0为通过
    private String reason;	// 未通过原因

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
