/*
 * One home-page banner: its title, the address of its image and the address of its detail page,
 * all as strings.
 */
package com.neusoft.gopaync.function.main;

import java.io.Serializable;

/**
 * 首页广告（轮播图）
 */
public class ComBannerEntity implements Serializable {

    private static final long serialVersionUID = -3188062711473540829L;

    private String title; // 标题
    private String imageUrl; // 图片地址
    private String detailUrl; // 详情页地址

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
