/*
 * Result of SiQueryApi.getFlexibleTotal, holding a float total and a reminder text; with no
 * serialVersionUID declared, serialization derives one from the class shape.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 功能：灵活就业人员信息总金额<br/>
 */
public class PersonTotalArrearage implements Serializable {
    // 总金额
    private float money;
    // 提醒的信息
    private String reminderInfo;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getReminderInfo() {
        return reminderInfo;
    }

    public void setReminderInfo(String reminderInfo) {
        this.reminderInfo = reminderInfo;
    }
}
