package com.zaltavio.hbzy.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltavio.hbzy.MySecurityInterceptActivity;

/**
 * 位置：显示网页要选取的地理位置（经度、纬度）
 */
public class LocationActivity extends MySecurityInterceptActivity {

    /**
     * The coordinates travel as strings and are shown unchanged.
     */
    public static void start(String longitude, String latitude, Context context) {
        context.startActivity(new Intent(context, LocationActivity.class)
                .putExtra("longitude", longitude).putExtra("latitude", latitude));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Shows "longitude,latitude". A missing extra appears as "null" through string
        // concatenation.
        text.setText(getIntent().getStringExtra("longitude") + "," + getIntent().getStringExtra("latitude"));
        setContentView(text);
    }
}
