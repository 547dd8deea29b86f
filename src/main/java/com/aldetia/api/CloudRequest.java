/*
 * Sends a POST to a path under the cloud base address through TrackingRequest, with the parameters
 * as form fields and an empty body, which TrackingRequest skips.
 */
package com.aldetia.api;

import android.content.Context;

import com.bsj.api.TrackingRequest;
import com.bsj.application.TrackingApiConfig;

import java.util.Map;

public class CloudRequest {
    public static void sendRecordRequest(Context context, String path, Map<String, String> params,
                                         TrackingRequest.SuccessResponseListener successListener,
                                         TrackingRequest.ErrorResponseListener errorListener) {
        // The path is appended with no separator, and the default base ends in a slash, so paths
        // are given without a leading one.
        TrackingRequest.sendRecordRequest(context, TrackingApiConfig.CLOUD_BASE_URL + path, "", params, successListener, errorListener);
    }
}
