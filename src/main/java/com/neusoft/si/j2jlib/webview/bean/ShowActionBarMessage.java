/*
 * A two-level holder for the page's action bar request. param holds the visibility flags, each a
 * primitive boolean, so any flag left unset reads false.
 */
package com.neusoft.si.j2jlib.webview.bean;

/**
 * Native.setShowActionBar 的参数：
 * {"param": {"isShowBackBtn": true, "isShowCloseBtn": false, "isShowRefreshBtn": true}}
 */
public class ShowActionBarMessage {

    private ActionBarVisibility param;

    public ActionBarVisibility getParam() {
        return param;
    }

    public void setParam(ActionBarVisibility param) {
        this.param = param;
    }

    /**
     * Static, so it can be built without an outer instance; the accessors keep the keys' is
     * prefix, which gives isIsShowBackBtn for isShowBackBtn.
     */
    public static class ActionBarVisibility {
        private boolean isShowBackBtn;
        private boolean isShowCloseBtn;
        private boolean isShowRefreshBtn;

        public boolean isIsShowBackBtn() {
            return isShowBackBtn;
        }

        public void setIsShowBackBtn(boolean isShowBackBtn) {
            this.isShowBackBtn = isShowBackBtn;
        }

        public boolean isIsShowCloseBtn() {
            return isShowCloseBtn;
        }

        public void setIsShowCloseBtn(boolean isShowCloseBtn) {
            this.isShowCloseBtn = isShowCloseBtn;
        }

        public boolean isIsShowRefreshBtn() {
            return isShowRefreshBtn;
        }

        public void setIsShowRefreshBtn(boolean isShowRefreshBtn) {
            this.isShowRefreshBtn = isShowRefreshBtn;
        }
    }
}
