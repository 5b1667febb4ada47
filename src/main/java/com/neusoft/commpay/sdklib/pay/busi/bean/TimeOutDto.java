/*
 * Serializable H5 polling settings: a flag sent back while polling, an interval in seconds and a
 * count. All are strings, so callers parse them first; e.g. interval "3" and count "5" mean five
 * polls three seconds apart.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * H5轮询设置
 */
public class TimeOutDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 轮询时回传给H5的标识
     */
    private String flag;

    /**
     * 轮询间隔(秒)
     */
    private String interval;

    /**
     * 轮询次数
     */
    private String count;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
