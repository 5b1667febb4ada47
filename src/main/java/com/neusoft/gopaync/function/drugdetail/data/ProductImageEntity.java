/*
 * The three sizes of one product image, thumbnail, medium and large, each held as a string and
 * null until set.
 */
package com.neusoft.gopaync.function.drugdetail.data;

import java.io.Serializable;

/**
 * 商品图片
 */
public class ProductImageEntity implements Serializable {

    private static final long serialVersionUID = 30084340324906833L;

    private String thumbnail;	// 缩略图
    private String medium;	// 中图
    private String large;	// 大图

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
