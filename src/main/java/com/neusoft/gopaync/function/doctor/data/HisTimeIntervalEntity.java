/*
 * Holds one bookable time slot of a schedule: an id and the start and end times as text. It is a
 * Serializable bean with plain getters and setters.
 */
package com.neusoft.gopaync.function.doctor.data;

import java.io.Serializable;

/**
 * 排班时段
 */
public class HisTimeIntervalEntity implements Serializable {

    private static final long serialVersionUID = 723525230100727962L;

    private String id;	// 编号
    /**
     * Both times are Strings. TimeAdapter shows them joined as begin + "-" + end, so a slot from
     * 08:00 to 08:30 reads "08:00-08:30".
     */
    private String beginTime;	// 开始时间
    private String endTime;	// 结束时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
