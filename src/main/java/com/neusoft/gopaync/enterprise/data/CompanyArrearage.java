/*
 * Holds an arrears query's result, query time and reminder text as three strings with plain
 * accessors.
 */
package com.neusoft.gopaync.enterprise.data;

import java.io.Serializable;

/**
 * 企业欠费信息
 */
public class CompanyArrearage implements Serializable {

    private static final long serialVersionUID = 2806351219169253942L;

    private String result; // 欠费查询结果
    /**
     * Kept as text; nothing here parses it into a date.
     */
    private String opTime; // 查询时间
    private String remind; // 提示内容

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

}
