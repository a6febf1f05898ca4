/*
 * Application subclass that publishes itself through a static accessor in onCreate, builds one
 * shared OkHttp client with an accept-all cookie store, and creates the helper that registers
 * itself as the HXSDKHelper singleton.
 */
package com.galvafen.android.dressup;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DressupApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static DressupApplication application;
    private OkHttpClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // 服务器只认会话cookie
        client = new OkHttpClient();
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // The instance is not kept here; its constructor stores it in HXSDKHelper's static field.
        new DemoHXSDKHelper();
    }

    public static DressupApplication getApplication() {
        return application;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public int getWindowWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getQuarterWidth() {
        // Integer division truncates: a 1081-pixel-wide screen gives 270.
        return getWindowWidth() / 4;
    }
}
