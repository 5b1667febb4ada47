/*
 * A concrete TenBaseSiWebViewFragment built through newInstance. newInstance stores the url, title
 * and hidden-title flag under the argument keys that the base fragment's onCreateView reads back.
 */
package com.neusoft.si.j2clib.webview;

import android.content.Context;
import android.os.Bundle;

/**
 * 使用fragment实现启动webview
 */
public class SimpleSiWebViewFragment extends TenBaseSiWebViewFragment {

    private final String tag = "SimpleSiWebViewActivity";

    public static SimpleSiWebViewFragment newInstance(Context context, String url, String title, Boolean hiddenTitle){
        SimpleSiWebViewFragment fragment = new SimpleSiWebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("INTENT_PARAM_URL", url);
        args.putSerializable("INTENT_PARAM_TITLE", title);
        args.putSerializable("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        fragment.setArguments(args);
        return fragment;
    }

}
