// Stand-in for the ICBC payment SDK's connector under the obfuscated name the app's code uses
// (com.icbc.binding.a_2); no registry serves the SDK. It hands out the stand-in ICBCAPI (which
// answers unpaid) and releases it.
package com.icbc.binding;

import android.content.Context;

import com.icbc.paysdk.ICBCAPI;

public class a_2 {

    private ICBCAPI api;

    public ICBCAPI createICBCAPI(Context context) {
        if (api == null) {
            api = new ICBCAPI();
        }
        return api;
    }

    public void releaseICBCAPI(Context context) {
        api = null;
    }
}
