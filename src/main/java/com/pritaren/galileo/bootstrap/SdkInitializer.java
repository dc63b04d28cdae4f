/*
 * Does the app-wide set-up that runs once at start, in a fixed order that init lays down. First
 * comes the local store, the downloader and the package receivers. Next the Weex engine gets its
 * adapters and then every native module and component that pages can call. Push, sign-in,
 * analytics and chat follow, and crash reporting and remote config come last. Several pieces are
 * shared statics filled in here and read elsewhere, such as WeixinOAuthSDKModule.api and the
 * handlers on the push agent. Much of the later code depends on them being set before any page
 * runs.
 */
package com.pritaren.galileo.bootstrap;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.bugtags.library.Bugtags;
import com.liulishuo.filedownloader.FileDownloader;
import com.pritaren.galileo.common.AppScanner;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.RealmSchemaMigration;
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
import com.pritaren.galileo.modules.ARGlobalEventModule;
import com.pritaren.galileo.modules.ARModalUIModule;
import com.pritaren.galileo.modules.ARWebViewModule;
import com.pritaren.galileo.modules.AlertControllerModule;
import com.pritaren.galileo.modules.AppScannerModule;
import com.pritaren.galileo.modules.ConsoleModule;
import com.pritaren.galileo.modules.DownloaderModule;
import com.pritaren.galileo.modules.HUDModule;
import com.pritaren.galileo.modules.HotUpdateModule;
import com.pritaren.galileo.modules.ImageCacheModule;
import com.pritaren.galileo.modules.ImageMetaModule;
import com.pritaren.galileo.modules.ImagePickerModule;
import com.pritaren.galileo.modules.ImagePreviewModule;
import com.pritaren.galileo.modules.InstafigModule;
import com.pritaren.galileo.modules.LaunchModule;
import com.pritaren.galileo.modules.LogModule;
import com.pritaren.galileo.modules.MeiQiaModule;
import com.pritaren.galileo.modules.MessageModule;
import com.pritaren.galileo.modules.NotificationModule;
import com.pritaren.galileo.modules.OPLogModule;
import com.pritaren.galileo.modules.PresenterModule;
import com.pritaren.galileo.modules.RouteModule;
import com.pritaren.galileo.modules.SNSShareModule;
import com.pritaren.galileo.modules.ScreenShotModule;
import com.pritaren.galileo.modules.SensorsTrackerModule;
import com.pritaren.galileo.modules.TabBarTrackModule;
import com.pritaren.galileo.modules.TencentOAuthSDKModule;
import com.pritaren.galileo.modules.TestInstallModule;
import com.pritaren.galileo.modules.ToastModule;
import com.pritaren.galileo.modules.UMengModule;
import com.pritaren.galileo.modules.UploadImageModule;
import com.pritaren.galileo.modules.WeixinOAuthSDKModule;
import com.pritaren.galileo.service.DownloadPushResourceService;
import com.pritaren.galileo.text.TextDomObject;
import com.pritaren.galileo.views.TransparentView;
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

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up, once at the application's start, everything that the screens and modules later rely on.
 */
public class SdkInitializer {

    /**
     * Runs the steps in this order so that Realm and FileDownloader are set up before the Weex
     * engine and its modules exist. The two app keys are read by name from the manifest meta-data
     * through AppUtils.getMetaData.
     */
    public static void init(Application application) {
        initDownloads(application);
        initWeex(application);
        // Tells the push agent the app has started. initServices gets the agent again through
        // getInstance, sets its message and click handlers on it, and registers the device.
        PushAgent.getInstance(application).onAppStart();
        initServices(application);
        // BTGInvocationEventNone starts the reporter with no in-app gesture that opens it.
        Bugtags.start(AppUtils.getMetaData("BUGTAGS_APPKEY"), application, Bugtags.BTGInvocationEventNone);
        // Remote config needs the application context and its own key from the manifest meta-data.
        ConfigManager.getInstance().init(application, AppUtils.getMetaData("INSTAFIG_APPKEY"));
    }

