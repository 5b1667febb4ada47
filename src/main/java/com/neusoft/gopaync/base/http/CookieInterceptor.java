/*
 * OkHttp interceptor that adds stored cookies to each request and, on a 403, tries once to renew
 * the login with the saved refresh token. The saved AuthDTO is read from shared preferences, and
 * renewal goes through an AccountService built by ServiceBuilder. On success the new tokens are
 * saved through LoginModel and the request is sent again with freshly read cookies. Otherwise it
 * returns a 403 whose message is REFRESH_TOKEN_ERROR, the reason ApiCallback.failure checks for.
 */
package com.neusoft.gopaync.base.http;

import android.content.Context;
import android.util.Log;

import com.neusoft.gopaync.base.util.Checksum;
import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthDTO;
import com.neusoft.gopaync.function.account.data.LoginData;
import com.neusoft.gopaync.function.account.data.LoginDataRefresh;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.RetrofitError;

public class CookieInterceptor implements Interceptor {
	private CookieStore cookieStore;
	private Context context;

	public CookieInterceptor(Context context, CookieStore cookieStore) {

		this.context = context;
		this.cookieStore = cookieStore;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		boolean retryAllowed = true;
		
		// Every branch in the body returns, so it runs exactly once; the retry is the explicit
		// second proceed below.
		do {
			Request newRequest = request.newBuilder()
					.addHeader("Cookie",toCookieValue(cookieStore.get(request.url().uri())))
					.build();
			
			Logger.d("intercept", "original url: " + newRequest.url().toString());
			Logger.d("intercept", "original header names: " + newRequest.headers().names().toString());
			
			Response response = chain.proceed(newRequest);

			// retryAllowed is cleared before renewing, so one intercept call makes at most one
			// renewal attempt.
			if (retryAllowed && response.code() == 403) {
				
				retryAllowed = false;// 只试一次

				AccountService mAccountService =  (AccountService)new ServiceBuilder<>(context,
						HttpUrlStore.loadBaseHttpUrl(context),
						AccountService.class).create();
				// 重登录
				LoginData loginData = null;
				// 读取之前的登陆信息
				AuthDTO oldAuthDTO = loadAuthDTO();
				// create returns null when there is no network. That case, like a missing saved
				// AuthDTO, skips renewal and ends in the REFRESH_TOKEN_ERROR response.
				if (mAccountService != null && oldAuthDTO != null) {
					try {
						
						LoginDataRefresh result = mAccountService.relogin(oldAuthDTO.getRefreshToken());
						
						if (result != null) {
							
							// Only info code 1 counts as a successful renewal; any other code
							// leaves loginData null.
							if (result.getInfocode() == 1) {// 成功
								loginData = result.getData();
							}
						}
					}catch (RetrofitError e) {
						Log.e("RefreshToken", String.valueOf(e.getMessage()));
						// A failing renewal call rewrites the original response as 403
						// REFRESH_TOKEN_ERROR instead of throwing.
						Response newResponse = response.newBuilder().code(403).message("REFRESH_TOKEN_ERROR").build();
						return newResponse;
					}catch(Exception e){
						Log.e("RefreshToken", String.valueOf(e.getMessage()));
						Response newResponse = response.newBuilder().code(403).message("REFRESH_TOKEN_ERROR").build();
						return newResponse;
					}
				}

				if (loginData != null && oldAuthDTO != null) {// 登录成功
					
					AuthDTO authDTO = new AuthDTO();
					authDTO.setFine(true);
					authDTO.setExpires(loginData.getExpires_in());
					authDTO.setRefreshToken(loginData.getRefresh_token());
					authDTO.setToken(loginData.getAccess_token());
					// The public id is kept from the previously saved AuthDTO; the tokens and
					// expiry come from the renewal result.
					authDTO.setPublicid(oldAuthDTO.getPublicid());
					// 更新cookie、token等
					LoginModel.Instance(context).saveLoginAuthDTO(authDTO);
					LoginModel.Instance(context).saveToken(authDTO);

					// 重新请求
					Logger.d("intercept", "new token received");
					// The old Cookie header is removed before the new one is added. Cookies are
					// read through a new CookieStore on the context, not through the injected
					// cookieStore field.
					Request retryRequest = newRequest.newBuilder()
							.removeHeader("Cookie")
							.addHeader(
									"Cookie",
									toCookieValue((new CookieStore(context)).get(newRequest
											.url().uri()))).build();

					Logger.d("intercept", "retry url: " + retryRequest.url().toString());
					Logger.d("intercept", "retry header names: " + retryRequest.headers().names().toString());
					return chain.proceed(retryRequest);
				} else {
					
					Response newResponse = response.newBuilder().code(403).message("REFRESH_TOKEN_ERROR").build();

					return newResponse;
				}
			} else {

				return response;
			}
		} while (false);
	}
	
	private AuthDTO loadAuthDTO() {

		AuthDTO nAuthDTO = null;

		try {
			// 读取本地存储
			String data = PrefUtils.getSharePrefStr(context,
					Checksum.Crc32("login_authdto"));
			if (data == null) {
				return null;
			}

			nAuthDTO = JsonUtils.decode(data, AuthDTO.class);
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return nAuthDTO;
	}
	
	/**
	 * The Cookie header's value: the one header line, or "" when no cookie is stored.
	 */
	private static String toCookieValue(List<HttpCookie> cookies) {
		List<String> value = toCookieHeader(cookies).get("Cookie");
		return value == null ? "" : value.get(0);
	}

	private static Map<String,List<String>> toCookieHeader(List<HttpCookie> cookies) {
	    if (cookies.isEmpty()) {
	      return Collections.<String, List<String>>emptyMap();
	    }
	    StringBuilder value = new StringBuilder();
	    // version starts at 1 and takes the minimum over all cookies, so the $Version="1" prefix
	    // appears only when every cookie is version 1. For versions 1 and 0 the minimum is 0, and
	    // no prefix is written.
	    int version = 1;
	    for (HttpCookie cookie : cookies) {
	      version = Math.min(version, cookie.getVersion());
	    }
	    if (version == 1) {
	      value.append("$Version=\"1\"; ");
	    }
	    // Cookies are joined with "; " after any prefix; for example, cookies a and b give "a; b".
	    value.append(cookies.get(0).toString());
	    for (int i = 1; i < cookies.size(); i++) {
	      value.append("; ").append(cookies.get(i).toString());
	    }
	    return Collections.singletonMap("Cookie", Collections.singletonList(value.toString()));
	  }
}
