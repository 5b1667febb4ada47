/*
 * Serializable reply of MzPubApi.getInfo, pairing the applicant's application record with an
 * enable flag.
 */
package com.neusoft.gopaync.designated.data;

import java.io.Serializable;

public class MzPubApplyInfoDto implements Serializable {
    /**
     * 指定医院申请相关信息
     */
    private static final long serialVersionUID = -8812707179523360409L;
    /**
     * Stays null until set, so readers should check it before use.
     */
    private MzPubApplyInfo mzPubApplyInfo;
    /**
     * Primitive, so it reads false unless set.
     */
    private boolean enable;

    public MzPubApplyInfo getMzPubApplyInfo() {
        return mzPubApplyInfo;
    }

    public void setMzPubApplyInfo(MzPubApplyInfo mzPubApplyInfo) {
        this.mzPubApplyInfo = mzPubApplyInfo;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
