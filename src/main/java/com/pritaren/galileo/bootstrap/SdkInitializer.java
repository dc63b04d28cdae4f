package com.pritaren.galileo.bootstrap;

import android.app.Application;

import com.bugtags.library.Bugtags;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.WeexExceptionReporter;
import com.pritaren.galileo.config.ConfigManager;
import com.pritaren.galileo.modules.SNSOAuthAdapterModule;
import com.pritaren.galileo.modules.ToastModule;
import com.pritaren.galileo.modules.ARModalUIModule;
import com.pritaren.galileo.modules.AlertControllerModule;
import com.pritaren.galileo.modules.HUDModule;
import com.pritaren.galileo.modules.ARGlobalEventModule;
import com.pritaren.galileo.modules.ScreenShotModule;
import com.pritaren.galileo.modules.ImageMetaModule;
import com.pritaren.galileo.modules.ImagePreviewModule;
import com.pritaren.galileo.modules.PresenterModule;
import com.pritaren.galileo.modules.LaunchModule;
import com.pritaren.galileo.modules.RouteModule;
import com.pritaren.galileo.modules.ARWebViewModule;
import com.pritaren.galileo.modules.ImageCacheModule;
import com.pritaren.galileo.modules.ImagePickerModule;
import com.pritaren.galileo.modules.MessageModule;
import com.pritaren.galileo.modules.ConsoleModule;
import com.pritaren.galileo.modules.LogModule;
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
        WXSDKEngine.registerModule("ARToast", ToastModule.class);
        WXSDKEngine.registerModule("ARModalUI", ARModalUIModule.class);
        WXSDKEngine.registerModule("AlertController", AlertControllerModule.class);
        WXSDKEngine.registerModule("HUD", HUDModule.class);
        WXSDKEngine.registerModule("ARGlobalEvent", ARGlobalEventModule.class);
        WXSDKEngine.registerModule("ScreenShot", ScreenShotModule.class);
        WXSDKEngine.registerModule("ImageMeta", ImageMetaModule.class);
        WXSDKEngine.registerModule("ImagePreview", ImagePreviewModule.class);
        WXSDKEngine.registerModule("Presenter", PresenterModule.class);
        WXSDKEngine.registerModule("Launch", LaunchModule.class);
        WXSDKEngine.registerModule("Route", RouteModule.class);
        WXSDKEngine.registerModule("ARWebView", ARWebViewModule.class);
        WXSDKEngine.registerModule("ImageCache", ImageCacheModule.class);
        WXSDKEngine.registerModule("ImagePicker", ImagePickerModule.class);
        WXSDKEngine.registerModule("Message", MessageModule.class);
        WXSDKEngine.registerModule("Console", ConsoleModule.class);
        WXSDKEngine.registerModule("Log", LogModule.class);
    }

    /**
     * Each component under the tag that pages use.
     */
    private static void registerComponents() {
    }
}
