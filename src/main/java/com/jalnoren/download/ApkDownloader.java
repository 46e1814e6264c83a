/*
 * Downloads advertised APKs through the system DownloadManager, opens the installer once a
 * download finishes, and reports each stage to statistics services. download() first looks for an
 * existing file under APK_DIR and either installs it, tells the user it is still downloading, or
 * deletes a broken copy; otherwise it posts the request to startHandler, which copies it into the
 * shared fields and calls enqueueDownload(), and that method saves a DownloadRecord under the new
 * download id. DownloadCompleteReceiver uses that record to report the finish and launches the
 * installer, and installApk stores the key and path in pathByName so PackageReceiver can report
 * the install and delete the file when the package arrives. Status checks scan DownloadManager
 * cursors filtered by status and match the key as a substring of each row's local URI. The
 * reporting helpers turn the ad-type string into a number via AdStatistics and map that number to
 * a statistics key or an event id.
 */
package com.jalnoren.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalnoren.app.App;
import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.config.R;
import com.jalnoren.util.AdStatistics;
import com.jalnoren.util.ApkFiles;
import com.jalnoren.util.AppInfoUtils;
import com.jalnoren.util.AppMarketUtil;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.FileUtils;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TargetApi(11) only silences lint's API-level warnings for calls such as
 * setNotificationVisibility; it adds no runtime version check.
 */
@TargetApi(11)
public class ApkDownloader {
    private static ApkDownloader instance = null;

    /**
     * The first call builds the singleton and runs init() inside the lock, so the receivers and
     * observer are registered once; later calls return the same object.
     */
    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private ApkDownloader() {

    }

    /**
     * apkName, apkTitle, downloadUrl and adType are shared between download() and startHandler;
     * each new request overwrites them, and enqueueDownload() reads them.
     */
    private String apkName = "";// 保存文件名
    private String apkTitle = "";// notification标题
    private String downloadUrl = "";// 下载链接
    public static final int REQUEST_CODE = 9999;
    /**
     * Relative directory that serves both as the public external destination in enqueueDownload()
     * and as the suffix of the path built in download(); every status query looks for APK_DIR +
     * key inside a download's local URI.
     */
    private static final String APK_DIR = "com.ralbetec.jalnoren/apks/";// apk存放路径

    private String adType = "";// 下载的广告类型

    /**
     * 记录包名与apk路径的键值对
     */
    private Map<String, String> pathByName = new HashMap<>();
    /**
     * Id of the most recently enqueued download; it stays -1 until the first enqueue.
     */
    private long downloadId = -1;
    /**
     * Keyed by DownloadManager id; installApkWithType also stores records under negative ids, so
     * entries here are not always real downloads.
     */
    private Map<Long, DownloadRecord> records = new HashMap<>();
    /**
     * Keys accepted by download() whose request may not have reached DownloadManager yet;
     * download() checks this list to turn away repeat requests before enqueueDownload runs.
     */
    private List<String> pendingKeys = new ArrayList<String>();

    /**
     * 下载
     */
    private DownloadManager downloadManager;
    private DownloadChangeObserver downloadObserver;
    private DownloadCompleteReceiver completeReceiver;
    private PackageReceiver packageReceiver;
    /**
     * Bound to the main looper; the only use in this class is as the handler given to
     * DownloadChangeObserver, so its onChange is delivered on the main thread.
     */
    private static class MessageHandler extends Handler {
        static final int WHAT = 0;

        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }
    /**
     * Must exist before DownloadChangeObserver is constructed, because that constructor passes
     * this field to ContentObserver; registerReceivers creates it first for that reason.
     */
    private MessageHandler statusHandler;
    private DownloadTask downloadTask;

