/*
 * Wraps one boolean answer; an instance whose result was never set reads false.
 */
package com.neusoft.gopaync.ecard.data;

import java.io.Serializable;

/**
 * 是否判断结果
 */
public class IsResult implements Serializable {

    private static final long serialVersionUID = -8750821502206218635L;

    private boolean result; // 结果

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
