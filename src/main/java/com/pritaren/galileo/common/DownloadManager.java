/*
 * Runs app-package downloads through FileDownloader and mirrors each download's progress and
 * outcome into Realm-stored DownloadTask records. It then posts EventBus events so subscribers can
 * refresh. A single lazily built instance holds one Realm instance, an in-memory task list that
 * also serves as the lock, and one listener shared by every download it creates. Callers add a
 * task with addTask, then run it with startTask or restartTask. The listener callbacks move the
 * task's status through WAIT, DOWNLOADING, PAUSE, FINISHED or FAIL. The remove and clear methods
 * delete a task's files, list entries and database records together.
 */
package com.pritaren.galileo.common;

import android.text.TextUtils;
import android.util.Log;

import com.pritaren.galileo.media.CollectionUtil;
import com.pritaren.galileo.media.PrefsUtil;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App 下载管理器
 */
public class DownloadManager {

    /**
     * Shared Realm instance opened in the constructor. Every transaction in this class except the
     * one in blockComplete goes through it, and it is closed only in finalize.
     */
    private Realm realm;
    /**
     * Starts as detached copies of the non-hidden records. addTask and startTask later put managed
     * Realm objects in it. Membership checks compare by task id through DownloadTask.equals, and
     * the list object is the lock for changes to it.
     */
    private List<DownloadTask> tasks;
    /**
     * One listener for every download this class creates. Each callback compares
     * task.getListener() against it so events from downloads bound to another listener are
     * ignored.
     */
    private FileDownloadLargeFileListener listener;

    private DownloadManager() {
        realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results, so later changes in the database do not show up in
        // these entries.
        tasks = realm.copyFromRealm(realm.where(DownloadTask.class)
                .equalTo("hidden", false)
                .findAll());

        // mark all unfinished tasks as paused
        realm.beginTransaction();
        // Entries left in any state other than FINISHED, such as WAIT or DOWNLOADING, are shown as
        // paused until startTask enqueues them again. The change is made on the detached copies
        // held in the list.
        for (DownloadTask t : tasks) {
            if (t.readStatus() != DownloadTask.TaskStatus.FINISHED)
                t.setStatus(DownloadTask.TaskStatus.PAUSE);
        }
        realm.commitTransaction();
        listener = this.createListener();

        // at most two downloads run at the same time
        FileDownloader.getImpl().setMaxNetworkThreadCount(2);
    }

    /**
     * volatile lets the unsynchronized first check in getInstance see only a fully built manager.
     */
    private static volatile DownloadManager instance = null;
    public static DownloadManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building a manager.
            synchronized (DownloadManager.class) {
                // DCL
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (realm != null)
            realm.close();
    }

    /**
     * get unmodifiable task list
     */
    public List<DownloadTask> getTasks() {
        // The returned view reads through to the live list, so later additions and removals show
        // up in it; the lock only covers creating the view.
        synchronized (tasks) {
            return Collections.unmodifiableList(tasks);
        }
    }

    /**
     * add a download task to download list
     *
     * @param url         需要下载的apk链接
     * @param packageName 包名
     * @param version     应用版本名称
     * @param versionCode 应用版本号
     * @param hashType    签名类型，后端返回没有需要设置为null或HashType.NONE，
     *                    这样安装前就不会校验hash值了
     * @param hashStr     签名类型对应的sha1 hex串，如果没签名类型，可以传null
     * @param autoStart   是否自动开启下载
     * @param appName     application name
     * @param appIcon     application icon url
     */
    public DownloadTask addTask(String url, String packageName, String version, int versionCode,
                                DownloadTask.HashType hashType, String hashStr,
                                boolean autoStart, String appName, String appIcon, String _id) {

        // Tasks are keyed by package name plus version, so a repeated add for the same pair finds
        // the stored record instead of creating another.
        String taskId = DownloadTask.computeTaskId(packageName, version);
        DownloadTask task = realm.where(DownloadTask.class).equalTo("mID", taskId).findFirst();

        // A new record is saved with autoStart, name and icon but is not put in the in-memory
        // list; startTask does that.
        if (task == null) {
            task = new DownloadTask(url, packageName, version, versionCode, hashType, hashStr, _id);
            task.setAutoResume(autoStart);
            task.setAppName(appName);
            task.setAppIcon(appIcon);
            realm.beginTransaction();
            task = realm.copyToRealm(task);
            realm.commitTransaction();


        } else if (!android.text.TextUtils.equals(url, task.readUrl())) {
            // update url field
            realm.beginTransaction();
            // Same package and version but a new URL. The stored record keeps its id and byte
            // counts, while its URL, error text and status are reset so it can be started again. A
            // repeated add with an unchanged URL returns the record untouched.
            task.setUrl(url);
            task.setErrorString("");
            task.setStatus(DownloadTask.TaskStatus.PAUSE);
            realm.commitTransaction();

            // trigger undownloaded state
            synchronized (tasks) {
                // Remove then add moves the entry to the end of the list, or just adds it if it
                // was not tracked.
                tasks.remove(task); // should remove the task in main list of tasks
                tasks.add(task);
            }

        }
        return task;
    }

