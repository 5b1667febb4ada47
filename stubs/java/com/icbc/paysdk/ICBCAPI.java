// Stand-in for the ICBC payment SDK's API object (what com.icbc.binding.a_2.createICBCAPI hands
// out); no registry serves the SDK. Answers unpaid: neither the ICBC client nor its payment page
// is present, so a request is never paid and no payment result is ever sent back to the app.
package com.icbc.paysdk;

import android.content.Context;

import com.icbc.paysdk.model.b_2;

public class ICBCAPI {

    /** Would open ICBC's payment for the request; with no ICBC payment present nothing is paid. */
    public void sendReq(Context context, b_2 payRequest) {
    }
}
