/*
 * Bean for one rights voucher. getTypeStr maps the type string to a localized label, and it needs
 * an Android Context only to read string resources. The code, url, pdfName and the two dates are
 * plain stored values.
 */
package com.neusoft.gopaync.rights.data;

import android.content.Context;

import com.neusoft.gopaync.R;

import java.io.Serializable;
import java.util.Date;

/**
 * 权益单（PDF 凭证）。type 为生成它的查询：在职、退休或消费；code 为凭证编号，url 为 PDF 的相对地址。
 */
public class ComInterests implements Serializable {

    private static final long serialVersionUID = 6118224687000376935L;

    /** 在职权益 */
    public static final String TYPE_WORK = "work";
    /** 退休权益 */
    public static final String TYPE_RETIREMENT = "retirement";
    /** 消费权益 */
    public static final String TYPE_CONSUME = "consume";

    private String code;        // 凭证编号
    /**
     * Must hold one of the three TYPE_ constants for getTypeStr to map it, but the setter accepts
     * any string.
     */
    private String type;        // 类型
    private String url;         // PDF 相对地址
    private String pdfName;     // PDF 文件名
    /**
     * The getters return the stored Date instances, so mutating them changes this object.
     */
    private Date createDate;    // 生成日期
    private Date overDate;      // 有效期至

    /**
     * 类型的显示名称；未知类型原样返回
     */
    public String getTypeStr(Context context) {
        // Calling equals on the constant keeps a null type from throwing; with null every branch
        // fails and null is returned. Example: type "retirement" misses the first test and matches
        // the second, so the retire title string is returned.
        if (TYPE_WORK.equals(type)) {
            return context.getString(R.string.activity_rights_onjob_title);
        } else if (TYPE_RETIREMENT.equals(type)) {
            return context.getString(R.string.activity_rights_retire_title);
        } else if (TYPE_CONSUME.equals(type)) {
            return context.getString(R.string.activity_rights_consume_title);
        }
        return type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getOverDate() {
        return overDate;
    }

    public void setOverDate(Date overDate) {
        this.overDate = overDate;
    }
}
