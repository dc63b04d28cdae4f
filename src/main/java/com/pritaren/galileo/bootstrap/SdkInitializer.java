package com.pritaren.galileo.bootstrap;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bugtags.library.Bugtags;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.WeexExceptionReporter;
import com.pritaren.galileo.config.ConfigManager;
import com.pritaren.galileo.modules.SNSOAuthAdapterModule;
import com.pritaren.galileo.modules.InstafigModule;
import com.pritaren.galileo.modules.MeiQiaModule;
import com.pritaren.galileo.modules.NotificationModule;
import com.pritaren.galileo.modules.OPLogModule;
import com.pritaren.galileo.modules.SNSShareModule;
import com.pritaren.galileo.modules.SensorsTrackerModule;
import com.pritaren.galileo.modules.TabBarTrackModule;
import com.pritaren.galileo.modules.TencentOAuthSDKModule;
import com.pritaren.galileo.modules.UMengModule;
import com.pritaren.galileo.modules.WeixinOAuthSDKModule;
import com.pritaren.galileo.service.DownloadPushResourceService;
import com.pritaren.game.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Sets up, once at the application's start, everything that the screens and modules later rely on.
 */
public class SdkInitializer {

    public static void init(Application application) {
        initWeex(application);
        PushAgent.getInstance(application).onAppStart();
        initServices(application);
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
        WXSDKEngine.registerModule("SNSOAuthAdapter", SNSOAuthAdapterModule.class);
        WXSDKEngine.registerModule("SNSShare", SNSShareModule.class);
        WXSDKEngine.registerModule("TencentOAuthSDK", TencentOAuthSDKModule.class);
        WXSDKEngine.registerModule("WeixinOAuthSDK", WeixinOAuthSDKModule.class);
        WXSDKEngine.registerModule("MeiQia", MeiQiaModule.class);
        WXSDKEngine.registerModule("Notification", NotificationModule.class);
        WXSDKEngine.registerModule("UMeng", UMengModule.class);
        WXSDKEngine.registerModule("SensorsTracker", SensorsTrackerModule.class);
        WXSDKEngine.registerModule("TabBarTrack", TabBarTrackModule.class);
        WXSDKEngine.registerModule("OPLog", OPLogModule.class);
        WXSDKEngine.registerModule("Instafig", InstafigModule.class);
    }

    /**
     * Each component under the tag that pages use.
     */
    private static void registerComponents() {
    }

    /**
     * Sharing and sign-in (WeChat), chat look, analytics, and push: its message handler shows a message
     * once DownloadPushResourceService has its images; its click handler keeps the notification's info
     * for NotificationModule and opens the app.
     */
    private static void initServices(Application application) {
        WeixinOAuthSDKModule.api = WXAPIFactory.createWXAPI(application, "YOUR_WEIXIN_APP_ID", true);
        WeixinOAuthSDKModule.api.registerApp("YOUR_WEIXIN_APP_ID");
        MeiQiaModule.customMeiqiaSDK();
        SensorsDataAPI.sharedInstance(application, "http://sa.analytics.example/sa", SensorsDataAPI.DebugMode.DEBUG_OFF);
        PushAgent pushAgent = PushAgent.getInstance(application);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                if (DownloadPushResourceService.needsDownload(msg)) {
                    DownloadPushResourceService.start(context, msg);
                } else {
                    super.dealWithNotificationMessage(context, msg);
                }
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Bitmap banner = DownloadPushResourceService.getBanner(msg);
                Notification.Builder builder = new Notification.Builder(context).setContentTitle(msg.title)
                        .setContentText(msg.text).setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(DownloadPushResourceService.getImage(msg));
                if (banner != null) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(banner));
                }
                return builder.build();
            }
        });
        pushAgent.setNotificationClickHandler(new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                NotificationModule.setLatestNotificationInfo(msg.extra);
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                NotificationModule.onReceiveDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                NotificationModule.onReceiveDeviceToken(null);
            }
        });
    }
}
