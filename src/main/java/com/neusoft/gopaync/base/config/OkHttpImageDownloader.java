/*
 * Lets the image loader fetch network images through a supplied OkHttp client, so image requests
 * use that client's settings. getStreamFromNetwork builds a plain GET for the URI, runs it
 * synchronously and returns the response body's byte stream for the loader to decode.
 */
package com.neusoft.gopaync.base.config;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * 重写 BaseImageDownloader 下载器，使用OkHttp请求图片
 *
 */
public class OkHttpImageDownloader extends BaseImageDownloader
{
    private OkHttpClient client;

    public OkHttpImageDownloader(Context context , OkHttpClient okHttpClient )
    {
        super(context);
        client = okHttpClient;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException
    {
        Request request = new Request.Builder().url(imageUri).build();
        Response response = client.newCall(request).execute();
        okhttp3.ResponseBody body = response.body();

        return body.byteStream();
    }
}
