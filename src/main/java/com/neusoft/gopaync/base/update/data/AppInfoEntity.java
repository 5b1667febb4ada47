/*
 * Holds one update-check result as a plain Serializable bean: the latest version code, HTML
 * release notes, package size (a boxed Long, null until set), download address and a forced-update
 * flag, each read and written through its own getter and setter with no checks.
 */
package com.neusoft.gopaync.base.update.data;

import java.io.Serializable;

/**
 * 版本更新信息, as the checkupdate request returns it.
 */
public class AppInfoEntity implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class;
     * changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -3146482717716201963L;

    /**
     * 最新版本号
     */
    private int versionCode;

    /**
     * 更新说明 (HTML)
     */
    private String comment;

    /**
     * 安装包大小 (bytes)
     */
    private Long fileSize;

    /**
     * 安装包下载地址
     */
    private String dUrl;

    /**
     * 是否强制更新
     */
    private boolean necessary;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getdUrl() {
        return dUrl;
    }

    public void setdUrl(String dUrl) {
        this.dUrl = dUrl;
    }

    public boolean isNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }
}
