/*
 * Adapts Retrofit callbacks for ApiResponse<JsonNode> envelopes into two hooks that subclasses
 * implement, onSuccess and onFailure. When the envelope reports fine, its data node is decoded to
 * T through either a TypeReference or a Class, depending on the constructor used. Every other
 * outcome maps to onFailure with a status and an info code: a business error, missing data, a
 * decode error, or a network, HTTP or conversion failure. After cancel, both Retrofit entry points
 * return without calling either hook.
 */
package com.neusoft.gopaync.base.http;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.base.util.ToastUtils;
import com.neusoft.gopaync.core.net.response.ApiResponse;
import com.neusoft.gopaync.function.account.LoginModel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public abstract class ApiCallback<T> implements Callback<ApiResponse<JsonNode>> {
	private Context context;
	private Class<T> clazz;
	private TypeReference<T> typeRef;
	/**
	 * True only when the TypeReference constructor was used, so generic targets decode through
	 * typeRef; the Class constructor leaves it false and clazz is used.
	 */
	private boolean useTypeRef = false;
	private boolean cancelled = false;

	public ApiCallback(Context context, TypeReference<T> typeRef) {

		this.context = context;
		this.typeRef = typeRef;
		this.useTypeRef = true;
	}

	public ApiCallback(Context context, Class<T> clazz) {

		this.context = context;
		this.clazz = clazz;
	}

	@Override
	public void success(ApiResponse<JsonNode> result, Response response) {

		// A cancelled callback drops the result; neither hook runs.
		if (this.cancelled) {
			return;
		}

		try {
			if (result.fine()) {

				JsonNode data = result.fetchData();
				if (data == null) {

					// A fine envelope without data counts as a failure; the outer catch reports it
					// with the envelope's own info code and message.
					throw new Exception("No Data!");
				} else {

					try {

						T t = null;
						if (useTypeRef) {

							t = (T) JsonUtils.decode(data, this.typeRef);
						} else {

							t = (T) JsonUtils.decode(data, this.clazz);
						}

						onSuccess(response.getStatus(), response.getHeaders(),
								t);
						
					} catch (Exception me) {
						
						throw me;
					}
				}

			} else {

				// 业务异常，给出错误提示
				handleKnownError(result, response);
			}
		} catch (Exception e) {

			// The caught exception becomes the cause when it has a message; otherwise a generic
			// Throwable is passed, so the error argument is never null here.
			if(e.getMessage()!=null){
				
				onFailure(response.getStatus(), response.getHeaders(),
						result.getInfocode(), result.getInfomessage(),new Throwable(e));
			}else{
				
				onFailure(response.getStatus(), response.getHeaders(),
						result.getInfocode(), result.getInfomessage(), new Throwable("Unknown Error!"));
			}
		}
	}

	private void handleKnownError(ApiResponse<JsonNode> result,
			Response response) {

		// The envelope was not fine, so the server's info code and message pass through unchanged
		// with the real HTTP status.
		onFailure(response.getStatus(), response.getHeaders(),
				result.getInfocode(), result.getInfomessage(),new Throwable("Known Error!"));
	}

	@Override
	public void failure(RetrofitError error) {

		if (this.cancelled) {
			return;
		}

		// Network failures use info code -1000. Status is -1000 with empty headers when there is
		// no response; otherwise the response's own status and headers are used.
		if (error.isNetworkError()) {

			if (error.getResponse() == null) {
				
				if(error.getCause()==null){
					
					onFailure(-1000,
							new ArrayList<Header>(), -1000,
							"NET Error!" + error.getMessage(), new Throwable("NET Error!"));
				}else{
					
					onFailure(-1000,
							new ArrayList<Header>(), -1000,
							"NET Error!" + error.getMessage(), error.getCause());
				}
			} else {
				if(error.getCause()==null){
					
					onFailure(
							error.getResponse().getStatus(),
							error.getResponse().getHeaders(), -1000,
							"NET Error!" + error.getMessage(),new Throwable("NET Error!"));
				}else{
					
					onFailure(
							error.getResponse().getStatus(),
							error.getResponse().getHeaders(), -1000,
							"NET Error!" + error.getMessage(),error.getCause());
				}
			}
		} else if (error.getKind().equals(RetrofitError.Kind.HTTP)) {
			// HTTP error
			if (error.getResponse().getStatus() == 403) {
				// CookieInterceptor builds a 403 with message REFRESH_TOKEN_ERROR when token
				// renewal fails. Any other 403 reports its status as the info code.
				if(!error.getResponse().getReason().equals("REFRESH_TOKEN_ERROR")){
					
					onFailure(error.getResponse().getStatus(), error
							.getResponse().getHeaders(), error.getResponse()
							.getStatus(), "HTTP Error!" + error.getMessage(),
							error.getCause());
				}else{
					// Renewal failed: a toast asks the user to log in again, the caller gets info
					// code -1001, stored login data is cleared, and a MAINACTIVITY_LOGOUT_ACTION
					// broadcast is sent.
					ToastUtils.showShort(context ,
							context.getResources().getString(
									R.string.activity_login_not_refreshtoken));
					onFailure(error.getResponse().getStatus(), error
							.getResponse().getHeaders(), -1001,
							error.getMessage(), error.getCause());
					LoginModel.Instance(context).clearLoginInfo();
					// 发送广播
					Intent mainActivity = new Intent();
					mainActivity.setAction("MAINACTIVITY_LOGOUT_ACTION");
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.sendBroadcast(mainActivity);
				}
			} else {
				onFailure(error.getResponse().getStatus(), error
						.getResponse().getHeaders(), error.getResponse()
						.getStatus(), "抱歉，暂时无法连接服务，请稍候再试："
						+ error.getMessage(), error.getCause());
			}
		} else {
			// conversion or unexpected errors

			if (error.getResponse() == null) {
				
				if(error.getCause()==null){
					
					// Conversion and unexpected errors use info code -100 and prefix the error
					// kind's name to the message. Status is -100 when no response exists.
					onFailure(-100, new ArrayList<Header>(),
							-100, error.getKind().toString()
									+ error.getMessage(), new Throwable(error.getKind().toString()));
				}else{
					
					onFailure(-100, new ArrayList<Header>(),
							-100, error.getKind().toString()
									+ error.getMessage(), error.getCause());
				}
			} else {
				
				if(error.getCause()==null){
					
					onFailure(error.getResponse().getStatus(), error
							.getResponse().getHeaders(), -100, error.getKind()
							.toString() + error.getMessage(),new Throwable(error.getKind().toString()));
				}else{
					
					onFailure(error.getResponse().getStatus(), error
							.getResponse().getHeaders(), -100, error.getKind()
							.toString() + error.getMessage(),error.getCause());
				}
			}
		}
	}

	/**
	 * Called when the response carries decoded data
	 * 
	 * @param statusCode
	 * @param headers
	 * @param object
	 */
	public abstract void onSuccess(int statusCode, List<Header> headers,
			T object);

	/**
	 * Called on error
	 * 
	 * @param statusCode
	 * @param headers
	 * @param infoCode
	 * @param infoMessage
	 * @param error
	 */
	public abstract void onFailure(int statusCode, List<Header> headers,
			int infoCode, String infoMessage,Throwable error);

	/**
	 * Only sets the flag that success and failure check first; nothing here aborts the request
	 * itself.
	 */
	public void cancel() {

		this.cancelled = true;
	}

	public boolean isCancel() {

		return this.cancelled;
	}
}
