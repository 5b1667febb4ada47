/*
 * Bean holding the image URL string for a splash-screen ad, stored and returned unchanged with no
 * loading or checking.
 */
package com.neusoft.gopaync.store.promotion.data;

import java.io.Serializable;

/**
 * 启动页广告
 */
public class ECSplashScreenEntity implements Serializable {

    private static final long serialVersionUID = -6436417032174555028L;

    private String imageUrl; // 图片地址

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