    private static void initWeex(Application application) {
        // Weex routes uncaught page script errors to WeexExceptionReporter and image loads to
        // ImageLoaderAdapter. The engine is initialised before anything is registered on it.
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setJSExceptionAdapter(new WeexExceptionReporter())
                .setImgAdapter(new ImageLoaderAdapter())
                .build());
        // Names are bound only after initialize. A page refers to a module or tag by its string,
        // so the strings below must match what the pages use.
        registerModules();
        registerComponents();
    }

    /**
     * The store of downloads and scanned apps (Realm, schema version 3), FileDownloader, and the
     * receivers that keep the installed-app list current.
     */
    private static void initDownloads(Application application) {
        // Realm.init must come before the configuration is built and made the default.
        Realm.init(application);
        // With version 3 and this migration, a store on disk that has a lower schema version is
        // passed to RealmSchemaMigration when it is opened.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(new RealmSchemaMigration())
                .build());
        // Sets up the download library with the application context, ahead of any download
        // request.
        FileDownloader.setup(application);
        // Package broadcasts carry a package: URI as their data. A filter without the "package"
        // scheme would not match them, so each filter adds that scheme.
        IntentFilter installed = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installed.addDataScheme("package");
        // The receiver is registered on the application, so it keeps hearing installs for as long
        // as the process lives, not just while a screen is open.
        application.registerReceiver(new AppScanner.ApkInstallBroadcastReceiver(), installed);
        // Removals use a filter of their own, built the same way, and go to a separate receiver.
        IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        removed.addDataScheme("package");
        application.registerReceiver(new AppScanner.ApkUninstallBroadcastReceiver(), removed);
    }

    /**
     * Each module under the name that pages call it by.
     */
    private static void registerModules() {
        // Each string is the name that page script passes to require the module, so renaming one
        // breaks every page that calls it.
        WXSDKEngine.registerModule("Downloader", DownloaderModule.class);
        WXSDKEngine.registerModule("AppScanner", AppScannerModule.class);
        WXSDKEngine.registerModule("TestInstall", TestInstallModule.class);
        WXSDKEngine.registerModule("HotUpdate", HotUpdateModule.class);
        WXSDKEngine.registerModule("UploadImage", UploadImageModule.class);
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
        // The module is exposed as "ARToast" even though its class is ToastModule, so pages use
        // the prefixed name.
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
        // "Console" and "Log" are two separate modules with two separate names.
        WXSDKEngine.registerModule("Log", LogModule.class);
    }

    /**
     * Each component under the tag that pages use.
     */
    private static void registerComponents() {
        // Each tag string is the element name used in page markup, and it maps to the native
        // component class that renders it.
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
        // A single class serves both "image" and "ar-gif", so the two tags render with the same
        // component.
        WXSDKEngine.registerComponent("image", ImageComponent.class);
        WXSDKEngine.registerComponent("ar-gif", ImageComponent.class);
        WXSDKEngine.registerComponent("load-more-cell", LoadMoreCellComponent.class);
        WXSDKEngine.registerComponent("text", TextComponent.class);
        // "text" gets a DOM-object class as well as a component. Weex uses TextDomObject for the
        // tag's node in its layout tree.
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
        // Sets the static api field that WeixinOAuthSDKModule reads later. The third argument asks
        // the SDK to check the app signature.
        WeixinOAuthSDKModule.api = WXAPIFactory.createWXAPI(application, "YOUR_WEIXIN_APP_ID", true);
        // Registers the app with WeChat under the same id it was created with.
        WeixinOAuthSDKModule.api.registerApp("YOUR_WEIXIN_APP_ID");
        MeiQiaModule.customMeiqiaSDK();
        // Creates the shared analytics instance for this server with debug mode off, so later
        // sharedInstance calls get this one.
        SensorsDataAPI.sharedInstance(application, "http://sa.analytics.example/sa", SensorsDataAPI.DebugMode.DEBUG_OFF);
        PushAgent pushAgent = PushAgent.getInstance(application);
        // The handler decides when and how a notification-type push message gets shown.
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // When the message needs resources, the service takes over and nothing is shown
                // yet. Otherwise the default path runs, and it builds the notification through
                // getNotification below.
                if (DownloadPushResourceService.needsDownload(msg)) {
                    DownloadPushResourceService.start(context, msg);
                } else {
                    super.dealWithNotificationMessage(context, msg);
                }
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // The banner and large icon come from what DownloadPushResourceService holds for
                // this message. With no banner the notification uses the plain style.
                Bitmap banner = DownloadPushResourceService.getBanner(msg);
                Notification.Builder builder = new Notification.Builder(context).setContentTitle(msg.title)
                        .setContentText(msg.text).setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(DownloadPushResourceService.getImage(msg));
                // The big-picture style is applied only when a banner exists, so a message without
                // one still shows its title and text.
                if (banner != null) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(banner));
                }
                return builder.build();
            }
        });
        pushAgent.setNotificationClickHandler(new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                // The message's extra data is stored before the app is opened, so
                // NotificationModule can hand it to the page that starts.
                NotificationModule.setLatestNotificationInfo(msg.extra);
                // The launch intent of the app's own package opens it at its normal entry screen.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The handler's context need not be an activity, and starting an activity from
                // such a context needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // The device token goes to NotificationModule when registration succeeds. On failure it
        // gets null, so it learns either way that registration has ended.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                NotificationModule.onReceiveDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                NotificationModule.onReceiveDeviceToken(null);
            }
        });
    }
}
