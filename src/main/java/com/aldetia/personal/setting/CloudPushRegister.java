/*
 * Registers a push alias with the cloud server and remembers the mask once it is accepted. The
 * alias, one caller-chosen key and value, and the mask go out as form fields. A reply whose flag
 * is "1" saves the mask under lastCompanyPushSet. Any other reply shows its msg, and a network
 * failure shows the error, each as a short toast. A reply that is not JSON is only logged.
 */
package com.aldetia.personal.setting;

import android.content.Context;

import com.aldetia.api.CloudRequest;
import com.bsj.api.TrackingRequest;
import com.bsj.util.CommonUtil;
import com.bsj.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CloudPushRegister {
    public static void getNewRegister(Context context, String alias, String key, String value, final String mask) {
        Map<String, String> params = new HashMap<>();
        params.put("alias", alias);
        // Put order matters: a key of "alias" replaces the alias, and a key of "mask" is replaced
        // by the mask.
        params.put(key, value);
        params.put("mask", mask);
        CloudRequest.sendRecordRequest(context, "push/AppPush/register.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("flag"))) {
                        // A null mask is saved as the string "null", because setPreferences uses
                        // String.valueOf.
                        CommonUtil.setPreferences("lastCompanyPushSet", mask);
                    } else {
                        ToastUtil.showShort(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
            }
        });
    }
}
