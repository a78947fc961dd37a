/*
 * Cordova activity that, on creation, initialises the web view and loads the start URL from
 * Cordova's config.
 */
package com.zaltavio.hbzy;

import android.os.Bundle;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class RetaionTwoActivity extends CordovaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        super.init();
        super.loadUrl(Config.getStartUrl());
    }
}
