/*
 * Posts form fields and an optional raw body to a URL through xUtils, then reports the outcome to
 * one of two listeners. Success hands over the response text and failure hands over the
 * exception's toString(). Cancellation and completion are ignored, so a cancelled request calls
 * neither listener.
 */
package com.bsj.api;

import android.content.Context;
import android.text.TextUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

public class TrackingRequest {
    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String error);
    }

    public static void sendRecordRequest(Context context, String url, String body, Map<String, String> params,
                                         final SuccessResponseListener successListener,
                                         final ErrorResponseListener errorListener) {
        RequestParams requestParams = new RequestParams(url);
        // A null map sends no fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        // A null or empty body is skipped, which is how CloudRequest sends fields only.
        if (!TextUtils.isEmpty(body)) {
            requestParams.setBodyContent(body);
        }
        // Returns at once; a listener runs later from the xUtils callback.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                successListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorListener.onErrorResponse(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
