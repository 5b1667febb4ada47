// Stand-in for the QQ login SDK's UiError, which no registry serves. The field names are the ones
// the app's code uses: a = error code, b = error message, c = error detail.
package com.tencent.tauth;

public class UiError {

    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
