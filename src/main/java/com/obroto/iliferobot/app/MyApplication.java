/*
 * Keeps itself in instance, which getInstance returns (null until onCreate runs), and starts the
 * cloud SDK.
 */
package com.obroto.iliferobot.app;

import android.app.Application;

import com.bradalin.cloudservice.AC;
import com.obroto.iliferobot.BuildConfig;

/**
 * Starts the cloud SDK from BuildConfig before any screen runs.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // An environment of "product" selects production mode; any other value selects test mode.
        AC.init(this, BuildConfig.MAJOR_DOMAIN, BuildConfig.MAJOR_DOMAIN_ID,
                "product".equals(BuildConfig.environment) ? AC.PRODUCTION_MODE : AC.TEST_MODE, BuildConfig.Area);
    }
}
