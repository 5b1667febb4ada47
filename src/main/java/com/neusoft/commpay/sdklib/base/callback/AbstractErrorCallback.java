/*
 * Turns a NetError into one readable message per failure kind and passes it to onFailure(kind,
 * message). Network errors, auth errors and the 858 refresh failure use fixed string resources.
 * Other business errors use the URL-decoded "Error" response header. HTTP, conversion and
 * unexpected errors share the unknown-failure text.
 */
package com.neusoft.commpay.sdklib.base.callback;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.commpay.base.common.util.AppLogger;
import com.neusoft.commpay.base.common.util.StringUtil;
import com.neusoft.commpay.base.net.callback.NetCallback;
import com.neusoft.commpay.base.net.error.NetError;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.sdklib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 服务端错误回调
 */
public abstract class AbstractErrorCallback<T> extends NetCallback<T> {
    private Context context;

    public AbstractErrorCallback(Context context, Class<T> clazz) {
        super(context, clazz);
        this.context = context;
    }


    public AbstractErrorCallback(Context context, TypeReference<T> typeRef) {
        super(context, typeRef);
        this.context = context;
    }


    @Override
    public void onFailure(NetError error) {
        switch (error.getKind()) {
            case NETWORK:
                String msg = context.getResources().getString(R.string.msg_error_iscallback_net_failed);
                onFailure(error.getKind(), msg);
                break;

            case AUTH:
                String tips = context.getResources().getString(R.string.msg_error_iscallback_auth_failed);
                onFailure(error.getKind(), tips);
                break;

            case BUSINESS:
                // 858：token刷新失败
                if(error.getResponse()!=null&&error.getResponse().code()== 858) {
                    tips = context.getResources().getString(R.string.msg_error_common_refresh_token_failed_tip);
                    onFailure(error.getKind(), tips);
                    break;
                }
                String errorMsg = extractErrorMessage(error);
                // An empty result means extractErrorMessage has already reported the
                // unknown-failure message, so nothing more is sent here.
                if (StringUtil.isEmpty(errorMsg)) {
                    break;
                }
                onFailure(error.getKind(), errorMsg);
                break;

            case HTTP:
            case CONVERSION:
            case UNEXPECTED:
                String reason = context.getString(R.string.msg_error_iscallback_unknown_failed);
                onFailure(error.getKind(), reason);
                break;
        }
    }


    private String extractErrorMessage(NetError error) {
        // With no response there is no header, and rawMsg stays null.
        String rawMsg = error.getResponse() != null ? error.getResponse().headers().get("Error") : null;
        if (StringUtil.isNotEmpty(rawMsg)) {
            try {
                // Decodes percent escapes as UTF-8 and turns "+" into a space, e.g. "no+card%21"
                // gives "no card!".
                return URLDecoder.decode(rawMsg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLogger.e("NET_ERROR", error.getReason());
            }
        }

        // Reached when the header is missing or empty, or when decoding fails.
        onFailure(NetErrorKind.UNEXPECTED, context.getResources().getString(R.string.msg_error_iscallback_unknown_failed));

        return rawMsg;
    }
}
