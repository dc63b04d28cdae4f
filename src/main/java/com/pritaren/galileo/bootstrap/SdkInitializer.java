package com.pritaren.galileo.bootstrap;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bugtags.library.Bugtags;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.WeexExceptionReporter;
import com.pritaren.galileo.components.ARCheckboxComponent;
import com.pritaren.galileo.components.ARInput;
import com.pritaren.galileo.components.ARListComponent;
import com.pritaren.galileo.components.ARSwitchComponent;
import com.pritaren.galileo.components.ARTextarea;
import com.pritaren.galileo.components.ARWXDiv;
import com.pritaren.galileo.components.BlurViewComponent;
import com.pritaren.galileo.components.DownloadButtonComponent;
import com.pritaren.galileo.components.DragListComponent;
import com.pritaren.galileo.components.HudComponent;
import com.pritaren.galileo.components.ImageComponent;
import com.pritaren.galileo.components.LoadMoreCellComponent;
import com.pritaren.galileo.components.TextComponent;
import com.pritaren.galileo.components.VideoComponent;
import com.pritaren.galileo.components.WebComponent;
import com.pritaren.galileo.config.ConfigManager;
import com.pritaren.galileo.image.ImageLoaderAdapter;
import com.pritaren.galileo.modules.SNSOAuthAdapterModule;
import com.pritaren.galileo.text.TextDomObject;
import com.pritaren.galileo.views.TransparentView;
import com.pritaren.galileo.modules.MeiQiaModule;
import com.pritaren.galileo.modules.NotificationModule;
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
        initDownloads(application);
        initWeex(application);
        PushAgent.getInstance(application).onAppStart();
        initServices(application);
        Bugtags.start(AppUtils.getMetaData("BUGTAGS_APPKEY"), application, Bugtags.BTGInvocationEventNone);
        ConfigManager.getInstance().init(application, AppUtils.getMetaData("INSTAFIG_APPKEY"));
    }

    private static void initWeex(Application application) {
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setJSExceptionAdapter(new WeexExceptionReporter())
                .setImgAdapter(new ImageLoaderAdapter())
                .build());
        registerModules();
        registerComponents();
    }

    /**
     * The store of downloads and scanned apps (Realm, schema version 3), FileDownloader, and the
     * receivers that keep the installed-app list current.
     */
    private static void initDownloads(Application application) {
        io.realm.Realm.init(application);
        io.realm.Realm.setDefaultConfiguration(new io.realm.RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(new com.pritaren.galileo.common.RealmSchemaMigration())
                .build());
        com.liulishuo.filedownloader.FileDownloader.setup(application);
        android.content.IntentFilter installed = new android.content.IntentFilter(android.content.Intent.ACTION_PACKAGE_ADDED);
        installed.addDataScheme("package");
        application.registerReceiver(new com.pritaren.galileo.common.AppScanner.ApkInstallBroadcastReceiver(), installed);
        android.content.IntentFilter removed = new android.content.IntentFilter(android.content.Intent.ACTION_PACKAGE_REMOVED);
        removed.addDataScheme("package");
        application.registerReceiver(new com.pritaren.galileo.common.AppScanner.ApkUninstallBroadcastReceiver(), removed);
    }

    /**
     * Each module under the name that pages call it by.
     */
    private static void registerModules() {
        WXSDKEngine.registerModule("Downloader", com.pritaren.galileo.modules.DownloaderModule.class);
        WXSDKEngine.registerModule("AppScanner", com.pritaren.galileo.modules.AppScannerModule.class);
        WXSDKEngine.registerModule("TestInstall", com.pritaren.galileo.modules.TestInstallModule.class);
        WXSDKEngine.registerModule("HotUpdate", com.pritaren.galileo.modules.HotUpdateModule.class);
        WXSDKEngine.registerModule("UploadImage", com.pritaren.galileo.modules.UploadImageModule.class);
        WXSDKEngine.registerModule("SNSOAuthAdapter", SNSOAuthAdapterModule.class);
        WXSDKEngine.registerModule("SNSShare", com.pritaren.galileo.modules.SNSShareModule.class);
        WXSDKEngine.registerModule("TencentOAuthSDK", com.pritaren.galileo.modules.TencentOAuthSDKModule.class);
        WXSDKEngine.registerModule("WeixinOAuthSDK", com.pritaren.galileo.modules.WeixinOAuthSDKModule.class);
        WXSDKEngine.registerModule("MeiQia", com.pritaren.galileo.modules.MeiQiaModule.class);
        WXSDKEngine.registerModule("Notification", com.pritaren.galileo.modules.NotificationModule.class);
        WXSDKEngine.registerModule("UMeng", com.pritaren.galileo.modules.UMengModule.class);
        WXSDKEngine.registerModule("SensorsTracker", com.pritaren.galileo.modules.SensorsTrackerModule.class);
        WXSDKEngine.registerModule("TabBarTrack", com.pritaren.galileo.modules.TabBarTrackModule.class);
        WXSDKEngine.registerModule("OPLog", com.pritaren.galileo.modules.OPLogModule.class);
        WXSDKEngine.registerModule("Instafig", com.pritaren.galileo.modules.InstafigModule.class);
        WXSDKEngine.registerModule("ARToast", com.pritaren.galileo.modules.ToastModule.class);
        WXSDKEngine.registerModule("ARModalUI", com.pritaren.galileo.modules.ARModalUIModule.class);
        WXSDKEngine.registerModule("AlertController", com.pritaren.galileo.modules.AlertControllerModule.class);
        WXSDKEngine.registerModule("HUD", com.pritaren.galileo.modules.HUDModule.class);
        WXSDKEngine.registerModule("ARGlobalEvent", com.pritaren.galileo.modules.ARGlobalEventModule.class);
        WXSDKEngine.registerModule("ScreenShot", com.pritaren.galileo.modules.ScreenShotModule.class);
        WXSDKEngine.registerModule("ImageMeta", com.pritaren.galileo.modules.ImageMetaModule.class);
        WXSDKEngine.registerModule("ImagePreview", com.pritaren.galileo.modules.ImagePreviewModule.class);
        WXSDKEngine.registerModule("Presenter", com.pritaren.galileo.modules.PresenterModule.class);
        WXSDKEngine.registerModule("Launch", com.pritaren.galileo.modules.LaunchModule.class);
        WXSDKEngine.registerModule("Route", com.pritaren.galileo.modules.RouteModule.class);
        WXSDKEngine.registerModule("ARWebView", com.pritaren.galileo.modules.ARWebViewModule.class);
        WXSDKEngine.registerModule("ImageCache", com.pritaren.galileo.modules.ImageCacheModule.class);
        WXSDKEngine.registerModule("ImagePicker", com.pritaren.galileo.modules.ImagePickerModule.class);
        WXSDKEngine.registerModule("Message", com.pritaren.galileo.modules.MessageModule.class);
        WXSDKEngine.registerModule("Console", com.pritaren.galileo.modules.ConsoleModule.class);
        WXSDKEngine.registerModule("Log", com.pritaren.galileo.modules.LogModule.class);
    }

    /**
     * Each component under the tag that pages use.
     */
    private static void registerComponents() {
        WXSDKEngine.registerComponent("ar-checkbox", ARCheckboxComponent.class);
        WXSDKEngine.registerComponent("ar-input", ARInput.class);
        WXSDKEngine.registerComponent("ar-list", ARListComponent.class);
        WXSDKEngine.registerComponent("ar-switch", ARSwitchComponent.class);
        WXSDKEngine.registerComponent("ar-textarea", ARTextarea.class);
        WXSDKEngine.registerComponent("ar-wx-div", ARWXDiv.class);
        WXSDKEngine.registerComponent("blur-view", BlurViewComponent.class);
        WXSDKEngine.registerComponent("download-button", DownloadButtonComponent.class);
        WXSDKEngine.registerComponent("ar-draggable-list", DragListComponent.class);
        WXSDKEngine.registerComponent("hud", HudComponent.class);
        WXSDKEngine.registerComponent("image", ImageComponent.class);
        WXSDKEngine.registerComponent("ar-gif", ImageComponent.class);
        WXSDKEngine.registerComponent("load-more-cell", LoadMoreCellComponent.class);
        WXSDKEngine.registerComponent("text", TextComponent.class);
        WXSDKEngine.registerDomObject("text", TextDomObject.class);
        WXSDKEngine.registerComponent("video", VideoComponent.class);
        WXSDKEngine.registerComponent("web", WebComponent.class);
        WXSDKEngine.registerComponent("transparent-view", TransparentView.class);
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