    /**
     * Shows the Bundle's "message" string as a toast on the main thread, so download() can ask for
     * a toast from any thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ToastUtil.showToast(msg.getData().getString("message"));
        }
    };

    /**
     * The array order is url, key, title, type, matching the array built in download(); the fields
     * are assigned right before enqueueDownload() so that method reads this request's values on
     * the same main-thread pass.
     */
    private Handler startHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 各消息带自己的请求，先后两次下载不互相覆盖
            String[] request = (String[]) msg.obj;
            downloadUrl = request[0];
            apkName = request[1];
            apkTitle = request[2];
            adType = request[3];
            enqueueDownload();
        }
    };

    /**
     * 下载状态变化观察者
     */
    private class DownloadChangeObserver extends ContentObserver {
        /**
         * Reads statusHandler at construction, so it has to be created after registerReceivers has
         * set that handler.
         */
        DownloadChangeObserver() {
            super(statusHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logTestError("BBDownloadCompleteReceiver onReceive");
            // Clears every pending key on any completion broadcast, not only the key that
            // finished; from then on, duplicate requests are held back only by the DownloadManager
            // status checks in download().
            pendingKeys.clear();
            // A broadcast without the extra gives -1; no record or successful row matches that id,
            // so nothing happens.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadRecord record = records.get(id);
            if (isSuccessfulById(id)) {
                // Any exception from reporting, including one raised when no record exists for
                // this id, is logged here so the installer still opens.
                try {
                    if (!TextUtils.isEmpty(record.getAdType())) {
                        reportDownloadFinish(record.getAdType());
                        reportInstallStart(record.getAdType());
                    }
                } catch (Exception e) {
                    LogUtils.logError("error po");
                }
                // Returns "" when no successful row matches; installApk then stores the key and
                // finds no file, so no installer opens.
                String filePath = getFilePathById(id);
                installApk(context, filePath);
            }
        }
    }

    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Strips the scheme from the intent data, for example "package:com.a.b" becomes
            // "com.a.b".
            String packageName = getPackageName(intent);
            // Removes the path mapping before the action is checked, so each launch of the
            // installer gives at most one install-finish report.
            String path = takePathByName(packageName);
            // Called for every broadcast this receiver gets, including packages that were not
            // installed through this class.
            StatisticsReporter.getInstance().onPackageAdded(packageName);

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

                // Packages that were not opened through installApk or installApkWithType have no
                // stored path and stop here.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                
                if (!DeviceState.isVendorChannel()) {
                    // The ad type comes from the record whose key matches the key taken from the
                    // path, or "" if none matches.
                    String adType = getAdTypeByPath(path);
                    reportInstallFinish(adType);
                }

                // 安装完后删除apk
                File file = new File(path);
                // Deletes only a non-empty regular file; an empty or missing path leaves nothing
                // to remove.
                if (file.length() > 0 && file.exists() && file.isFile()) {
                    FileUtils.deleteFile(file.getPath());
                }
            }

        }
    }

    /**
     * Chooses between installing an existing file, telling the user a download is still running,
     * and starting a new download; the shared fields are set first, and startHandler sets them
     * again when the queued request runs.
     */
    public void download(String url, String key, String title, String type) {
        adType = type;
        LogUtils.logErrorWithTag("bbsuperdownload", "adtype == " + type);
        downloadUrl = url;
        apkName = key;
        apkTitle = title;

        // This must name the same file that enqueueDownload writes with
        // setDestinationInExternalPublicDir(APK_DIR, key + ".apk"); otherwise an existing download
        // is never found.
        String path = ApkFiles.getRootPath() + APK_DIR + key + ".apk";
        File file = new File(path);
        if (file.exists()) {

            Log.e("Superdownload", "exists =============");
            // 文件存在，且下载未完成并且apk没破损
            if (!isPaused(key) && !isRunning(key) && DeviceState.isApkValid(path)) {
                installApkWithType(App.get(), path, type);
                reportInstallStart(type);
            } else if (isRunning(key) || isPaused(key)) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("message", "^_^ " + AppInfoUtils.getString("bb_downloading"));
                msg.setData(data);
                messageHandler.sendMessage(msg);
            } else {
                // apk破损：删除后重新下载
                FileUtils.deleteFile(file.getPath());
            }
        }
        // Checked again because the broken-file branch above deletes the file, letting that case
        // go on to a fresh download in the same call.
        if (!file.exists()) {
            // apk文件不存在（或破损已删除）
            if (isPending(key) || isRunning(key) || pendingKeys.contains(key)) {
                if (isRunning(key) || pendingKeys.contains(key)) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("message", "^_^ " + App.get().getResources().getString(R.Str.bb_downloading));
                    msg.setData(data);
                    messageHandler.sendMessage(msg);
                }
                return;
            }

            // Added before posting, so a second call that arrives before startHandler runs sees
            // the key and is rejected.
            pendingKeys.add(key);
            // 初始化DownloadTask
            if (downloadTask == null) {
                downloadTask = new DownloadTask(downloadManager);
            }
            // Message what is 0 and obj is the request array; startHandler reads obj by position.
            startHandler.obtainMessage(0, new String[]{url, key, title, type}).sendToTarget();
        }
    }

    /**
     * 检查该key对应的应用是否已经下载
     */
    public boolean isDownloaded(String key) {
        // Scans successful downloads for a local URI that contains APK_DIR + key; this is a
        // substring test, so it also holds for any file whose name starts with the key. An empty
        // key gives false.
        if (key == null || "".equals(key)) return false;
        initDownloadManager();
        Cursor c = null;
        boolean downloaded = false;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Any exception, such as a row with no local URI, is caught below, and the
                    // method returns false unless a match was already found.
                    if (c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).contains(APK_DIR + key)) {
                        downloaded = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloaded;
    }

    /**
     * 根据下载id判断是否下载错误
     */
    private boolean isFailedById(long id) {
        // True only if a failed download has this id; query errors give false.
        initDownloadManager();
        Cursor c = null;
        boolean error = false;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_FAILED));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID)) == id) {
                        error = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return error;
    }

    /**
     * 根据下载id判断是否下载成功
     */
    private boolean isSuccessfulById(long id) {
        // Same scan as isFailedById but over successful downloads; the completion receiver relies
        // on it before reporting and installing.
        initDownloadManager();
        Cursor c = null;
        boolean downloaded = false;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID)) == id) {
                        downloaded = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloaded;
    }

    /**
     * 根据id获取文件路径
     */
    private String getFilePathById(long id) {
        // Returns the local file name of the successful download with this id, or "" when no
        // successful row matches or the query throws.
        initDownloadManager();
        Cursor c = null;
        String path = "";
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID)) == id) {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return path;
    }

    /**
     * 根据下载id获取下载失败的路径
     */
    private String getFailedFilePathById(long id) {
        // Same lookup as getFilePathById but over failed downloads; returns "" when there is no
        // match.
        initDownloadManager();
        Cursor c = null;
        String path = "";
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_FAILED));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID)) == id) {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return path;
    }


    /**
     * 根据key判断是否等待下载
     */
    private boolean isPending(String key) {
        // Same URI substring match as isDownloaded, over pending downloads; this is the check
        // download() uses to drop a request silently.
        if (key == null || "".equals(key)) return false;
        initDownloadManager();
        Cursor c = null;
        boolean pending = false;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING));
            c.getCount();
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (path.contains(APK_DIR + key)) {
                    pending = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return pending;

    }

    private void initDownloadManager() {
        // Fetched lazily from the application context; every query helper calls this first because
        // the field is null until then.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) App.get().getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }

    /**
     * 判断当前key是否暂停
     */
    private boolean isPaused(String key) {
        // True when a paused download's local URI contains APK_DIR + key; download() uses it to
        // avoid installing or deleting a partly written file.
        if (key == null || "".equals(key)) return false;
        initDownloadManager();
        boolean paused = false;
        Cursor c = null;

        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PAUSED));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).contains(APK_DIR + key)) {
                        paused = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return paused;
    }

    private boolean isRunning(String key) {
        // Same match over running downloads; together with isPaused it decides whether an existing
        // file is complete.
        if (key == null || "".equals(key)) return false;
        boolean running = false;
        initDownloadManager();
        Cursor c = null;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING));
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    if (c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).contains(APK_DIR + key)) {
                        running = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return running;

    }

    /**
     * 开始下载
     */
    private void enqueueDownload() {
        // The toast appears before the pending check, so the user sees it even when the request is
        // then dropped.
        String tips = "^_^ "
                + App.get().getResources().getString(R.Str.bb_ready_to_download);
        Toast.makeText(App.get(), tips, Toast.LENGTH_SHORT).show();

        // apkName here comes from the request startHandler just assigned; if that key is already
        // pending, no second download is enqueued.
        if (isPending(apkName)) return;

        // Without a URL no download is made, and the else branch opens the market detail page for
        // apkName.
        if (!TextUtils.isEmpty(downloadUrl)) {
            try {
                LogUtils.logError("下载 url = " + downloadUrl);
                LogUtils.logError("下载 key = " + apkName);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                // apk存到com.ralbetec.jalnoren/apks/目录下
                request.setDestinationInExternalPublicDir(APK_DIR, apkName + ".apk");

                request.setTitle(apkTitle);
                // Shows the system notification while the download runs and keeps it after
                // completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setVisibleInDownloadsUi(true);

                // isPending(apkName) has already called initDownloadManager unless apkName is
                // empty; if the manager is still null nothing is enqueued, but the start is still
                // reported below.
                if (downloadManager != null) {
                    downloadId = downloadManager.enqueue(request);
                    // The record links the system id to key, ad type and URL;
                    // DownloadCompleteReceiver and updateRecordStatus look it up by that id.
                    saveRecord(downloadId, apkName, adType, downloadUrl);
                }
                // 统计开始下载apk
                reportDownloadStart(adType);
            } catch (Exception e) {
                // Any exception while building or enqueuing the request falls back to the market
                // page; a failure there is ignored.
                LogUtils.logTestError("下载有问题 跳转市场");
                try {
                    // 出错的话，跳转应用市场
                    AppMarketUtil.openAppDetail(apkName.trim());
                } catch (Exception e2) {
                }

            }

        } else {
            // 如果没有下载地址就直接跳转应用市场
            AppMarketUtil.openAppDetail(apkName);
        }
    }

    /**
     * Puts replace any earlier record with the same id, which matters for the negative ids reused
     * by installApkWithType.
     */
    private void saveRecord(long id, String key, String adType, String url) {
        DownloadRecord record = new DownloadRecord();
        record.setId(id);
        record.setKey(key);
        record.setAdType(adType);
        record.setUrl(url);
        records.put(id, record);
    }

    /**
     * Registers the download observers and the package receiver; getInstance calls this once, and
     * calling it again registers them again.
     */
    public void init() {
        registerReceivers();
        registerPackageReceiver();
    }

    public void onResume() {
    }

    public void onPause() {

    }

    public void unregisterAll() {
        // Receivers are set to null after unregistering, so a later init() creates new ones
        // instead of reusing the unregistered objects.
        if (packageReceiver != null) {
            App.get().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        if (completeReceiver != null) {
            App.get().unregisterReceiver(completeReceiver);
            completeReceiver = null;
        }
        // The observer field keeps its object, so a later registerReceivers registers the same
        // observer again.
        if (downloadObserver != null) {
            App.get().getContentResolver().unregisterContentObserver(downloadObserver);
        }

    }

    /**
     * 检查下载状态
     */
    private void checkRecords() {
        // Refreshes every stored record from DownloadManager through updateRecordStatus.
        if (records != null && records.size() > 0) {
            for (Map.Entry<Long, DownloadRecord> entry : records.entrySet()) {
                updateRecordStatus(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 退出程序时统计未完成的下载
     */
    public void onExit() {
        // Sends the exit event for each record not yet marked reported.
        if (records != null && records.size() > 0) {
            Iterator<Map.Entry<Long, DownloadRecord>> it = records.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, DownloadRecord> entry = it.next();
                LogUtils.logError("id = " + entry.getKey().longValue());
                DownloadRecord record = entry.getValue();
                if (!record.isReported()) {
                    LogUtils.logError("po getAdType = " + record.getAdType());
                    LogUtils.logError("po getKey = " + record.getKey());
                    reportRecordEvent(record, "退出程序");
                }
            }
        }

    }

    /**
     * Reads the current status of one download and reports pause, failure or removal once per
     * record; it relies on downloadManager already having been obtained by an earlier query.
     */
    private void updateRecordStatus(long id, DownloadRecord record) {
        LogUtils.logError("id = " + id);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        // No row for the id means the download no longer exists in DownloadManager; that case is
        // handled in the else branch.
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    // A pause is reported only once per record; the reason is logged but the same
                    // event is sent for every reason.
                    if (!record.isReported()) {
                        LogUtils.logError("STATUS_PAUSED = ");
                        switch (reason) {
                            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                LogUtils.logError("PAUSED_QUEUED_FOR_WIFI = ");
                                break;
                            case DownloadManager.PAUSED_UNKNOWN:
                                LogUtils.logError("PAUSED_UNKNOWN = ");
                                break;
                            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                LogUtils.logError("PAUSED_WAITING_FOR_NETWORK = ");
                                break;
                            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                LogUtils.logError("PAUSED_WAITING_TO_RETRY = ");
                                break;
                        }
                        reportRecordEvent(record, "暂停下载");
                        record.setReported(true);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    // Each failure reason is sent as its own code string; for example
                    // ERROR_INSUFFICIENT_SPACE sends "1006". A reason outside this list, such as
                    // an HTTP status, sends nothing but still marks the record reported.
                    if (!record.isReported()) {
                        LogUtils.logError("STATUS_FAILED = ");
                        switch (reason) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                LogUtils.logError("ERROR_CANNOT_RESUME = ");
                                reportRecordEvent(record, "1008");
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                LogUtils.logError("ERROR_DEVICE_NOT_FOUND = ");
                                reportRecordEvent(record, "1007");
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                LogUtils.logError("ERROR_FILE_ALREADY_EXISTS = ");
                                reportRecordEvent(record, "1009");
                                break;
                            case DownloadManager.ERROR_FILE_ERROR:
                                LogUtils.logError("ERROR_FILE_ERROR = ");
                                reportRecordEvent(record, "1001");
                                break;
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                LogUtils.logError("ERROR_HTTP_DATA_ERROR = ");
                                reportRecordEvent(record, "1004");
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                LogUtils.logError("ERROR_INSUFFICIENT_SPACE = ");
                                reportRecordEvent(record, "1006");
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                LogUtils.logError("ERROR_TOO_MANY_REDIRECTS = ");
                                reportRecordEvent(record, "1005");
                                break;
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                LogUtils.logError("ERROR_UNHANDLED_HTTP_CODE = ");
                                reportRecordEvent(record, "1002");
                                break;
                            case DownloadManager.ERROR_UNKNOWN:
                                LogUtils.logError("ERROR_UNKNOWN = ");
                                reportRecordEvent(record, "1000");
                                break;
                        }
                        record.setReported(true);
                    }
                    break;
                // Marks success as reported so onExit does not send an exit event for a finished
                // download.
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtils.logError("STATUS_SUCCESSFUL = ");
                    record.setReported(true);
                    break;
                // Running and pending downloads are only logged and stay unreported, so later
                // checks look at them again.
                case DownloadManager.STATUS_RUNNING:
                    LogUtils.logError("STATUS_RUNNING = ");
                    break;
                case DownloadManager.STATUS_PENDING:
                    LogUtils.logError("STATUS_PENDING = ");
                    break;
            }
        } else {
            // The download was removed, so the removal is reported and both the record and its
            // pending key are dropped.
            LogUtils.logError("STATUS_REMOVE = " + id);
            reportRecordEvent(record, "删除下载");
            records.remove(id);
            pendingKeys.remove(record.getKey());
        }
    }

    /**
     * 下载还在活动状态
     */
    private static boolean isActiveStatus(int status) {
        // Running, paused and pending count as active; successful and failed do not.
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }

    /**
     * Stores the path under the key DeviceState derives from it before checking the file, so
     * PackageReceiver can find the path even when this returns false; true means the installer
     * activity was started.
     */
    public boolean installApk(Context context, String path) {
        final String key = DeviceState.getKeyFromPath(path);
        pathByName.put(key, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            // NEW_TASK is required because the context passed here may be the application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Same as installApk, but it also saves a record so PackageReceiver can find the ad type later
     * through getAdTypeByPath.
     */
    public boolean installApkWithType(Context context, String path, String adType) {
        final String key = DeviceState.getKeyFromPath(path);
        pathByName.put(key, path);
        // The record id is -1 - type, for example type 0 gives -1 and type 7 gives -8, so it never
        // matches a non-negative DownloadManager id; installs with the same type share one id and
        // replace each other's record.
        int type = 0;
        try {
            // 统计安装apk的类型,0表示不知道
            type = AdStatistics.getAdType(adType);
        } catch (Exception e) {
            LogUtils.logTestError("adType异常");
        }
        // 负数id，不与下载id冲突
        saveRecord(-1 - type, key, adType, "");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private void registerPackageReceiver() {
        // The filter holds MEDIA_MOUNTED and PACKAGE_ADDED with the "package" scheme;
        // package-added broadcasts carry "package:" data, so without that scheme they would not
        // match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver();
        }
        App.get().registerReceiver(packageReceiver, filter);
    }

    private void registerReceivers() {
        // 如果未注册DownloadChangeObserver和DownloadCompleteReceiver则进行注册
        if (statusHandler == null) {
            // Created in this order because the observer's constructor needs statusHandler and
            // both receivers are registered right after.
            statusHandler = new MessageHandler();
        }
        if (downloadObserver == null) {
            downloadObserver = new DownloadChangeObserver();
        }
        if (completeReceiver == null) {
            completeReceiver = new DownloadCompleteReceiver();
        }
        // 注册
        App.get().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Watches DownloadTask.DOWNLOAD_URI including descendant URIs, with callbacks delivered
        // through statusHandler.
        App.get().getContentResolver().registerContentObserver(DownloadTask.DOWNLOAD_URI, true, downloadObserver);
    }


    /**
     * 统计开始下载
     */
    private void reportDownloadStart(String key) {
        // The argument holds the ad-type string, not an apk key; if AdStatistics.getAdType throws,
        // the number stays 0.
        LogUtils.logError("apk统计 下载apk" + key);

        int type = 0;
        try {
            // 统计开始下载apk的类型,0表示不知道
            type = AdStatistics.getAdType(key);

        } catch (Exception e) {
            LogUtils.logTestError("adType异常");
        }

        // Types that AdStatistics treats as tracker types go to event reporting; all others go to
        // the statistics-key path.
        if (!AdStatistics.isUmengType(key)) {
            reportDownloadStartByType(type, key);
        } else {
            sendDownloadStartEvent(type, key);
        }

    }

    /**
     * Same routing as reportDownloadStart, but for finished downloads; the completion receiver
     * calls it just before reportInstallStart.
     */
    private void reportDownloadFinish(String key) {
        LogUtils.logError("apk统计 下载完成" + key);
        int type = 0;

        try {
            // 统计下载完成apk的类型,0表示不知道
            type = AdStatistics.getAdType(key);
        } catch (Exception e) {
            LogUtils.logTestError("adType异常");
        }

        if (!AdStatistics.isUmengType(key)) {
            reportDownloadFinishByType(type, key);
        } else {
            sendDownloadFinishEvent(type, key);
        }
    }

    /**
     * Routes install starts by ad type; it is called for a fresh download and for an existing
     * valid file.
     */
    private void reportInstallStart(String key) {
        LogUtils.logError("apk统计 安装apk" + key);
        int type = 0;
        try {
            // 统计开始安装apk的类型,0表示不知道
            type = AdStatistics.getAdType(key);

        } catch (Exception e) {
            LogUtils.logTestError("adType异常");
        }

        if (!AdStatistics.isUmengType(key)) {
            reportInstallStartByType(type, key);

        } else {
            sendInstallStartEvent(type, key);
        }

    }

    /**
     * Called from PackageReceiver once the package arrives, except on the vendor channel.
     */
    private void reportInstallFinish(String key) {
        int type = 0;
        LogUtils.logError("apk统计 安装完成" + key);
        try {
            // 统计安装完成apk的类型,0表示不知道
            type = AdStatistics.getAdType(key);
        } catch (Exception e) {
            LogUtils.logTestError("adType异常");
        }
        if (!AdStatistics.isUmengType(key)) {
            reportInstallFinishByType(type, key);
        } else {
            sendInstallFinishEvent(type, key);
        }

    }

    /**
     * Maps the numeric type to a statistics key; types without a case, such as 0 or 5, leave the
     * key empty and send nothing. For example, type 4 sends its key with the ad-type string.
     */
    private void reportDownloadStartByType(int downloadType, String key) {
        String statKey = "";
        switch (downloadType) {
            case 1:
                statKey = "d716026a67684c4895e7ff0db8917512";
                break;
            case 2:
                statKey = "aeb35d2b061641c58cd7ae90d5d09b85";
                break;
            case 3:
                statKey = "47bc5f5a68794230b2951bc2becb7da4";
                break;
            case 4:
                statKey = "197E95300C8A815ED700341882333136";
                break;
            case 6:
                statKey = "9F262CFBF94781AEE6DB8963E1D8AEF8";
                break;
            case 7:
                statKey = "c95192fa815b4fb99d6107ded3dbf451";
                break;
            case 8:
                statKey = "104A9E4066991C403CE0B181EC70792E";
                break;
            case 13:
                statKey = "0B102EEA3541B13D399A79ACED0E5B2C";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(statKey)) {
            AdStatistics.sendStatistics(statKey, key);
        }
    }

    /**
     * 统计下载异常事件
     */
    private void reportRecordEvent(DownloadRecord record, String type) {
        // Only types 1, 2, 4 and 7 have an error key; the URL of the record and the event code or
        // label are sent. getAdType is not wrapped in try here, so any exception it throws goes to
        // the caller.
        int adType = AdStatistics.getAdType(record.getAdType());
        String key = "";

        switch (adType) {
            case 1:
                key = "561403A9421FBA155A9CBAB1BDF5FC5E";
                break;
            case 2:
                key = "A2A198A3978D0AB7513765E5C29EAE9D";
                break;
            case 4:
                key = "73DBA3B4F5E5EC2ACA410ECF5112465B";
                break;
            case 7:
                key = "7E7290DF8F8330656BDA5EF6427394E7";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            AdStatistics.sendErrorStatistics(key, record.getUrl(), type);
        }


    }

    /**
     * Same mapping as the download-start version, with a case for type 14 as well.
     */
    private void reportDownloadFinishByType(int downloadType, String key) {
        String statKey = "";
        switch (downloadType) {
            case 1:
                statKey = "418e3b49b3ba493dae094fa0d55e434c";
                break;
            case 2:
                statKey = "ce0cb2ba893141279cfd1b2037759d8f";
                break;
            case 3:
                statKey = "ae74ab1a57ff43e78195b5c93089ec61";
                break;
            case 4:
                statKey = "660AFD568192E1F9D8FB48222CCE589E";
                break;
            case 6:
                statKey = "2858F0B69DE0270340DE6804BBEDA575";
                break;
            case 7:
                statKey = "dc0a381f997f44079be4af424e9195f0";
                break;
            case 8:
                statKey = "BB98D092DCECE1B43D8EF4D8A7008511";
                break;
            case 13:
                statKey = "247CF3DC7F1324D130F2E48DE3EFAC86";
                break;
            case 14:
                statKey = "66bbf29f0322412bbfe52fcc0bc96e6c";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(statKey)) {
            AdStatistics.sendStatistics(statKey, key);
        }
    }

    /**
     * Same set of types as reportDownloadStartByType, each with its own key.
     */
    private void reportInstallStartByType(int downloadType, String key) {
        String statKey = "";
        switch (downloadType) {
            case 1:
                statKey = "0a61410f0f0e482192367048c552944d";
                break;
            case 2:
                statKey = "6d892f1805c24e87b1c2874fe9e11812";
                break;
            case 3:
                statKey = "14064e42231447ea9bb53c75c4d309e4";
                break;
            case 4:
                statKey = "78114F2CD1490EC2C242639999597EE4";
                break;
            case 6:
                statKey = "7870B4D23B731C877E401DD24CA7E051";
                break;
            case 7:
                statKey = "7348a86a8dcf461f95bfda43e2e46c09";
                break;
            case 8:
                statKey = "9AFE9AC02CE4C5F06EE80AFDFA8E075A";
                break;
            case 13:
                statKey = "F1BFD70F071797A2AF98AC3FF00DD6A5";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(statKey)) {
            AdStatistics.sendStatistics(statKey, key);
        }
    }

    /**
     * Covers more types than the other report methods: 14, 20, 21 and 30 have keys, and 8 picks
     * its key by category.
     */
    private void reportInstallFinishByType(int downloadType, String key) {
        String statKey = "";
        switch (downloadType) {
            case 1:
                statKey = "b166bb0133864069b0e59fced80d472b";
                break;
            case 2:
                statKey = "0ac06b84f9db40af997102c13e6d0902";
                break;
            case 3:
                statKey = "d216e70441ed4889b127cba5a53abeee";
                break;
            case 4:
                statKey = "644828FAEA3E62B2ECCF974B998076B2";
                break;
            case 6:
                statKey = "094F6C2B22CECF64B0AE3E60362292F3";
                break;
            case 7:
                statKey = "d95ecf79eebf4e07981e7ba1153658bb";
                break;
            case 8:
                // Type 8 sends a different key when AdStatistics.getCategory returns "大全" for this
                // ad type.
                if ("大全".equals(AdStatistics.getCategory(key))) {
                    statKey = "9EA7A9BE9973E439E7E9EE7993A53229";
                } else {
                    statKey = "6a46a24d45134409adf8154859f27bbd";
                }
                break;
            case 13:
                statKey = "F65A8043B674C752E4D40F86854CE80C";
                break;
            case 14:
                statKey = "d4e9e80e14b249fa9870168d8d6fceaa";
                break;
            case 20:
                statKey = "64668AD6E127937DEA9305F103011857";
                break;
            case 21:
                statKey = "CA8684377176AF03EC9ECAC957E3F723";
                break;
            case 30:
                statKey = "89E51301C2677AD17387DCDFFCE7B621";
                break;
            case 31:
                // Type 31 hands off to AdStatistics.handleOtherPackage and leaves statKey empty,
                // so the generic send below is skipped.
                AdStatistics.handleOtherPackage(key);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(statKey)) {
            AdStatistics.sendStatistics(statKey, key);
        }
    }

    private void sendDownloadStartEvent(int downloadType, String key) {
        String event;
        // Stays true for every mapped type; only the default case clears it, and that case also
        // leaves the event empty, so nothing is sent.
        boolean timedStats = true;
        //获取应用名称
        String lable = AdStatistics.getAppName(key);

        // Type 16 chooses its id at runtime from the type levels; 3, 4, 17 and 18 use fixed ids.
        switch (downloadType) {
            case 3:
                event = "CD5F7EAA694DDD5067695067E9C890D9";
                break;
            case 4:
                event = "506fc43f480f4041b7de0f70f3474a45";
                break;
            case 16:
                event = downloadStartEventId(key);
                break;
            case 17:
                event = "215A7D179D99EE45F48FE930B6CD308D";
                break;
            case 18:
                event = "FA2686923259F77CBB7778B377F506E5";
                break;
            default:
                timedStats = false;
                event = "";
                break;

        }

        if (!TextUtils.isEmpty(event)) {
            UmengTracker.getInstance().sendEvent(event, lable, timedStats);
        }
    }

    /**
     * 根据类型数组的第二项选择事件id
     */
    private String downloadStartEventId(String key) {
        // Picks between two ids by whether the second level is "1"; getTypeLevels must return at
        // least two entries, or this throws ArrayIndexOutOfBoundsException.
        String value[] = AdStatistics.getTypeLevels(key);
        return "1".equals(value[1]) ? "7212A43813D42ADA2C0E5FC24C74A4EF"
                : "1027661357BD67EE539DE41B3D95A0B9";
    }

    /**
     * Same structure as sendDownloadStartEvent, with finish ids; the app name from AdStatistics is
     * sent as the event label.
     */
    private void sendDownloadFinishEvent(int downloadType, String key) {
        String event;
        boolean timedStats = true;
        //获取应用名称
        String lable = AdStatistics.getAppName(key);

        switch (downloadType) {
            case 3:
                event = "C74D1139D51F0BDD27A3EDCC11A36529";
                break;
            case 4:
                event = "0a0fc36e654d4a3da017da3f8cd85abf";
                break;
            case 16:
                event = downloadFinishEventId(key);
                break;
            case 17:
                event = "7BC0C0B33BEC5CA62DDF1B512353623B";
                break;
            case 18:
                event = "5098F7C0280058B4DD9689C9B221A55E";
                break;
            default:
                timedStats = false;
                event = "";
                break;
        }

        if (!TextUtils.isEmpty(event)) {
            UmengTracker.getInstance().sendEvent(event, lable, timedStats);
        }
    }

    /**
     * 根据类型数组的第二项选择事件id
     */
    private String downloadFinishEventId(String key) {
        // Same selection rule and two-entry requirement as downloadStartEventId, returning finish
        // ids.
        String value[] = AdStatistics.getTypeLevels(key);
        return "1".equals(value[1]) ? "83EF66D866A4CD449DF49E66A2CD20CA"
                : "016C9FD9A2ECCC3E4031804D8FD0EBD4";
    }

    /**
     * Same type-to-event mapping pattern for install starts; unmapped types send nothing.
     */
    private void sendInstallStartEvent(int downloadType, String key) {
        String event;
        boolean timedStats = true;
        //获取应用名称
        String lable = AdStatistics.getAppName(key);

        switch (downloadType) {
            case 3:
                event = "A8D5B9855138B4FA329A3596CE14FDB1";
                break;
            case 4:
                event = "90d37c348db042468964b36dbc1c30d7";
                break;
            case 16:
                event = installStartEventId(key);
                break;
            case 17:
                event = "87E5619D38B9101A08D423DEC7E1E261";
                break;
            case 18:
                event = "FE3B30EC5EF1D2734FAA73FD2D622871";
                break;
            default:
                timedStats = false;
                event = "";
                break;

        }

        if (!TextUtils.isEmpty(event)) {
            UmengTracker.getInstance().sendEvent(event, lable, timedStats);
        }
    }

    /**
     * Same selection rule and two-entry requirement as the other level-based helpers.
     */
    private String installStartEventId(String key) {
        String value[] = AdStatistics.getTypeLevels(key);
        return "1".equals(value[1]) ? "333A15A044209678BE5ACE259CB5372A"
                : "90940EBA7065DFE530427F4E5285676D";
    }

    /**
     * Same mapping pattern for install finishes, reached from PackageReceiver through
     * reportInstallFinish.
     */
    private void sendInstallFinishEvent(int downloadType, String key) {
        String event;
        boolean timedStats = true;
        //获取应用名称
        String lable = AdStatistics.getAppName(key);

        switch (downloadType) {
            case 3:
                event = "EE15E6B95E5E8B62BD124CE208FFD38E";
                break;
            case 4:
                event = "72714c0024874531b47474af4525d33c";
                break;
            case 16:
                event = installFinishEventId(key);
                break;
            case 17:
                event = "36FF2C069475C9EA884B610DB6B2A0ED";
                break;
            case 18:
                event = "3A4023936E2F459B18A5952565877583";
                break;
            default:
                timedStats = false;
                event = "";
                break;
        }
        if (!TextUtils.isEmpty(event)) {
            UmengTracker.getInstance().sendEvent(event, lable, timedStats);
        }
    }

    /**
     * 根据类型数组的第二项选择事件id
     */
    private String installFinishEventId(String key) {
        // The same rule applies: second level "1" gives the first id; any other value gives the
        // second.
        String value[] = AdStatistics.getTypeLevels(key);
        return "1".equals(value[1]) ? "706429DFBD24CD73A97B1F05B3632D11"
                : "AD0F956C5F2C5735B1F0940440C5B194";
    }

    // ------------------------------------ util --------------------------------

    /**
     * 取出包名对应的apk路径
     */
    private String takePathByName(String key) {
        // On the vendor channel the package name is rewritten to match the stored key, for example
        // "com.a.b" becomes "com_a_b".
        if (DeviceState.isVendorChannel()) {
            key = key.replace(".", "_");
        }
        String value = pathByName.get(key);
        // The lookup also removes the entry, so a second broadcast for the same package gets null,
        // which callers treat as empty.
        pathByName.remove(key);
        return value;
    }

    private String getPackageName(Intent intent) {
        // Assumes the intent carries data; "package:com.x" becomes "com.x".
        return intent.getDataString().replace("package:", "");
    }

    private String getAdTypeByPath(String path) {
        // Any exception while deriving the key or scanning gives "", the same result as no match.
        try {
            String packageName = DeviceState.getKeyFromPath(path);
            if (!TextUtils.isEmpty(packageName)) {
                // HashMap order is unspecified, so when several records share the key, any one of
                // their ad types may be returned.
                Iterator<Map.Entry<Long, DownloadRecord>> it = records.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, DownloadRecord> entry = it.next();
                    if (packageName.equals(entry.getValue().getKey())) {
                        return entry.getValue().getAdType();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