    /**
     * this method will do download action and will add task into group.
     *
     * @param needReDownloaded true - it will re-download irrespective of the previous download behavior,
     *                         e.g. 覆盖之前的下载行为，重新下载
     */
    public DownloadTask startTask(DownloadTask task, boolean needReDownloaded) {
        synchronized (tasks) {
            // When the id is already tracked, the list's own instance replaces the argument so
            // status changes land on the object other callers see.
            if (tasks.contains(task)) {
                task = getTaskById(task.readTaskId());
            } else {
                // we should clear conflicting item before adding
                removeConflicting(task);
                // Before a new task is tracked, removeConflicting deletes the other tasks, files
                // and records that share its package name under a different id, such as an older
                // version.
                tasks.add(task);
            }

            // 如果下载已经开始,不要重复开始下载
            if (task.readStatus() != DownloadTask.TaskStatus.DOWNLOADING &&
                    task.readStatus() != DownloadTask.TaskStatus.WAIT) {
                // A download already in WAIT or DOWNLOADING is left alone and the tracked task is
                // returned unchanged. Any other status enqueues a new download.
                final String path = task.localFile().getPath();
                // The task rides along as the default tag for the listener callbacks, and its id
                // as tag 1 for blockComplete, which looks the record up again by id; a failed
                // download is retried once.
                final int id = FileDownloader.getImpl().create(task.readUrl())
                        .setListener(listener)
                        .setPath(path)
                        .setAutoRetryTimes(1)
                        .setTag(task) // attach the task to the download item
                        .setTag(1, task.readTaskId()) // this is for tag
                        .setForceReDownload(needReDownloaded)
                        .asInQueueTask()
                        .enqueue();

                // start(listener, true) launches the queued downloads bound to this listener as a
                // serial queue.
                FileDownloader.getImpl().start(listener, true);

                // 更新realm数据库
                realm.beginTransaction();
                // WAIT is set only after enqueueing, and the callbacks later move it on. The
                // download id stored here is what pauseTask and deleteTaskFiles use.
                task.setStatus(DownloadTask.TaskStatus.WAIT);
                task.setDownloadId(id);
                task.setErrorString(null);
                realm.commitTransaction();
            }
            return task;
        }

    }

    /**
     * 重新下载
     */
    public void restartTask(DownloadTask task, boolean needReDownloaded) {
        // Unlike startTask, this starts the download directly instead of through the queue, skips
        // the WAIT/DOWNLOADING check, and does not add the task to the in-memory list.
        removeConflicting(task);
        final int id = FileDownloader.getImpl().create(task.readUrl())
                .setListener(listener)
                .setPath(task.localFile().getPath())
                .setAutoRetryTimes(1)
                .setTag(task) // attach the task to the download item
                .setTag(1, task.readTaskId()) // this is for tag
                .setForceReDownload(needReDownloaded)
                .start();

        // 重置状态
        realm.beginTransaction();
        task.setStatus(DownloadTask.TaskStatus.WAIT);
        task.setErrorString(null);
        task.setDownloadId(id);
        realm.commitTransaction();
    }


