/*
 * Subclasses supply execute(); the login-outcome hooks default to doing nothing, so overriding any
 * of them is optional.
 */
package com.neusoft.gopaync.function.account;

public abstract class LoginCallback {
    public abstract void execute();

    public void onLoginSuccess() {
    }
    public void onLoginFail(String msgCode) {
    }

    public void onNeedLogin() {
    }

    public void onCancel() {
    }



}
