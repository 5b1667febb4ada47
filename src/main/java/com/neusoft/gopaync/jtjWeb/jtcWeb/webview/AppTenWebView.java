/*
 * Serves web resources from the app's bundled assets instead of the network. Each constructor
 * lists the files under the asset folder "local" and records every name in a static map shared by
 * all instances. The nested client, installed through createWebViewClient, checks each intercepted
 * request against those names. When the URL contains one, it answers with a stream opened from
 * "local/<name>", with a content type chosen from the name's extension via getFileType and
 * FILE_TYPES. Telephone links become a dial intent, and other loading decisions go to the parent
 * client.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.neusoft.gopaync.jtjWeb.jtcWeb.views.TenWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.HashMap;

public class AppTenWebView extends TenWebView {
    public AppTenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each name is stored as both key and value, so the map acts as a set; because the map is
        // static, later constructions only overwrite the same entries rather than adding
        // duplicates.
        String[] webFile = getfilesFromAssets(getContext(),"local");
        for (int i = 0; i < webFile.length; i++) {
            Log.i("文件名字",webFile[i]);
            assetFiles.put(webFile[i],webFile[i]);
        }
    }

    public AppTenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same asset registration as the two-argument constructor.
        String[] webFile = getfilesFromAssets(getContext(),"local");
        for (int i = 0; i < webFile.length; i++) {
            Log.i("文件名字",webFile[i]);
            assetFiles.put(webFile[i],webFile[i]);
        }
    }


    public AppTenWebView(Context context) {
        super(context);
        // Same asset registration as the two-argument constructor.
        String[] webFile = getfilesFromAssets(getContext(),"local");
        for (int i = 0; i < webFile.length; i++) {
            Log.i("文件名字",webFile[i]);
            assetFiles.put(webFile[i],webFile[i]);
        }
    }

    /***
     * 根据url获取type
     *
     * @param url 需要判断的url
     * @return type标记，无法识别时为空串
     */
    public String getFileType(String url) {
        String type = "";
        if (url == null || url.equals("")) {
            return type;
        }

        int index = url.lastIndexOf(".");
        if (index < 0) {
            return "";
        }

        final String suffix = url.substring(index, url.length()).toLowerCase();
        if (suffix == "") {
            return "";
        }

        // The loop does not stop at a match; the four suffixes are distinct, so at most one entry
        // sets the type.
        for (int i = 0; i < FILE_TYPES.length; i++) {
            if (suffix.equals(FILE_TYPES[i][0])) {
                type = FILE_TYPES[i][1];
            }
        }
        return type;
    }


    //.js	文件类型
    //.css	文件类型
    //.png .jpg 图片类型
    private static final String[][] FILE_TYPES
            = new String[][] { {".js", "type1" }, {".css", "type2" }, {".png", "type3" }, {".jpg", "type4" } };


    @Override
    protected JsWebViewClient createWebViewClient() {
        // Overrides the parent's hook so this view uses the asset-serving client below, built with
        // this view's context.
        return new AppTenWebView.AppWebViewClient(getContext(), this);
    }

    /***
     * 获取Assets目录下指定路径中的所有文件名
     *
     * @param context 上下文
     * @param path Assets中的相对路径
     * @return 返回获取到的文件名
     */
    public static String[] getfilesFromAssets(Context context, String path) {
        String fileNameArray[] = null;
        AssetManager am = context.getAssets();
        try {
            // AssetManager.list returns the bare entry names directly under the given asset path,
            // not full paths, so callers must prefix "local/" again to open them.
            fileNameArray = am.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String fileName : fileNameArray) {
        }
        return fileNameArray;
    }

    /**
     * Static, so one map is shared by every view and filled by whichever constructor runs; keys
     * and values are the same file name.
     */
    static HashMap<String,String> assetFiles= new HashMap<String,String>();



    /**
     * A non-static inner class, so it can call the enclosing view's getFileType and read the
     * shared asset map.
     */
    private class AppWebViewClient extends JsWebViewClient {


        public AppWebViewClient(BridgeWebView webView) {
            super(webView);
        }


        public AppWebViewClient(Context context, BridgeWebView webView) {
            super(context, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("tel:")) {
                String phone = url.substring(url.startsWith("tel://") ? 6 : 4);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }


        /*拦截请求*/

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            // Below API 11, null is returned, which lets the WebView fetch the resource itself.
            if (Build.VERSION.SDK_INT < 11) {
                return response;
            }

            /*
             * 将打包进assets文件夹下面的文件内容以流的形式写入到响应流中
             */

            if (Build.VERSION.SDK_INT >= 11) {
                // The parent's result is the default. It is replaced whenever the url contains any
                // asset name as a substring, and the content type follows the asset's extension,
                // defaulting to JavaScript. HashMap order is unspecified, so when several names match, which one wins
                // is not fixed.
                response = super.shouldInterceptRequest(view, url);
                //判断本地asset中是否存在映射
                for (String key : assetFiles.keySet()) {//遍历hashmap
                    //key 与 value 均为本地asset中存的文件名字
                    System.out.println("key= " + key + " and value= " + assetFiles.get(key));
                    // For an asset named "app.js", both ".../app.js" and ".../webapp.js?v=3"
                    // satisfy this check.
                    if(url.contains(assetFiles.get(key))){
                        //将本地影像流替换
                        try {
                            final String assetType = getFileType(assetFiles.get(key));
                            final String mime = assetType.equals(FILE_TYPES[1][1]) ? "text/css"
                                    : assetType.equals(FILE_TYPES[2][1]) ? "image/png"
                                    : assetType.equals(FILE_TYPES[3][1]) ? "image/jpeg"
                                    : "application/x-javascript";
                            // The asset stream is handed to the response for the WebView to read;
                            // the path is built under "local/", the same folder the names were
                            // listed from.
                            response = new WebResourceResponse(mime, "UTF-8", context.getAssets().open("local/"+assetFiles.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            return response;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The type comes from the URL path only, so query strings do not affect it:
            // "/static/app.js?v=2" has the path "/static/app.js" and gives "type1". The parent's
            // response is kept when the type is none of the four or when no asset name is
            // contained in the path.
            WebResourceResponse response = super.shouldInterceptRequest(view, request);

            final String type = getFileType(request.getUrl().getPath());
            Log.i("xyf","------" + request.getUrl().getPath()+"-type-----" + type);
            String url = request.getUrl().getPath();

            //判断本地asset中是否存在映射

            for (String key : assetFiles.keySet()) {//遍历hashmap
                //key 与 value 均为本地asset中存的文件名字
            if(type.equals(FILE_TYPES[0][1])){
                //js
                if(url.contains(assetFiles.get(key))){
                    //将本地影像流替换
                    try {
                        // For a .js path, any asset name contained in the path replaces the
                        // response whatever that asset's own extension; if several names match,
                        // the last one visited in the map's unspecified order wins.
                        response = new WebResourceResponse("application/x-javascript", "UTF-8", context.getAssets().open("local/"+assetFiles.get(key)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }else if(type.equals(FILE_TYPES[1][1])){
                //css
                if(url.contains(assetFiles.get(key))){
                    //将本地影像流替换
                    try {
                        // Same substring rule as the js branch, with the text/css type.
                        response = new WebResourceResponse("text/css", "UTF-8", context.getAssets().open("local/"+assetFiles.get(key)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }else if(type.equals(FILE_TYPES[2][1])){
                    //png
                if(url.contains(assetFiles.get(key))){
                    //将本地影像流替换
                    try {
                        // PNG branch; same substring matching against the request path as above.
                        response = new WebResourceResponse(MimeTypeMap.getFileExtensionFromUrl(".png"), "utf-8", context.getAssets().open("local/"+assetFiles.get(key)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }else if(type.equals(FILE_TYPES[3][1])){
                //jpg
                if(url.contains(assetFiles.get(key))){
                    //将本地影像流替换
                    try {
                        // JPG branch; same substring matching against the request path as above.
                        response = new WebResourceResponse(MimeTypeMap.getFileExtensionFromUrl(".jpg"), "utf-8", context.getAssets().open("local/"+assetFiles.get(key)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        }

            // This is either the parent's response or the last asset stream that matched.
            return response;
        }
    }
}
