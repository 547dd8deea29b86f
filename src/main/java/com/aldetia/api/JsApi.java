/*
 * Receives calls from the web page, parses each JSON argument into a bean and forwards it to the
 * owning WebActivity; only toView moves to the UI thread before calling the activity. It also
 * listens for location fixes, keeps the latest in myLatLng and reports each to the activity as a
 * map with lat and lon keys. toMapGps sends the page's vehicle position along with that stored
 * fix, which is null until startLocationService has run with fine location permission and a fix
 * has arrived.
 */
package com.aldetia.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;

import com.aldetia.WebActivity;
import com.amap.api.maps.model.LatLng;
import com.bsj.bean.JpushInfo;
import com.bsj.bean.LocationInfo;
import com.bsj.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 网页调用的原生接口（JavaBridge线程） */
public class JsApi {
    private WebActivity activity;
    /**
     * Latest own fix, written by the location listener and read by toMapGps; null before the first
     * fix.
     */
    private LatLng myLatLng;

    public JsApi(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void login(Object msg) throws JSONException {
        // Android's org.json accepts unquoted keys and single-quoted strings, such as
        // {VehID:88,plate:'B1'}; malformed text throws JSONException back to the caller.
        JSONObject json = new JSONObject(msg.toString());
        User user = new User();
        // Missing keys don't fail: optInt gives 0 and optString an empty string, and the user
        // still goes to the activity with those values.
        user.VehID = json.optInt("VehID");
        user.plate = json.optString("plate");
        user.psw = json.optString("psw");
        user.Cph = json.optString("Cph");
        activity.loginUserName(user);
    }

    @JavascriptInterface
    public void toMapGps(Object msg) throws JSONException {
        JSONObject json = new JSONObject(msg.toString());
        LocationInfo info = new LocationInfo();
        // optDouble gives NaN for a missing or non-numeric value, and NaN is passed on unchanged.
        info.lat = json.optDouble("lat");
        info.lon = json.optDouble("lon");
        activity.ToMapGps(info, myLatLng);
    }

    @JavascriptInterface
    public void webViewFinish() {
        activity.WebViewfinish();
    }

    @JavascriptInterface
    public void comeBackOldVersion() {
        activity.comeBackOldVersion();
    }

    @JavascriptInterface
    public void registerJpush(Object msg) throws JSONException {
        JSONObject json = new JSONObject(msg.toString());
        JpushInfo info = new JpushInfo();
        info.sid = json.optString("sid");
        info.loginToken = json.optString("loginToken");
        info.userId = json.optString("userId");
        // Unlike the other fields, a missing mask stays null rather than becoming an empty string.
        info.mask = json.optString("mask", null);
        activity.getRegisterJpush(info);
    }

    @JavascriptInterface
    public void toView() {
        // Posting makes activity.toView run on the UI thread; when called from the UI thread,
        // runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.toView();
            }
        });
    }

    /**
     * Without fine location permission this returns and registers nothing, so it has to be called
     * again once permission is granted.
     */
    public void startLocationService() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                Map<String, Object> map = new HashMap<>();
                map.put("lat", location.getLatitude());
                map.put("lon", location.getLongitude());
                activity.onLocationChanged(map);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // One listener is registered with every provider, enabled or not, at a 2000 ms interval
        // and no minimum distance; a fix from any provider overwrites myLatLng, so the latest one
        // wins.
        for (String provider : locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 2000, 0, listener);
        }
    }
}
