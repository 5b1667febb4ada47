/*
 * Holds an order summary (goods details, name, type and total fee) together with the list of
 * payment channels the payer can choose from. Each PayChannel wraps one PayMethod record plus
 * channel and merchant identifiers, a priority string and a selection flag. PriorityComparator
 * sorts PayChannel entries by that priority. All values are plain strings except the checked flag,
 * so any numeric meaning, such as the fee amount, is left to the caller to parse.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式
 */
public class CommPayMethodsDTO implements Serializable {
    /**
     * 商品明细
     */
    private String goodsDetail;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 商品类型
     */
    private String goodsType;

    /**
     * 支付金额
     */
    private String totalFee;

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * The fee is kept as text exactly as received; nothing here validates or parses it.
     */
    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    /**
     * Returns the stored list itself, so changes to the returned list, such as sorting it with
     * PriorityComparator, affect this object.
     */
    public List<PayChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<PayChannel> channels) {
        this.channels = channels;
    }

    /**
     * 支付方式列表
     */
    private List<PayChannel> channels;

    /**
     * One selectable payment option; sorting these by priority and marking one as checked is left
     * to callers.
     */
    public static class PayChannel {
        private PayMethod payMethod;
        private String channelId;
        private String mcid;
        private String merchantId;

        /**
         * Priority is text, so ordering by it is string ordering, not numeric ordering.
         */
        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        private String priority;
        /**
         * Starts as false until a caller marks this channel as chosen.
         */
        private boolean checked;

        /**
         * Despite the name, this returns the nested PayMethod object held in payMethod; the
         * channel string itself is read through PayMethod.getChannel().
         */
        public PayMethod getChannel() {
            return payMethod;
        }

        public void setChannel(PayMethod payMethod) {
            this.payMethod = payMethod;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getMcid() {
            return mcid;
        }

        public void setMcid(String mcid) {
            this.mcid = mcid;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Describes the method behind a channel: its channel code, id, name and a Chinese display
         * name.
         */
        public static class PayMethod {
            private String channel;
            private String methodId;
            private String methodName;
            private String methodNameCn;

            public String getChannel() {
                return channel;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public String getMethodId() {
                return methodId;
            }

            public void setMethodId(String methodId) {
                this.methodId = methodId;
            }

            public String getMethodName() {
                return methodName;
            }

            public void setMethodName(String methodName) {
                this.methodName = methodName;
            }

            public String getMethodNameCn() {
                return methodNameCn;
            }

            public void setMethodNameCn(String methodNameCn) {
                this.methodNameCn = methodNameCn;
            }
        }
    }
}
