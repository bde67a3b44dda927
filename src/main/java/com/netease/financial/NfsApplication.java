/*
 * Application object for the whole process. onCreate first stores itself in a static field, so
 * helpers without a Context, such as the preference stores, can reach it through getInstance. It
 * then builds the application component and creates the WeChat API, registering it under the app
 * id read from a system property.
 */
package com.netease.financial;

import android.app.Application;

import com.netease.financial.internal.di.components.ApplicationComponent;
import com.netease.financial.internal.di.components.DaggerApplicationComponent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class NfsApplication extends Application {
    /** Setting that holds the WeChat app id; empty unless set. */
    public static final String WECHAT_APP_ID_PROPERTY = "nfs.wechat.appId";

    private static NfsApplication instance;

    public IWXAPI wxApi;
    private ApplicationComponent applicationComponent;

    public static NfsApplication getInstance() {
        return instance;
    }

    public static String getWeChatAppId() {
        return System.getProperty(WECHAT_APP_ID_PROPERTY, "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance returns this object from here on; before
        // onCreate has run it returns null.
        instance = this;
        applicationComponent = new DaggerApplicationComponent();
        wxApi = WXAPIFactory.createWXAPI(this, getWeChatAppId(), true);
        wxApi.registerApp(getWeChatAppId());
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }
}
