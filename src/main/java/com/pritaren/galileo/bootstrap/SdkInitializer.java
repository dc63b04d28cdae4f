package com.pritaren.galileo.bootstrap;

import android.app.Application;

import com.bugtags.library.Bugtags;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.WeexExceptionReporter;
import com.pritaren.galileo.config.ConfigManager;
import com.pritaren.galileo.modules.SNSOAuthAdapterModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.umeng.message.PushAgent;

/**
 * Sets up, once at the application's start, everything that the screens and modules later rely on.
 */
public class SdkInitializer {

    public static void init(Application application) {
        initWeex(application);
        PushAgent.getInstance(application).onAppStart();
        Bugtags.start(AppUtils.getMetaData("BUGTAGS_APPKEY"), application, Bugtags.BTGInvocationEventNone);
        ConfigManager.getInstance().init(application, AppUtils.getMetaData("INSTAFIG_APPKEY"));
    }

    private static void initWeex(Application application) {
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setJSExceptionAdapter(new WeexExceptionReporter())
                .build());
        registerModules();
        registerComponents();
    }

    /**
     * Each module under the name that pages call it by.
     */
    private static void registerModules() {
        WXSDKEngine.registerModule("SNSOAuthAdapterModule", SNSOAuthAdapterModule.class);
    }

    /**
     * Each component under the tag that pages use.
     */
    private static void registerComponents() {
    }
}