    /**
     * 手动删除下载任务及安装包文件
     */
    public void removeTask(String taskId) {
        synchronized (tasks) {
            // The lookup falls back to Realm, so a task known only in the database still has its
            // files and record removed.
            DownloadTask task = getTaskById(taskId);
            if (task != null) {
                deleteTaskFiles(task);
                tasks.remove(task);

                /*获取结果*/
                RealmResults<DownloadTask> results = realm.where(DownloadTask.class)
                        .equalTo("mID", taskId)
                        .findAll();

                // Every record with this id is deleted, hidden or not.
                realm.beginTransaction();
                results.deleteAllFromRealm();
                realm.commitTransaction();
            }
        }
    }

    /*删除相同包名的task*/
    public void removeTasksByPackage(String packageName) {
        /*移除同包名的下载记录*/
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (tasks) {

                List<DownloadTask> conflictTasks = new ArrayList<>(2);
                for (DownloadTask task : tasks) {
                    // Entries whose Realm object is no longer valid, such as records deleted
                    // elsewhere, are swept out along with those of the matching package.
                    if (!task.isValid() || task.readPackageName().equals(packageName)) {
                        deleteTaskFiles(task);
                        conflictTasks.add(task);
                    }
                }

                // Removal happens after the loop because removing while iterating would throw
                // ConcurrentModificationException.
                tasks.removeAll(conflictTasks);
            }

            // The database delete covers every record of the package, including hidden ones and
            // those never loaded into memory.
            RealmResults<DownloadTask> results = realm.where(DownloadTask.class)
                    .equalTo("mPackageName", packageName)
                    .findAll();
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }

    }

    /**
     * 删除下载的安装包和临时文件
     */
    private void deleteTaskFiles(DownloadTask task) {
        // clear drops FileDownloader's temporary file and stored progress for this download id and
        // path.
        FileDownloader.getImpl()
                .clear(task.readDownloadId(), task.localFile().getPath()); // clear temp file

        if (task.localFile().exists()) {
            task.localFile().delete(); // remove file
        }
        // 删除以包名开头的文件
        deleteFilesWithPrefix(task.localFile(), task.readPackageName() + ".");

        //清理解压记录
        PrefsUtil.remove("unzip_record-" + task.localFile().getName());
    }

    /**
     * The filter is used only for its side effect. It deletes each file in the download directory
     * whose name starts with the prefix and returns false, so the listed array is empty and
     * ignored. With package com.x, the prefix com.x. removes com.x.apk but not com.xy.apk.
     */
    private void deleteFilesWithPrefix(final File file, final String prefix) {
        file.getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().startsWith(prefix))
                    pathname.delete();
                return false;
            }
        });
    }

    /**
     * clear all tasks
     */
    public void clearAll() {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                deleteTaskFiles(task);
            }
            tasks.clear();
            // Only non-hidden records are deleted, the same set the constructor loads; hidden
            // records remain.
            RealmResults<DownloadTask> results = realm.where(DownloadTask.class)
                    .equalTo("hidden", false)
                    .findAll();
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Looks in memory first, then in Realm. A record found only in Realm is returned as a managed
     * object and is not added to the list. Returns null when neither holds the id.
     */
    public DownloadTask getTaskById(String taskId) {
        DownloadTask res = null;

        // first, search tasks list in memory
        for (DownloadTask t : tasks) {
            if (t.readTaskId().equals(taskId)) {
                res = t;
                break;
            }
        }

        // second, search in realm database for recovery
        if (res == null)
            res = realm.where(DownloadTask.class).equalTo("mID", taskId).findFirst();

        return res;
    }

    /**
     * Same two-step lookup by package. When several versions of one package exist, the first match
     * in list order, or Realm's first result, is returned.
     */
    public DownloadTask getTaskByPackageName(String packageName) {
        DownloadTask res = null;

        // first, search tasks list in memory
        for (DownloadTask t : tasks) {
            if (t.readPackageName().equals(packageName)) {
                res = t;
                break;
            }
        }

        // second, search in realm database for recovery
        if (res == null)
            res = realm.where(DownloadTask.class).equalTo("mPackageName", packageName).findFirst();

        return res;
    }

    /**
     * 移除与当前下载同包名的下载记录, 不包括当前的下载item
     */
    private void removeConflicting(DownloadTask currentTask) {
        // Null is ignored. Tasks with the current task's package and id are kept, so only other
        // versions of the package, plus invalid entries, are removed.
        if (currentTask != null) {
            synchronized (tasks) {

                List<DownloadTask> conflictTasks = new ArrayList<>(2);
                for (DownloadTask task : tasks) {
                    if (!task.isValid()
                        || (task.readPackageName().equals(currentTask.readPackageName())
                            && !task.readTaskId().equals(currentTask.readTaskId()))) {
                        deleteTaskFiles(task);
                        conflictTasks.add(task);
                    }
                }

                tasks.removeAll(conflictTasks);
            }

            // The database delete applies the same rule to records that were never in memory: same
            // package, different mID.
            RealmResults<DownloadTask> results = realm.where(DownloadTask.class)
                    .equalTo("mPackageName", currentTask.readPackageName())
                    .notEqualTo("mID", currentTask.readTaskId())
                    .findAll();
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * 停止下载指定任务
     */
    public void pauseTask(String taskId) {

        // This only asks FileDownloader to pause; the status becomes PAUSE when the paused
        // callback runs. An unknown id does nothing.
        DownloadTask task = getTaskById(taskId);
        if (task != null) {
            FileDownloader.getImpl().pause(task.readDownloadId());
        }
    }

    /**
     * Each callback reads the DownloadTask from the download's default tag. It returns early if
     * that Realm object is no longer valid or the download carries another listener. Otherwise it
     * records the change in a Realm transaction and posts a TaskUpdateEvent or TaskFinishEvent.
     */
    private FileDownloadLargeFileListener createListener() {
        return new FileDownloadLargeFileListener() {
            @Override
            protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, long soFarBytes, long totalBytes) {
                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }

                Log.i("DownloadMgr", "----pending: " + task.getTag());

                // pending changes no stored field; it only tells subscribers the task is queued.
                TaskUpdateEvent event = new TaskUpdateEvent();
                event.task = (DownloadTask) task.getTag();
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            protected void started(com.liulishuo.filedownloader.BaseDownloadTask task) {
                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----started: " + t + " url: " + task.getUrl() + " path:" + task.getTargetFilePath());

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }

                // DOWNLOADING replaces the WAIT set by startTask once the transfer has actually
                // begun.
                realm.beginTransaction();
                t.setStatus(DownloadTask.TaskStatus.DOWNLOADING);
                realm.commitTransaction();

                TaskUpdateEvent event = new TaskUpdateEvent();
                event.task = (DownloadTask) task.getTag();
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, long soFarBytes, long totalBytes) {
                final DownloadTask t = (DownloadTask) task.getTag();
                // A task whose Realm object was deleted mid-download is paused and reported
                // through TaskFinishEvent so subscribers can drop it.
                if (!t.isValid()) {

                    // remove this listener, will not receive updates for this task anymore
                    task.pause();

                    // trigger event bus
                    TaskFinishEvent event = new TaskFinishEvent();
                    event.task = t;
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                } else {
                    Log.i("DownloadMgr", "----progress: " + task.getTag() + " soFar: " + soFarBytes + " total: " + totalBytes);

                    // only handle the update event for the attached listener
                    if (task.getListener() != listener) {
                        Log.w("DownloadMgr", "----download task listener is different");
                        return;
                    }

                    // Byte counts and speed are written on every progress callback, so readers of
                    // the record see live progress.
                    realm.beginTransaction();
                    t.updateReadBytes(soFarBytes);
                    t.setTotalBytes(totalBytes);
                    t.setSpeed(task.getSpeed());
                    realm.commitTransaction();

                    // trigger event bus
                    TaskUpdateEvent event = new TaskUpdateEvent();
                    event.task = t;
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                }
            }

            @Override
            protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, long soFarBytes, long totalBytes) {

                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----paused: " + t + " soFar: " + soFarBytes + " total: " + totalBytes);

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }

                realm.beginTransaction();
                t.setStatus(DownloadTask.TaskStatus.PAUSE);
                realm.commitTransaction();

                TaskUpdateEvent event = new TaskUpdateEvent();
                event.task = (DownloadTask) task.getTag();
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {

                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----connected: " + task.getTag() + " continue: " + isContinue);

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }
            }

            @Override
            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----completed: " + t);

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }

                // completed follows blockComplete, so by now the hash check, when one is required,
                // has passed.
                realm.beginTransaction();
                t.setStatus(DownloadTask.TaskStatus.FINISHED);
                realm.commitTransaction();

                TaskFinishEvent event = new TaskFinishEvent();
                event.task = t;
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----warn: " + task.getTag());

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }
            }

            @Override
            protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) throws Throwable {
                // Realm objects and instances are bound to the thread that opened them. This
                // callback therefore looks the record up by the id in tag 1 through its own
                // instance, which try-with-resources closes.
                final String taskId = (String) task.getTag(1);    // getTag(1);
                // use a separate realm instance on this callback
                try (Realm realm = Realm.getDefaultInstance() ) {
                    DownloadTask t = realm.where(DownloadTask.class).equalTo("mID", taskId).findFirst();
                    if (t == null)
                        return;

                    Log.i("DownloadMgr", "----blockComplete: " + t);

                    if (task.getListener() != listener) {
                        Log.w("DownloadMgr", "----download task listener is different");
                        return;
                    }

                    // perform hash check
                    if (t.readHashType() == DownloadTask.HashType.NONE || t.readVerified()) {
                        // no verify needed
                        return;
                    }

                    // Tasks with HashType NONE, or already verified on an earlier pass, returned
                    // above; otherwise the finished file is hashed here.
                    final File file = new File(task.getTargetFilePath());
                    String hash = null;

                    // Only SHA1 yields a hash; any other type leaves it null, which counts as a
                    // mismatch below.
                    switch (t.readHashType()) {
                        case SHA1: hash = AppUtils.getFileSha1(file); break;
                        default: hash = null; break;
                    }

                    // The comparison is exact and case-sensitive, so the hash given to addTask
                    // must use the same letter case that AppUtils.getFileSha1 returns.
                    if (hash == null || !hash.equals(t.readHash())) {
                        // throw exception to mark failure
                        Log.e("DownloadMgr", "----signature check fail: my value: " + hash + " expected val: " + t.readHash());
                        // Throwing here makes FileDownloader fail the download, so error() runs
                        // instead of completed() and the task ends in FAIL.
                        throw new Throwable("HashValue check fail");

                    } else {
                        Log.i("DownloadMgr", "----signature check successfully");

                        realm.beginTransaction();
                        // On success the large-file byte counts are stored and verified is set, so
                        // a later blockComplete for this task skips hashing.
                        t.updateReadBytes(task.getLargeFileSoFarBytes());
                        t.setTotalBytes(task.getLargeFileTotalBytes());
                        t.setVerified(true);
                        realm.commitTransaction();
                    }
                } // automatically close the instance
            }

            @Override
            protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----error: " + t + " error: " + e);

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }

                // if Throwable is null, auto create one
                final Throwable throwable = (e != null ? e : new Throwable("unknown error occurred when downloading."));

                // FAIL and the error text are written in one transaction before the event is
                // posted, so subscribers read the final state.
                realm.beginTransaction();
                t.setStatus(DownloadTask.TaskStatus.FAIL);
                // 保存后端请求返回的错误信息
                // 注意线上404情况的错误提示
                String info = throwable.getMessage();
                // HTTP codes map to fixed texts: 404 to a retry message, 403 to the string 403,
                // and 302 to an empty string because the redirect is followed below. Other codes,
                // and other errors apart from running out of space, keep the exception message.
                if (throwable instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException) {
                    int code = ((com.liulishuo.filedownloader.exception.FileDownloadHttpException) throwable).getCode();
                    if (code == 404) {
                        info = "找不到安装包，请稍后重试";
                    } else if (code == 302) {
                        info = "";
                    } else if (code == 403) {
                        info = "403";
                    }
                } else if (throwable instanceof com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException) {
                    // 空间不足
                    info = "没有足够的下载空间";
                }
                Log.e("DownloadMgr", "下载出错", throwable);
                t.setErrorString(info);
                realm.commitTransaction();

                TaskFinishEvent event = new TaskFinishEvent();
                event.task = t;
                event.error = throwable;
                // The finish event is posted even for 302. handleRedirect then restarts the same
                // task, so a subscriber can see FAIL followed by WAIT.
                org.greenrobot.eventbus.EventBus.getDefault().post(event);

                // if got redirect response followed, redo the download with new URL
                handleRedirect(task, throwable);
            }

            @Override
            protected void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e, int times, long sofar) {
                final DownloadTask t = (DownloadTask) task.getTag();
                if (!t.isValid()) return;

                Log.i("DownloadMgr", "----retry: " + task.getTag());

                if (task.getListener() != listener) {
                    Log.w("DownloadMgr", "----download task listener is different");
                    return;
                }
            }

            // Returns true only for HTTP 302, after handing it to followRedirect; any other error
            // returns false and the task stays in FAIL.
            private boolean handleRedirect(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                if (e instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException) {
                    com.liulishuo.filedownloader.exception.FileDownloadHttpException exp = (com.liulishuo.filedownloader.exception.FileDownloadHttpException) e;
                    int code = exp.getCode();

                    switch (code) {
                        case 302: // redirect
                            followRedirect(task, exp);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

            private void followRedirect(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.exception.FileDownloadHttpException e) {
                // 进行一次重定向
                List<String> locations = e.getResponseHeader().get("Location");
                // The Location response header comes first, and only its first value is used.
                String newUrl = CollectionUtil.sizeOf(locations) > 0 ? locations.get(0) : null;
                if (TextUtils.isEmpty(newUrl)) {
                    // 从异常信息中解析Location地址
                    String msg = e.getMessage();
                    // The fallback cuts the URL out of the exception message, starting just after
                    // Location=[ and ending at the first comma or closing bracket, whichever comes
                    // first. For Location=[X, Y] the result is X, and for Location=[X] it is also
                    // X.
                    int locationIndex = msg.indexOf("Location=[") + "Location=[".length();
                    if (locationIndex >= 0 && locationIndex <= msg.length() - 1) {
                        int endCountIndex = msg.indexOf("]", locationIndex);
                        int commaIndex = msg.indexOf(",", locationIndex);
                        int endIndex;
                        // 当还没有解析到逗号的时候，采用]的位置作为截取到位置
                        // 当解析到了逗号的时候，采用逗号的位置作为截取的位置
                        if (commaIndex > locationIndex && commaIndex < endCountIndex) {
                            endIndex = commaIndex;
                        } else {
                            endIndex = endCountIndex;
                        }
                        // 防止出现异常崩溃
                        if (endIndex > locationIndex) {
                            String location = msg.substring(locationIndex, endIndex);
                            // Only absolute http or https values are taken; anything else leaves
                            // newUrl empty and the redirect is dropped.
                            if (location.startsWith("http://") || location.startsWith("https://")) {
                                newUrl = location;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(newUrl)) {
                        return;
                    }
                }

                DownloadTask t = (DownloadTask) task.getTag();
                realm.beginTransaction();
                // The new URL is stored before restarting so later retries keep it. startTask
                // enqueues again because the status is FAIL, and it reuses the original
                // forceReDownload flag.
                t.setUrl(newUrl);
                realm.commitTransaction();

                startTask(t, task.isForceReDownload());
            }
        };
    }

    /**
     * Posted for pending, started, progress and paused changes.
     */
    public static class TaskUpdateEvent {
        public DownloadTask task;
    }

    /**
     * Posted when a download completes, fails, or is dropped because its record was deleted; error
     * is set only on failure.
     */
    public static class TaskFinishEvent {
        public DownloadTask task;
        public Throwable error;
    }

}
