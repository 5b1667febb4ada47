/*
 * Serializable response bean whose single boolean says whether the card fits the queried social
 * security type; an instance that is never set reads false, the Java default.
 */
package com.neusoft.gopaync.ecard.data;

import java.io.Serializable;

/**
 * 
 * @ClassName: IsSiTypeResponse
 * @Description: 社保类型判断响应模型
 */
public class IsSiTypeResponse implements Serializable {

    private static final long serialVersionUID = 3145254797692514260L;

    /**
     * 是否符合该类社保卡，true:符合 ; false:不符合
     */
    private boolean siType;

    public boolean isSiType() {
        return siType;
    }

    public void setSiType(boolean siType) {
        this.siType = siType;
    }
}
