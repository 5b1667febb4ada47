/*
 * Bean for one item of a lab check result; result, range, unit and normalFlag are all strings, so
 * no numeric comparison or range check is done here.
 */
package com.neusoft.gopaync.report.data;

import java.io.Serializable;

/**
 * 检验结果明细项。normalFlag 1 偏高，2 偏低，3 危急
 */
public class CheckResultResponse implements Serializable {

    private static final long serialVersionUID = 8913882674936630941L;

    private String itemName; // 项目名称
    private String result; // 结果
    private String range; // 参考范围
    private String unit; // 单位
    /**
     * A String, so compare with "1".equals(normalFlag) rather than by number; null or any value
     * outside the documented codes is kept unchanged.
     */
    private String normalFlag; // 正常标志

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNormalFlag() {
        return normalFlag;
    }

    public void setNormalFlag(String normalFlag) {
        this.normalFlag = normalFlag;
    }

}
