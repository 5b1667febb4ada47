/*
 * Shows a single TenView4F page inside a Fragment, built from the url, title and hidden-title flag
 * in its arguments. There is no page stack. An open signal starts a new SimpleSiWebViewActivity. A
 * send signal reaches the shown page only when toPageId matches its tenId. A broadcast reaches
 * that page only when its featureMap holds the feature.
 */
package com.neusoft.si.j2clib.webview;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.speech.UrlUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.si.j2clib.base.storage.AppStorage;
import com.neusoft.si.j2clib.webview.views.TenView4F;

/**
 * ① You should hookup this Fragment To your Activity.
 * ② Pass the url and the title in the fragment arguments.
 */
public class TenBaseSiWebViewFragment extends Fragment {

    private FrameLayout container; // 显示当前TenView 容器
    private Context context;
    /**
     * These fields are static, so every instance of this fragment shares the values, and each
     * onCreateView overwrites them.
     */
    protected static String url;
    protected static String title;
    protected static boolean hiddenTitle = false;
    public TenView4F tenView;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getFragmentContext(this);
        // rootView is inflated once and reused. Each later call replaces the earlier TenView4F in the
        // same container with a new one.
        if(rootView == null){
            rootView = inflater.inflate(AppResources.layout.j2clib_activity_base_si_web_view,null);
        }

        // set view
        this.container = (FrameLayout) rootView.findViewById(AppResources.id.flayout_wvs);
        url = getArguments().getString("INTENT_PARAM_URL");
        title = getArguments().getString("INTENT_PARAM_TITLE");
        hiddenTitle = getArguments().getBoolean("INTENT_PARAM_HIDDEN_TITLE", false);
        // Missing parameters only show a toast. The page is still built with whatever url and
        // title were read.
        if (StringUtils2.isEmpty(url) || StringUtils2.isEmpty(title)) {
            Toast.makeText(context, "param missing", Toast.LENGTH_SHORT).show();
        }

        // init ten view
        if (tenView != null) {
            this.container.removeView(tenView);
        }
        tenView = createTenView(this, url, "root", "", 0, title, hiddenTitle);
        displayTenView(tenView);

        return rootView;
    }

    /**
     * 显示tenView UI
     * @param tenView 要显示的TenView
     */
    private void displayTenView(TenView4F tenView) {
        this.tenView = tenView;
        this.container.addView(tenView);
    }

    /**
     * Gives the page match-parent params so it fills the container. The method is protected so
     * that subclasses can change how pages are made.
     */
    protected TenView4F createTenView(TenBaseSiWebViewFragment context, String uri, String pageId, String param, int status, String titleName, boolean hiddenTitle) {
        TenView4F tenView = new TenView4F(context, uri, pageId, param, status, titleName, hiddenTitle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tenView.setLayoutParams(params);
        return tenView;
    }

    /**
     * 收到应该跳转到新的TEN的信号
     */
    public void receivedOpenSignal(JSONObject data) {
        // Opens the target in a separate SimpleSiWebViewActivity, whose own page stack takes over
        // from there. That screen shows titleName, and the hidden-title flag passed is false.
        String url = UrlUtils.refactorUrl(data.getString("url"),
                AppStorage.getInstance(context).getStorageInitPath());
        String pageId = data.getString("pageId");
        String param = data.getString("param");
        String titleName = data.getString("titleName");
        boolean hiddenTitle = data.getBoolean("hiddenTitle") == null ? false : data.getBoolean("hiddenTitle");
        SimpleSiWebViewActivity.startJ2CActivity(context, url, titleName, false);
    }

    /**
     * 通过toPage 判断是否向当前页面传输
     */
    public void receivedSendSignal(JSONObject data) {
        TenView4F theOne = null;
        if (data.containsKey("toPageId") && StringUtils2.isNotEmpty(data.getString("toPageId"))) {
            // Without toPageId, or when toPageId differs from the shown page's tenId, the data is
            // dropped.
            if (this.tenView.tenId.equals(data.getString("toPageId"))) {
                theOne = this.tenView;
            }
        }
        if (theOne != null) {
            theOne.callJsReceiverResult(data);
        }
    }

    /**
     * 收到发送了广播的信号
     */
    public void receivedBroadcastSignal(JSONObject data) {
        String operateFeature = data.getString("feature");
        JSONObject obj = data.getJSONObject("obj");
        // Looks up the feature's registration in featureMap and passes its serialNum, along with
        // obj, to the shown page.
        if (this.tenView.featureMap.containsKey(operateFeature)) {
            tenView.onSendBroadcastInovked(this.tenView.featureMap.get(operateFeature).getString("serialNum"), obj);
        }
    }

    /**
     * 获得Fragment对应的context
     * @return context
     */
    public Context getFragmentContext(TenBaseSiWebViewFragment fragment) {
        // Needs the fragment to be attached to an activity, because getActivity() returns null
        // otherwise.
        return fragment.getActivity().getApplicationContext();
    }

}
