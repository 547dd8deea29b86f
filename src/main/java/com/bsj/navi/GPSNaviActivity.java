/*
 * Shows the user's and the vehicle's coordinates from the intent extras, and the straight-line
 * distance between them in whole metres, in a single text view.
 */
package com.bsj.navi;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bsj.main.BaseActivity;

public class GPSNaviActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LatLng peoLatLng = getIntent().getParcelableExtra("peoLatLng");
        // Both extras must be present, or reading their fields throws; the vehicle key is spelled
        // "vehLatlng", so senders must use exactly that.
        LatLng vehLatLng = getIntent().getParcelableExtra("vehLatlng");
        float[] distance = new float[1];
        // Writes the distance in metres into distance[0]; from 22.5,113.9 to 22.6,113.9 it is
        // about 11,000 m, shown rounded as 110xx.
        Location.distanceBetween(peoLatLng.latitude, peoLatLng.longitude, vehLatLng.latitude, vehLatLng.longitude, distance);
        TextView textView = new TextView(this);
        textView.setText("我的位置：" + peoLatLng.latitude + "," + peoLatLng.longitude
                + "\n车辆位置：" + vehLatLng.latitude + "," + vehLatLng.longitude
                + "\n直线距离：" + Math.round(distance[0]) + "米");
        setContentView(textView);
    }
}
