package com.neusoft.gopaync.base.http;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.http.client.OkHttp3Client;
import com.neusoft.gopaync.base.ui.NetworkErrActivity;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.core.net.converter.JacksonConverter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * ServiceBuilder for retrofit rest services
 *
 * @param <T> Rest type
 */
public class ServiceBuilder<T> {
	
	private Context context;
	private String baseUrl;
    private RestAdapter.Builder adapterBuilder;
    private OkHttpClient.Builder okHttpBuilder;
    private Class<T> clazz;

    /**
     * create serviceBuilder, require context, baseUrl, and rest to create. You can use a converter
     * @param context
     * @param baseUrl
     * @param clazz
     */
    public ServiceBuilder(Context context, String baseUrl, Class<T> clazz) {
    	
    	this.context = context;
        this.baseUrl = baseUrl;
        this.clazz = clazz;
        this.okHttpBuilder = new OkHttpClient.Builder();
        // The defaults are set first, so a later setTimeout or setCookie call overrides or extends
        // them.
        initClient();
        
        adapterBuilder = new RestAdapter.Builder();
		adapterBuilder.setConverter(new JacksonConverter())
				.setEndpoint(baseUrl);
    }

    /**
     * create serviceBuilder, require context, baseUrl, converter,and rest to create. You can use a converter
     * @param baseUrl
     * @param clazz
     */
	public ServiceBuilder(Context context, String baseUrl,
			Converter converter, Class<T> clazz) {

		this.context = context;
		this.baseUrl = baseUrl;
		this.clazz = clazz;
		this.okHttpBuilder = new OkHttpClient.Builder();
		initClient();

		adapterBuilder = new RestAdapter.Builder();
		// 设置自定义 converter
		adapterBuilder.setConverter(converter).setEndpoint(baseUrl);
	}


	/**Initialize the client with timeouts and connection retry; https uses the default certificate and host checks
     *
     */
    private void initClient() {

        // 300 seconds applies to both the connect timeout and the read timeout. Call setTimeout
        // before create to change it.
        setTimeout(300);
        okHttpBuilder.retryOnConnectionFailure(true);
    }
	
	/*
	 * 检测网络状态，显示错误页面
	 * 
	 */
	private boolean showOfflineIfNoNetwork() {

		if (!NetworkUtils.isOpenNetwork(context)) {

			// With no context, no page can be started, but the call still counts as offline.
			if(context == null){
				
				return true;
			}
			
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setClass(context, NetworkErrActivity.class);
		
			String topName = getTopActivityClassName(context);
			
			// The error page is started only when it is not already on top, so repeated offline
			// calls do not stack copies of it.
			if(!topName.equalsIgnoreCase(intent.getComponent().getClassName()))
				context.startActivity(intent);
			
			return true;
		}

		return false;
	}
	
	private String getTopActivityClassName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first running task is read, and get(0) needs at least one entry.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos
				.get(0);
		return runningTaskInfo.topActivity.getClassName();
	}

    /**set okHttp Connection timeout, in second
     * @param timeout
     * @return ServiceBuilder
     */
    public ServiceBuilder<T> setTimeout(int timeout) {
    	
        okHttpBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        
        return this;
    }


    /**if your service has cookie, you can use your cookie
     *
     * @param cookieStore
     * @return
     */
    public ServiceBuilder<T> setCookie(CookieStore cookieStore) {
        
        // Every call adds one more interceptor, so call this once per builder and before create.
        okHttpBuilder.interceptors().add(new CookieInterceptor(context,cookieStore));
        return this;
    }


    /**create the OkHttpClient
     * @return OkHttpClient
     */
    public OkHttpClient getOkHttpClient() {
    	
        // A new client is built on each call. Builder changes affect only clients built later.
        return okHttpBuilder.build();
    }

    
    public RestAdapter.Builder getRestAdapterBuilder() {
    	
        return adapterBuilder;
    }

    /**create a rest service
     * @return rest service, or null when there is no network
     */
    public T create() {
    	
    	// Returns null when offline, so every caller must check for null.
    	if(showOfflineIfNoNetwork()){
    		
    		return null;
    	}
    	
        // okhttp client
        OkHttp3Client client = new OkHttp3Client(okHttpBuilder.build());
        adapterBuilder.setClient(client);

        // 构建retrofit adapter
        RestAdapter adapter = adapterBuilder.build();
        
        // 转换rest类型
        return adapter.create(clazz);
    }
    
    /**
     * if your service has no header authenticator, you can use this method
     * 如果你的服务没有header验证， 可以用这个方法
     * @param authenticator
     */
    public ServiceBuilder<T> setAuthenticator(
            final String authenticator) {
        // set auth
        adapterBuilder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The value is sent exactly as given; no scheme prefix is added.
                request.addHeader("Authorization", authenticator);
            }
        });
        return this;
    }
}
