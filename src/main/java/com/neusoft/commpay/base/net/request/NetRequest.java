/*
 * Builds a Retrofit implementation of an API interface for one host. A subclass supplies
 * initConfig, noNetwork and the cookie setter. create checks connectivity, runs initConfig, gets a
 * client builder and scheme from HttpsConnectManager, adds the optional cookie interceptor and
 * binds a Jackson converter. Each create call builds a new client and Retrofit instance.
 */
package com.neusoft.commpay.base.net.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.neusoft.commpay.base.common.util.AppLogger;
import com.neusoft.commpay.base.net.https.HttpsConnectManager;
import com.neusoft.commpay.base.net.interceptor.CookieAuthInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.HttpCookie;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 网络请求：按主机地址创建retrofit接口实例
 *
 * @param <T> retrofit接口类型
 */
public abstract class NetRequest<T> {
    private Context context;
    /**
     * Host with optional port and path, without scheme, e.g. "h5.payment.example". It is also the
     * key of the https configuration in HttpsConnectManager.
     */
    private String url;
    private Class<T> clazz;
    /**
     * Optional; when set, create adds it to the client so every request passes through it.
     */
    private CookieAuthInterceptor cookieInterceptor;

    public NetRequest(Context context, String url, Class<T> clazz) {
        this.context = context;
        this.url = url;
        this.clazz = clazz;
    }

    /**
     * 创建接口实例前的配置
     */
    public abstract void initConfig();

    /**
     * 无网络时的处理
     */
    public abstract void noNetwork(Context context);

    /**
     * 设置鉴权cookie
     */
    public abstract NetRequest<T> setCookie(HttpCookie cookie);

    /**
     * 设置携带cookie的拦截器
     */
    public NetRequest<T> setCookie(CookieAuthInterceptor interceptor) {
        this.cookieInterceptor = interceptor;
        return this;
    }

    /**
     * Returns null, after noNetwork, when there is no connection, and null when the url is not a
     * valid host. The client takes its timeouts and certificates from HttpsConnectManager when the
     * url is configured there; otherwise a default client over https is used.
     */
    public T create() {
        // Without a connection the subclass is told and nothing is built, so callers must handle a
        // null result.
        if (!isNetworkConnected()) {
            noNetwork(context);
            return null;
        }
        // Runs on every create, before the interceptor field is read, so a subclass can still set
        // the cookie interceptor here.
        initConfig();
        OkHttpClient.Builder builder;
        boolean https;
        try {
            HttpsConnectManager manager = HttpsConnectManager.getInstance();
            builder = manager.build(url);
            https = manager.isHttps(url);
        } catch (Exception e) {
            // Not initialised, or no configuration for this url.
            builder = new OkHttpClient.Builder();
            https = true;
        }
        if (cookieInterceptor != null) {
            builder.addInterceptor(cookieInterceptor);
        }
        String baseUrl = (https ? "https://" : "http://") + url + (url.endsWith("/") ? "" : "/");
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build())
                    .addConverterFactory(new JacksonConverterFactory())
                    .build();
            return retrofit.create(clazz);
        } catch (IllegalArgumentException e) {
            AppLogger.e(NetRequest.class, e.getMessage());
            return null;
        }
    }

    /**
     * A missing ConnectivityManager counts as connected; otherwise an active, connected network is
     * required.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * JSON bodies through Jackson. ResponseBody and RequestBody themselves are handled by
     * Retrofit's built-in converters before this one is asked.
     */
    private static final class JacksonConverterFactory extends Converter.Factory {
        /**
         * Content type sent with every request body this factory writes.
         */
        private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");
        /**
         * Its own mapper, so unknown response fields are ignored here too.
         */
        private final ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Built when Retrofit asks for a converter for this type, then reused for every body
            // converted with it.
            final ObjectReader reader = mapper.readerFor(mapper.getTypeFactory().constructType(type));
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try {
                        // The char stream decodes by the charset the response declares; the
                        // finally closes the body even when parsing throws.
                        return reader.readValue(value.charStream());
                    } finally {
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            final ObjectWriter writer = mapper.writerFor(mapper.getTypeFactory().constructType(type));
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) throws IOException {
                    // The value is serialised in full before the body exists, so Jackson errors
                    // surface here as IOException.
                    return RequestBody.create(JSON_TYPE, writer.writeValueAsBytes(value));
                }
            };
        }
    }
}
