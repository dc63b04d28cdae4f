/*
 * Lists the user-installed packages, posts them to an update server, stores the returned update
 * records in Realm and keeps a detached in-memory copy for fast lookups. scanInBackground queues a
 * task that runs loadInstalledApps and then fetchUpdateInfo. fetchUpdateInfo rewrites the stored
 * records and rebuilds cachedApps under this instance's monitor; filterCachedApps, getCachedApps
 * and removeCachedApp read or change that same list. Two broadcast receivers react to package
 * changes. A removal deletes that package's cached and stored records and posts
 * PackageRemovedEvent. An install builds an AppInfo, posts PackageInstalledEvent and fetches
 * update info for that one package off the main thread.
 */
package com.pritaren.galileo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class AppScanner {

    /**
     * volatile, so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private volatile static AppScanner instance = null;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each creating an instance. The lock taken is the
     * DownloadManager class object.
     */
    public static AppScanner getInstance() {
        if(instance == null) {
            synchronized (DownloadManager.class) {
                if(instance == null) {
                    instance = new AppScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so classes in this package can still construct instances outside
     * getInstance.
     */
    AppScanner() {
    }

    public void scanInBackground() {
        // The scan runs on TaskQueue rather than on the caller's thread. super.run() notifies
        // observers that the task has started, and finish() notifies them once the fetch returns.
        TaskQueue.getInstance().enqueue(new ObservableTask() {
            @Override
            public void run() {
                super.run();
                List<AppInfo> apps = AppScanner.getInstance().loadInstalledApps();
                AppScanner.getInstance().fetchUpdateInfo(apps);
                finish();
            }
        });
    }

    /**
     * getInstalledPackages(0) requests no extra package data; the label, package name and version
     * fields are enough here. The list is sized to all packages, although system ones are skipped.
     */
    public List<AppInfo> loadInstalledApps() {
        PackageManager pm = AppUtils.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<AppInfo> apps = new ArrayList<AppInfo>(packages.size());
        for (PackageInfo pi : packages) {
            // A package counts as system when its FLAG_SYSTEM bit is set. Such packages never
            // reach the update request.
            boolean isSystemPackage = (pi.applicationInfo != null) && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (isSystemPackage) continue;

            AppInfo app = new AppInfo();
            app.setAppName(pi.applicationInfo.loadLabel(pm).toString());
            app.setPackageName(pi.packageName);
            app.setVersion(pi.versionName);
            app.setVersionCode(pi.versionCode);
            apps.add(app);
        }
        return apps;
    }

    public List<AppInfo> fetchUpdateInfo(List<AppInfo> apps) {
        // isInit false replaces only the records of packages the server answered for, and keeps
        // all others.
        return fetchUpdateInfo(apps, false);
    }

    /**
     * Returns null when there is no response, no parseable body, no "data" array, an empty result,
     * or an IO or JSON error. Otherwise it returns the apps that have update records. isInit only
     * changes the storage step: all records are replaced, else only those of the answered packages.
     */
    public List<AppInfo> fetchUpdateInfo(List<AppInfo> apps, boolean isInit) {
        // Cancels calls under the tag "getGameUpdateInfo", which is the same tag the post below
        // uses.
        HttpProxy.getInstance().cancelCalls("getGameUpdateInfo");
        // The request body has the form {"data":[...]}. Apps whose toBasicJson returns null are
        // left out of it.
        JSONArray data = new JSONArray(apps.size());
        for (AppInfo app : apps) {
            JSONObject obj = app.toBasicJson();
            if (obj != null) data.add(obj);
        }
        try {
            JSONObject params = new JSONObject();
            params.put("data", data);
            String response = HttpProxy.getInstance().postJsonSync("https://api.updates.example/v1/app/android/update", params.toJSONString(), "getGameUpdateInfo");
            if (response == null) return null;
            JSONObject result = JSON.parseObject(response);
            if (result == null) return null;
            JSONArray records = result.getJSONArray("data");
            if (records == null) return null;

            List<AppInfo> updateApps = new ArrayList<AppInfo>(records.size());
            // The raw casts let each array element be used as a JSONObject. getIntValue and
            // getLongValue yield 0 when a field is missing.
            for (JSONObject json : (Iterable<JSONObject>) (Iterable) records) {
                AppInfo app = new AppInfo();
                app.setAppName(json.getString("title"));
                app.setAppIcon(json.getString("icon"));
                app.setPackageName(json.getString("package_name"));
                app.setVersion(json.getString("cur_version"));
                app.setVersionCode(json.getIntValue("cur_version_code"));
                app.setNextVersion(json.getString("new_version"));
                app.setNextVersionCode(json.getIntValue("new_version_code"));
                app.setUrl(json.getString("apk_url"));
                app.setSize(json.getLongValue("size"));
                app.setRecordId(json.getString("_id"));
                updateApps.add(app);
            }
            // An empty "data" array returns before Realm is opened, so the stored records and the
            // cache stay as they were.
            if (updateApps.size() == 0) return null;

            // The deletes and the copy share one transaction, so the old and new records of a
            // package are swapped in a single commit.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            if (isInit) {
                realm.where(AppInfo.class).findAll().deleteAllFromRealm();
            } else {
                // the records of these packages are replaced, not added to
                for (AppInfo app : updateApps) {
                    realm.where(AppInfo.class).equalTo("mPackageName", app.getPackageName()).findAll().deleteAllFromRealm();
                }
            }
            realm.copyToRealm(updateApps);
            realm.commitTransaction();

            synchronized (this) {
                // The cache is rebuilt from the whole table, not from updateApps, so it still
                // holds other packages' records. copyFromRealm detaches the objects, so they stay
                // usable after close().
                cachedApps = realm.copyFromRealm(realm.where(AppInfo.class).findAll());
            }

            realm.close();
            return updateApps;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For each requested name, in request order, this adds every cached record with that name. For
     * example, packages [a, b] against a cache holding b and a gives [a, b]. It returns null for
     * null or empty input or when nothing is cached yet, and an empty list when nothing matches.
     */
    public List<AppInfo> filterCachedApps(List<String> packages) {
        if (packages == null || packages.size() == 0 || cachedApps == null) return null;
        List<AppInfo> ret = null;
        synchronized (this) {
            ret = new ArrayList<AppInfo>(packages.size());
            for (String pkg : packages) {
                for (AppInfo app : cachedApps) {
                    if (app.getPackageName().equals(pkg)) ret.add(app);
                }
            }
        }
        return ret;
    }

    /**
     * With a cache present, this returns a read-only view of it. Without one, it reads every
     * stored record as a detached copy but does not fill cachedApps.
     */
    public List<AppInfo> getCachedApps() {
        synchronized (this) {
            if (cachedApps != null) return Collections.unmodifiableList(cachedApps);
        }
        Realm realm = Realm.getDefaultInstance();
        List<AppInfo> apps = realm.copyFromRealm(realm.where(AppInfo.class).findAll());
        realm.close();
        return apps;
    }

    /**
     * This drops only the first matching cache entry, but it deletes every stored record with that
     * package name.
     */
    public void removeCachedApp(String pkg) {
        if (pkg == null) return;
        synchronized (this) {
            if (cachedApps != null) {
                ListIterator<AppInfo> it = cachedApps.listIterator();
                while (it.hasNext()) {
                    AppInfo app = it.next();
                    if (app.getPackageName().equals(pkg)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(AppInfo.class).equalTo("mPackageName", pkg).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Detached copies of all stored update records. It stays null until a fetchUpdateInfo call
     * stores at least one record.
     */
    private List<AppInfo> cachedApps;

    public static class ApkUninstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ApkUninstall", "ApkUninstallBroadcastReceiver: " + intent.getAction() + ", package name: " + intent.getData());
            // The data URI has the form "package:com.example.app", so the part after the colon is
            // the package name.
            String packageName = intent.getData().toString().split(":")[1];
            if (packageName == null) {
                Log.e("ApkUninstall", "ApkUninstallBroadcastReceiver: package name is null!");
            } else {
                List<String> packages = new ArrayList<>();
                packages.add(packageName);
                List<AppInfo> apps = AppScanner.getInstance().filterCachedApps(packages);
                // null: nothing cached yet, so the stored records may still hold the package
                if (apps == null || apps.size() > 0) {
                    AppScanner.getInstance().removeCachedApp(packageName);
                }
                // The event is posted for every removal, whether or not any record existed for the
                // package.
                PackageRemovedEvent event = new PackageRemovedEvent();
                event.packageName = packageName;
                EventBus.getDefault().post(event);
            }
        }
    }

    public static class ApkInstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ApkInstall", "ApkInstallBroadcastReceiver: " + intent.getAction() + ", package name: " + intent.getData());
            // goAsync keeps the broadcast alive after onReceive returns, so the background fetch
            // can complete. finish() is called once that fetch is done, or at once when the
            // package info is missing.
            final BroadcastReceiver.PendingResult pendingResult = goAsync();
            String packageName = intent.getData().toString().split(":")[1];
            if (packageName == null) {
                Log.e("ApkInstall", "ApkInstallBroadcastReceiver: package name is null!");
            } else {
                PackageInfo packageInfo = com.pritaren.galileo.media.AppInfo.getPackageInfo(packageName);
                if (packageInfo == null) {
                    Log.e("ApkInstall", "ApkBroadcastReceiver: Package info is null for " + packageName);
                    pendingResult.finish();
                } else {
                    final AppInfo app = new AppInfo();
                    PackageManager pm = AppUtils.getContext().getPackageManager();
                    app.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    app.setPackageName(packageInfo.packageName);
                    app.setVersion(packageInfo.versionName);
                    app.setVersionCode(packageInfo.versionCode);

                    // The event is posted before update info is fetched, so subscribers get an app
                    // without any update fields.
                    PackageInstalledEvent event = new PackageInstalledEvent(app);
                    EventBus.getDefault().post(event);

                    // The network call runs on an AsyncTask thread. It uses isInit false, so only
                    // this package's stored record is replaced.
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            List<AppInfo> apps = new ArrayList<>();
                            apps.add(app);
                            AppScanner.getInstance().fetchUpdateInfo(apps);
                            pendingResult.finish();
                            return null;
                        }
                    }.execute();
                }
            }
        }
    }

    public static class PackageRemovedEvent {
        public String packageName;
    }

    public static class PackageInstalledEvent {
        public final AppInfo app;

        public PackageInstalledEvent(AppInfo app) {
            this.app = app;
        }
    }

}
