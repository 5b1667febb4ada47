/*
 * Input for CardPayLauncher.run(): param must be non-empty, and balance is shown as text and
 * parsed as a double.
 */
package com.neusoft.commpay.sdklib.pay.card.callback;

public class CardPayParams {
    private String param;
    private String balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
