/*
 * Bean for a personal account balance: balance is a boxed Double and ext1 to ext8 are strings with
 * amounts or codes; the class only stores and returns them.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 个人账户余额；ext1～ext8 为扩展金额与类别
 */
public class PersonBalance implements Serializable {

    private static final long serialVersionUID = 1922585342192892046L;

    /**
     * Boxed, so it can be null; auto-unboxing a null value into a double throws
     * NullPointerException.
     */
    private Double balance; // 个人账户余额
    private String ext1; // 门诊慢病余额
    private String ext2; // 公务员门诊补助总额
    private String ext3; // 公务员门诊补助余额
    private String ext4; // 门诊统筹欠费
    private String ext5; // 门诊统筹总额
    /**
     * When splitting, escape the bar as split("\\|"), because String.split takes a regular
     * expression and a bare "|" matches the empty string between every character.
     */
    private String ext6; // 门诊慢病病种，以“|”分隔
    private String ext7; // 门诊慢病限额
    /**
     * A String, so compare codes as text, e.g. "12".equals(ext8).
     */
    private String ext8; // 分类类别代码，12、14、22、24 享受公务员门诊补助

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public String getExt5() {
        return ext5;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }

    public String getExt6() {
        return ext6;
    }

    public void setExt6(String ext6) {
        this.ext6 = ext6;
    }

    public String getExt7() {
        return ext7;
    }

    public void setExt7(String ext7) {
        this.ext7 = ext7;
    }

    public String getExt8() {
        return ext8;
    }

    public void setExt8(String ext8) {
        this.ext8 = ext8;
    }

}
