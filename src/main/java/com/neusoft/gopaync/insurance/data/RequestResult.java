/*
 * Immutable holder that carries an activity result's request code, result code and Intent together
 * as one object; the constructor stores all three and the getters only read them.
 */
package com.neusoft.gopaync.insurance.data;

import android.content.Intent;

public class RequestResult {
    private int requestCode;
    private int resultCode;
    private Intent data;

    public RequestResult(int requestCode, int resultCode, Intent data){
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
