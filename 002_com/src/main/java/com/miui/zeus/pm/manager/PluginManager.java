/*
 * Loads named APK plugins on demand and keeps the ones whose launcher started in a map shared by
 * plugin name. loadPluginBlocked loads both the bundled asset copy and the downloaded copy, keeps
 * the newer compatible one, checks a process-wide crash counter, and starts its launcher. It then
 * queues a background update check, throttled by a per-plugin timestamp in preferences. If neither
 * local copy works, it downloads on a pool thread and blocks until that finishes. The update
 * runnable asks for plugin metadata, fetches the APK to a temp file, verifies it and moves it into
 * place for later use; a forced-stop flag from the server can make a broadcast receiver end the
 * process once the app leaves the foreground.
 */
package com.miui.zeus.pm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.log.Logger;
import com.miui.zeus.crash.monitor.CrashGuard;
import com.miui.zeus.pm.interfaces.IPluginLauncher;
import com.miui.zeus.pm.manager.diagnose.PluginDownloadDiagnoseTracker;
import com.miui.zeus.pm.manager.diagnose.PluginLoadDiagnoseTracker;
import com.miui.zeus.pm.manager.diagnose.PluginRequestDiagnoseTracker;
import com.miui.zeus.utils.AppUtils;
import com.miui.zeus.utils.Md5Utils;
import com.miui.zeus.utils.NetworkPolicy;
import com.miui.zeus.utils.PreferenceStore;
import com.miui.zeus.utils.TaskExecutors;
import com.miui.zeus.utils.TimeConstants;
import com.miui.zeus.utils.PluginVersion;
import com.miui.zeus.utils.apk.PackageUtils;
import com.miui.zeus.utils.task.NamedRunnable;
import com.miui.zeus.utils.file.FileUtils;
import com.miui.zeus.utils.signature.SignatureUtils;
import com.miui.zeus.utils.http.HttpConnectionUtil;
import com.miui.zeus.utils.http.HttpResult;
import com.miui.zeus.utils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton; every path that loads, downloads or checks plugins goes through one
 * instance, and each step reports to a diagnose tracker session.
 */
final class PluginManager implements IPluginManager {
    private static final String TAG = "PluginManager";
    private static final String PREF_NAME = "plugin_updater";
    /**
     * Twelve hours: the shortest gap between two update requests for the same plugin, outside
     * debug mode.
     */
    private static final long MIN_INTERVAL = 12 * TimeConstants.MILLIS_PER_HOUR;
    private static final long CHECK_INTERNAL_WHEN_FAILED = 20 * TimeConstants.MILLIS_PER_MINUTE;
    /**
     * Equals 12 h minus 20 min, that is 11 h 40 min. A failed check stores now minus this value,
     * so the record looks 11 h 40 min old and the 12 h interval is reached about 20 minutes later.
     */
    private static final long RECORD_BACK_INTERVAL_WHEN_FAILED = MIN_INTERVAL - CHECK_INTERNAL_WHEN_FAILED;
    /**
     * Twenty seconds, applied to both the connect and the read timeout of the APK download
     * connection.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 20 * TimeConstants.MILLIS_PER_SECOND;
    /**
     * The limit is exceeded only when the count is strictly greater, so 21 or more recorded
     * crashes block loading.
     */
    private static final int MAX_CRASH_NUM = 20;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PluginManager sInstance;

    private Context mContext;
    private PreferenceStore mPrefsWrapper;
    /**
     * Holds only plugins whose launcher was non-null in initPlugin; once cached, a name is served
     * from here without reloading.
     */
    private Map<String, IPlugin> mPlugins = new ConcurrentHashMap<>();
    /**
     * When false, no update check is queued after a load, and no first-time download happens when
     * no local copy exists.
     */
    private boolean mEnableUpdate = true;

    /**
     * Double-checked locking: the second null test inside the class lock stops two racing threads
     * from each creating an instance.
     */
    public static PluginManager getInstance() {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * The preference store named "plugin_updater" holds, for each plugin name, the time of its
     * last update check in milliseconds.
     */
    private PluginManager() {
        mContext = AppUtils.getApplicationContext();
        mPrefsWrapper = new PreferenceStore(PREF_NAME);
    }

    /**
     * Synchronized on the instance, so concurrent loads run one after another. The finally block
     * ends the tracker session even when the internal load throws.
     */
    @Override
    public synchronized IPlugin loadPluginBlocked(PluginUpdaterInfo info)
            throws Exception {
        PluginLoadDiagnoseTracker t = createLoadTracker();
        t.startSession();
        try {
            return loadPluginBlockedInternal(info, t);
        }finally {
            t.endSession();
        }
    }

    /**
     * Returns the cached plugin, a freshly chosen local copy, or the result of a blocking
     * download. Returns null for a missing name, an exceeded crash limit or a failed download.
     * Throws only when an exception occurs after a copy has already been chosen.
     */
    private IPlugin loadPluginBlockedInternal(PluginUpdaterInfo info,
            PluginLoadDiagnoseTracker t) throws Exception {
        if (info == null) {
            Logger.error(TAG, "PluginUpdaterInfo name is null!");
            t.setErrorMessage("noPluginName");
            return null;
        }

        String pluginName = info.getPluginName();
        if (TextUtils.isEmpty(pluginName)) {
            Logger.error(TAG, "Plugin name is empty!");
            t.setErrorMessage("noPluginName");
            return null;
        }

        Logger.debug(TAG, "Load plugin[" + pluginName + "] "
                + info.getUpdateUrl());

        IPlugin currentPlugin = null;
        // The info must carry an SDK version: it is converted to a string here, before the try
        // block.
        PluginVersion pluginSDKVersion = info.getSdkVersion();
        t.setPluginName(pluginName).setSdkVersion(pluginSDKVersion.toString());
        if (info.getCurrentPluginVersion() != null) {
            t.setPluginVersion(info.getCurrentPluginVersion().toString());
        }
        // First request for this name, so both local copies are built and examined.
        if (!mPlugins.containsKey(pluginName)) {
            try {
                // Both candidates are fully loaded by unAbleToLoadPlugin before one is chosen.
                IPlugin assetPlugin = ApkPluginBase.Factory
                        .createAssetApkPlugin(pluginName);
                IPlugin downloadPlugin = ApkPluginBase.Factory.createDownLoadApkPlugin(pluginName);

                if (unAbleToLoadPlugin(assetPlugin, pluginSDKVersion)) {
                    assetPlugin = null;
                }

                if (unAbleToLoadPlugin(downloadPlugin, pluginSDKVersion)) {
                    downloadPlugin = null;
                }

                // Decision table: neither usable throws into the download fallback. One usable
                // copy wins on its own. With both usable, the downloaded copy wins only if
                // strictly newer; download 1.2.0 vs asset 1.1.0 picks the download, while equal
                // versions keep the asset.
                if (assetPlugin == null && downloadPlugin == null) {
                    throw new PluginLoadException(
                            "Load plugin[" + pluginName + "] failed");
                } else if (downloadPlugin == null) {
                    currentPlugin = assetPlugin;
                } else if (assetPlugin == null) {
                    currentPlugin = downloadPlugin;
                } else if (downloadPlugin.getVersion().isNewerThan(assetPlugin.getVersion())) {
                    currentPlugin = downloadPlugin;
                } else {
                    currentPlugin = assetPlugin;
                }

                t.setPluginVersion(currentPlugin.getVersion().toString());

                Logger.debug(Logger.formatTag(TAG), "Use the plugin, its version : " + currentPlugin.getVersion());
                // Writes the chosen version back into info, so a later update request reads it
                // from there and its tracker reports it.
                info.setCurrentPluginVersion(currentPlugin.getVersion());

                // judge crash num
                if (isMorethanMaxCrashNum(info, currentPlugin)) {
                    // Crash limit exceeded: isMorethanMaxCrashNum has already queued an update
                    // check. The plugin is neither launched nor cached, so the next call goes
                    // through this whole path again.
                    t.setErrorMessage("crashMoreThenMaxTime");
                    return null;
                }

                t.setPluginExisted(true);
                // initPlugin swallows its own exceptions, so the chosen plugin is returned even if
                // its launcher failed to start.
                initPlugin(pluginName, currentPlugin);
            } catch (PluginLoadException ex) {
                // Reached when no local copy was usable, so currentPlugin is still null and the
                // blocking download below runs.
                t.setPluginExisted(false);
                t.setErrorMessage(ex.toString());
                Logger.exception(TAG, "Load plugin[" + pluginName + "] exception", ex);
                if (currentPlugin == null) {
                    Logger.debug(TAG, "Try download plugin");
                    return downloadPluginAsync(t, pluginName, info);
                } else {
                    throw ex;
                }
            } catch (Exception ex) {
                // Any other failure falls back to downloading only if no copy was chosen yet.
                // After a choice it is just logged, and the chosen plugin is still returned and
                // checked for updates.
                t.setErrorMessage(ex.toString());
                if (currentPlugin == null) {
                    Logger.debug(TAG, "Try download plugin");
                    return downloadPluginAsync(t, pluginName, info);
                } else {
                    Logger.exception(TAG, "Load plugin[" + pluginName + "] exception", ex);
                }
            }

            // Only the first load of a name queues an update check from here. The cached branch
            // below never does.
            if (mEnableUpdate) {
                if (currentPlugin != null) {
                    checkUpdate(info, currentPlugin, true);
                }
            }
        } else {
            // Cached plugin: the crash limit is checked again and the package is registered with
            // the crash monitor again, but the launcher's onCreate does not run a second time.
            currentPlugin = mPlugins.get(pluginName);

            // judge crash num
            if (isMorethanMaxCrashNum(info, currentPlugin)) {
                t.setErrorMessage("crashMoreThenMaxTime");
                return null;
            }

            addPlugPackageNameToCrashMonitor(currentPlugin.getPackageName());
        }

        return currentPlugin;
    }

    /**
     * True when the plugin is null, fails to load, or is not compatible with the required SDK
     * version. As a side effect it loads the plugin, so a false result leaves an already loaded
     * instance.
     */
    private boolean unAbleToLoadPlugin(IPlugin plugin,
            PluginVersion pluginSDKVersion) {
        if (plugin == null) {
            return true;
        }
        plugin.loadPluginBlocked();
        if (!plugin.loadSucceeded()) {
            Logger.error(TAG, "Load plugin failed");
            return true;
        }
        // 跟业务给的最低PluginSDK比较
        if (!plugin.getVersion().isCompatibleWith(pluginSDKVersion)) {
            Logger.error(TAG, "Plugin not backward compatible with " + pluginSDKVersion.toString());
            return true;
        }
        return false;
    }

    /**
     * Despite the name, the caller blocks: the task runs on AsyncTask.THREAD_POOL_EXECUTOR and
     * get() waits for its result. The downloaded plugin is returned only when the task reports
     * true; otherwise null.
     */
    private IPlugin downloadPluginAsync(
            PluginLoadDiagnoseTracker t,
            String pluginName,
            PluginUpdaterInfo pluginUpdaterInfo) throws Exception {
        long startTime = System.currentTimeMillis();
        final IPlugin downloadApkPlugin = ApkPluginBase.Factory
                .createDownLoadApkPlugin(pluginName);
            if (new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        t.setPluginExisted(false);
                        if (!mEnableUpdate) {
                            Logger.warn(TAG, "Can't find local plugin, and the enable Update is closed, ignore");
                            return false;
                        }

                        // If this fresh instance already reports a successful load, its file is
                        // deleted so the download writes a new copy.
                        if (downloadApkPlugin.loadSucceeded()) {
                            Logger.debug(TAG, "Find fake apk, delete");
                            File fakeDownApkPluginFile = new File(
                                    downloadApkPlugin.getPluginFilePath());
                            if (fakeDownApkPluginFile.exists()) {
                                fakeDownApkPluginFile.delete();
                            }
                        }
                        if (!NetworkUtils.isNetworkAccessible(mContext)) {
                            Logger.debug(TAG, "Network not accessible");
                            t.setErrorMessage(
                                    "noNetwork");
                            return false;
                        }
                        Logger.debug(TAG, "Can't find local plugin, start download");
                        // Resets the recorded version to 0.0.0; the update request built from this
                        // info and its request tracker then read that value.
                        pluginUpdaterInfo.setCurrentPluginVersion(new PluginVersion(0, 0, 0));
                        // Stamping the time before downloading means the checkUpdate in the
                        // finally block normally finds the 12 h interval unexpired and does not
                        // start a second download. A failed request rewinds this stamp to the
                        // 20-minute retry value.
                        saveUpdateTime(pluginUpdaterInfo.getPluginName());
                        // Runs inline on this pool thread, not on the background executor. It has
                        // no current plugin, so any downloaded version passes the version check.
                        // autoDeletePlugin is false, so a NO_CONTENT response is recorded as a
                        // request error.
                        new DownloadPluginRunnable(pluginUpdaterInfo, null, false).run();
                        Logger.debug(TAG, "Plugin has downloaded, start load plugin");

                        downloadApkPlugin.loadPluginBlocked();
                        t.setPluginVersion(downloadApkPlugin.getVersion().toString());

                        // The file is loaded again after the download, and only a successful load
                        // is initialized and counted as success.
                        if (downloadApkPlugin.loadSucceeded()) {
                            Logger.debug(TAG, "Load successful, init plugin");
                            initPlugin(pluginName, downloadApkPlugin);
                            return true;
                        } else {
                            Logger.debug(TAG, "Load fail, please check");
                            t.setErrorMessage("noPluginName");
                            return false;
                        }
                    } catch (Exception ex) {
                        Logger.exception(TAG, "Prepare download plugin exception:", ex);
                        return false;
                    } finally {
                        // Runs on success and on failure while updates are enabled; the network
                        // and 12 h gates inside checkUpdate decide whether anything is queued.
                        if (mEnableUpdate && downloadApkPlugin != null) {
                            checkUpdate(pluginUpdaterInfo, downloadApkPlugin, true);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get()) {
                // The measured time covers the whole blocking wait, including the download.
                long costTime = System.currentTimeMillis() - startTime;
                Logger.debug(TAG, "Load download plugin success, cost time : " + String.valueOf(costTime));
                return downloadApkPlugin;
            }
        return null;
    }

    /**
     * Each call makes a new tracker, so every session records its own fields and start time.
     */
    private PluginDownloadDiagnoseTracker createDownloadTracker() {
        PluginDownloadDiagnoseTracker t = new PluginDownloadDiagnoseTracker(AppUtils.getApplicationContext());
        return t;
    }

    private PluginRequestDiagnoseTracker createRequestTracker() {
        PluginRequestDiagnoseTracker t = new PluginRequestDiagnoseTracker(AppUtils.getApplicationContext());
        return t;
    }

    private PluginLoadDiagnoseTracker createLoadTracker() {
        PluginLoadDiagnoseTracker t = new PluginLoadDiagnoseTracker(AppUtils.getApplicationContext());
        return t;
    }

    /**
     * The launcher receives the application context and the plugin's file path. The map entry is
     * added only when a launcher exists, but the package is registered with the crash monitor
     * either way. Exceptions are logged and not rethrown.
     */
    private void initPlugin(String pluginName, IPlugin plugin) {
        try {
            IPluginLauncher launcher = plugin.getLauncher();
            if (launcher != null) {
                launcher.onCreate(mContext, plugin.getPluginFilePath());
                mPlugins.put(pluginName, plugin);
            }
            addPlugPackageNameToCrashMonitor(plugin.getPackageName());
        } catch (Exception e) {
            Logger.exception(TAG, "initPlugin exception:", e);
        }
    }

    /**
     * Uses the crash monitor's process-wide count, not a per-plugin count. Over the limit, it also
     * queues an update check so that a newer build can replace the crashing one. Null arguments
     * count as not exceeded.
     */
    private boolean isMorethanMaxCrashNum(PluginUpdaterInfo pluginUpdaterInfo, IPlugin plugin) {
        if (plugin == null || pluginUpdaterInfo == null) {
            return false;
        }

        if (CrashGuard.getInstance().getCrashCount() > MAX_CRASH_NUM) {
            checkUpdate(pluginUpdaterInfo, plugin, true);
            Logger.error(TAG, "Current crash num is more than max crash num.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null or empty package names are ignored instead of being handed to the crash monitor.
     */
    private void addPlugPackageNameToCrashMonitor(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CrashGuard.getInstance().addMonitoredPackage(packageName);
    }

    /**
     * Affects only loads and downloads that read the flag after this call.
     */
    @Override
    public void setEnableUpdate(boolean enable) {
        this.mEnableUpdate = enable;
    }

    /**
     * Three gates, checked in order: the network policy, connectivity, then the 12 h throttle,
     * which debug mode bypasses. The update runs later on the background executor; this method
     * never stores a check time itself.
     */
    private void checkUpdate(PluginUpdaterInfo pluginUpdaterInfo, IPlugin plugin, boolean autoDeletePlugin) {
        if (NetworkPolicy.isNetworkForbidden(mContext, TAG)) {
            Logger.warn(TAG, "Shouldn't access network, skip");
            return;
        }

        if (!NetworkUtils.isNetworkAccessible(mContext)) {
            Logger.debug(TAG, "Network not accessible");
            return;
        }

        long lastCheckTime = getLastUpdateTime(pluginUpdaterInfo.getPluginName());
        Logger.debug(TAG, "Last check time is " + TimeConstants.formatTime(lastCheckTime));
        if (TimeConstants.isExpired(lastCheckTime, MIN_INTERVAL) || AppUtils.isDebugMode()) {
            TaskExecutors.BACKGROUND_EXECUTOR.execute(
                    new DownloadPluginRunnable(pluginUpdaterInfo, plugin, autoDeletePlugin));
        } else {
            Logger.warn(TAG, "Not expired, skip");
        }
    }

    /**
     * Returns 0 when the plugin was never checked, which lies far more than 12 hours in the past.
     */
    private long getLastUpdateTime(String key) {
        return mPrefsWrapper.getLong(key, 0);
    }

    private void saveUpdateTime(String key) {
        saveUpdateTime(key, System.currentTimeMillis());
    }

    private void saveUpdateTime(String key, long updateTime) {
        mPrefsWrapper.putLong(key, updateTime);
    }

    /**
     * One update attempt for one plugin: a metadata request, then a download, then checks before
     * replacing the downloaded APK.
     */
    private class DownloadPluginRunnable extends NamedRunnable {
        private String mPluginName;
        private IPlugin mCurrentPlugin;
        /**
         * Holds the autoDeletePlugin argument. It is true from checkUpdate and false from the
         * first-time download, and it changes how a NO_CONTENT response is recorded.
         */
        private boolean mHasLocalPlugin;
        private PluginUpdaterInfo mPluginUpdaterInfo;

        public DownloadPluginRunnable(PluginUpdaterInfo pluginUpdaterInfo, IPlugin currentPlugin,
                boolean autoDeletePlugin) {
            super(TAG, "Download the plugin[" + pluginUpdaterInfo.getPluginName() + "] exception");
            this.mPluginUpdaterInfo = pluginUpdaterInfo;
            mPluginName = pluginUpdaterInfo.getPluginName();
            mCurrentPlugin = currentPlugin;
            mHasLocalPlugin = autoDeletePlugin;
        }

        @Override
        protected void execute() throws Exception {
            // Locks on the class, so update attempts for all plugins in the process run one at a
            // time and never write the same temp file at once.
            synchronized (DownloadPluginRunnable.class) {
                updateBlocked();
            }
        }

        private void updateBlocked() throws Exception {
            PluginRequestDiagnoseTracker rt = createRequestTracker();
            // Download tracking starts off. It is switched on only where a download-phase outcome
            // exists, so request failures report only through the request tracker.
            PluginDownloadDiagnoseTracker t = createDownloadTracker().setNeedTrack(false);
            Log.i(Logger.formatTag(TAG), "Update plugin: " + mPluginName + ", currentPlugin: " + mCurrentPlugin);
            try {
                updateBlockedInternal(rt, t);
            }finally {
                rt.endSession();
                t.endSession();
            }

        }

        private void updateBlockedInternal(
                PluginRequestDiagnoseTracker rt,
                PluginDownloadDiagnoseTracker t) throws Exception{

            // The request session's start time is later used to compute how long the request took.
            rt.startSession();
            rt.setPluginName(mPluginName).
                    setSdkVersion(mPluginUpdaterInfo.getSdkVersion().toString());
            if (mPluginUpdaterInfo.getCurrentPluginVersion() != null) {
                rt.setPluginVersion(mPluginUpdaterInfo.getCurrentPluginVersion().toString());
            }
            PluginUpdater updater = new PluginUpdater(mPluginUpdaterInfo);
            HttpResult response = updater.doUpdate();
            Log.i(Logger.formatTag(TAG), "response: " + response);
            // Any failed response rewinds the stored time so the next check can run about 20
            // minutes later instead of 12 hours later.
            if (!response.isSuccessful()) {
                Logger.warn(TAG, "response error");
                // set time back
                saveUpdateTime(mPluginUpdaterInfo.getPluginName(),
                        System.currentTimeMillis() - RECORD_BACK_INTERVAL_WHEN_FAILED);
                if (response.getError() == null) {
                    Logger.error(TAG, "response error is null");
                    rt.setErrorMessage("responseError");
                } else {
                    Logger.error(TAG, "response error is: " + response.getError().toString());
                    // Error kinds are compared by their numeric value.
                    if (response.getError().value() == com.miui.zeus.utils.http.Error.TIMEOUT.value()) {
                        rt.setErrorMessage("Timeout");
                    } else if (response.getError().value() == com.miui.zeus.utils.http.Error.NO_CONTENT.value()) {
                        // Without a local plugin, NO_CONTENT is an error of the request. With one,
                        // it goes to the download tracker as "pluginAlreadyExist"; that branch
                        // needs a non-null current version, which both shown callers set
                        // beforehand.
                        if (!mHasLocalPlugin) {
                            rt.setErrorMessage(response.getError().toString());
                        } else {
                            // 记录本次报错
                            t.setNeedTrack(true).
                                    setDownloadUrl("").
                                    setPluginName(mPluginName).
                                    setErrorMessage("pluginAlreadyExist").
                                    setSdkVersion(mPluginUpdaterInfo.getSdkVersion().toString()).
                                    setPluginVersion(mPluginUpdaterInfo.getCurrentPluginVersion().toString());
                            // The session is started after its fields are filled; the finally
                            // block in updateBlocked ends it.
                            t.startSession();
                        }
                    } else {
                        rt.setErrorMessage(response.getError().toString());
                    }
                }
                return;
            }

            // Success: the time is stamped as now, so the next check for this plugin waits 12
            // hours.
            saveUpdateTime(mPluginUpdaterInfo.getPluginName());
            // The updater's result is expected to be a RemotePlugin; any other type fails the cast
            // here.
            PluginUpdater.RemotePlugin remotePlugin = (PluginUpdater.RemotePlugin) response.getResult();
            if (remotePlugin == null) {
                rt.setErrorMessage("noRemotePlugin");
                Logger.debug(TAG, "No remote plugin");
                return;
            }

            if (TextUtils.isEmpty(remotePlugin.mPluginUrl)) {
                rt.setErrorMessage("noRemotePlugin");
                Log.i(Logger.formatTag(TAG), "No remote plugin url");
                return;
            }
            // Process-wide flag read by RECEIVER; each successful response overwrites it, whatever
            // the plugin.
            sKillProcess = remotePlugin.mForceStop;
            Logger.debug(TAG, "url : " + remotePlugin.mPluginUrl);

            // Request elapse is now minus the request session start; for example, a start at 1000
            // ms and now at 1850 ms gives 850 ms.
            t.setNeedTrack(true).
                    setDownloadUrl(remotePlugin.mPluginUrl).
                    setRequestElapse(System.currentTimeMillis() - rt.getStartTime()).
                    setPluginName(mPluginName).
                    setSdkVersion(mPluginUpdaterInfo.getSdkVersion().toString());
            t.startSession();
            // A null connection means none could be opened, and the attempt ends without rewinding
            // the check time.
            HttpURLConnection httpURLConnection = HttpConnectionUtil.httpGet(remotePlugin.mPluginUrl, null);
            if (httpURLConnection == null) {
                t.setErrorMessage("HttpConnectionEstablishFailed");
                Logger.error(TAG, "Http connection couldn't be established");
                return;
            }
            httpURLConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT);

            try {
                // getResponseCode sends the request; any IOException from it is recorded under
                // "httpUnauthorized", whatever its cause.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    Logger.error(TAG, "Download failed for timeout");
                    t.setErrorMessage("Timeout");
                    httpURLConnection.disconnect();
                    return;
                }
            } catch (IOException e) {
                Logger.error(TAG, "Download failed for http unauthorized");
                t.setErrorMessage("httpUnauthorized");
                httpURLConnection.disconnect();
                return;
            }

            // The target is the same path the downloaded plugin loads from. Writing to a ".tmp"
            // sibling first means a partial or rejected file never replaces the existing APK; for
            // example, plugin.apk is written as plugin.apk.tmp.
            String downloadApkPath = ApkPluginBase.Factory.createDownLoadApkPlugin(mPluginName)
                    .getPluginFilePath();
            String downloadApkTempPath = downloadApkPath
                    + ".tmp";
            try {
                if (!FileUtils.saveToFile(httpURLConnection.getInputStream(), downloadApkTempPath)) {
                    t.setErrorMessage("downloadFailed");
                    Logger.error(TAG, "Download plugin[" + mPluginName + "] failed");
                    // The time is rewound only while connected, for a retry after about 20
                    // minutes. Offline, the stamp from the successful request stays, so the next
                    // check waits 12 hours.
                    if (NetworkUtils.isNetworkConnected(mContext)) {
                        saveUpdateTime(mPluginUpdaterInfo.getPluginName(),
                                System.currentTimeMillis() - RECORD_BACK_INTERVAL_WHEN_FAILED);
                    }
                    return;
                }
                // Skipped when the server sent no hash. Otherwise the comparison ignores case, so
                // upper- and lower-case hex strings both match.
                if (!TextUtils.isEmpty(remotePlugin.mMd5)) {
                    File file = new File(downloadApkTempPath);
                    String md5 = Md5Utils.getFileMd5(file);
                    if (!remotePlugin.mMd5.equalsIgnoreCase(md5)) {
                        t.setErrorMessage("MD5_mismatched");
                        Logger.error(TAG, "MD5 mismatched, expect: " + remotePlugin.mMd5
                                + ", actual: " + md5);
                        return;
                    }
                }


                // With no current plugin, the parsed version is accepted without any check.
                // Otherwise it must be valid and strictly newer; current 1.2.0 with a downloaded
                // 1.2.0 is rejected.
                PluginVersion newVersion = PluginManagerUtils.parseVersion(downloadApkTempPath);
                if (mCurrentPlugin == null) {
                    Logger.debug(TAG, "Can't find local apk, using the update apk");
                } else if (!newVersion.valid() || !newVersion.isNewerThan(mCurrentPlugin.getVersion())) {
                    t.setErrorMessage("lowVersionPluginDownload");
                    Logger.error(TAG, "Lower version, download: " + newVersion + ", current: "
                            + mCurrentPlugin.getVersion());
                    return;
                }
                t.setPluginVersion(newVersion.toString());

                // A plugin without a launcher could not be started by initPlugin, so it is
                // rejected before the signature check.
                if (TextUtils.isEmpty(
                        PluginManagerUtils.parseLauncher(downloadApkTempPath))) {
                    Logger.error(TAG, "No Launcher, " + remotePlugin.mPluginUrl);
                    t.setErrorMessage("noLaunchInPlugin");
                    return;
                }

                String downApkSignatuerForDown = PackageUtils.getApkSignature(
                        mContext, downloadApkTempPath);
                // The signature read from the temp APK must match the signature MD5 supplied in
                // the updater info.
                if (!SignatureUtils.matches(downApkSignatuerForDown, mPluginUpdaterInfo.getSignatureMd5())) {
                    Logger.error(TAG, "Verify signature failed");
                    t.setErrorMessage("verifySignatureFailed");
                    return;
                }

                Log.i(Logger.formatTag(TAG), "Verify signature success");
                t.setPluginSize(PackageUtils.getFileSize(new File(downloadApkTempPath)));

                // The plugin held in memory is not replaced; the moved file is picked up by a
                // later load. Resetting the crash count gives the new build a fresh limit.
                if (FileUtils.moveFile(downloadApkTempPath, downloadApkPath)) {
                    registerBackgroundBroadcast();
                    CrashGuard.getInstance().resetCrashCount();
                    Log.i(Logger.formatTag(TAG), "Use newer download plugin, version: " + newVersion + " at next time.");
                } else {
                    t.setErrorMessage("pluginAlreadyExist");
                    Logger.error(TAG, "Move " + downloadApkTempPath + " -> " + downloadApkPath + " failed!");
                }
            } finally {
                // Deletes the temp file on every exit from this block, including rejections,
                // except in debug mode where it is kept.
                if (!AppUtils.isDebugMode()) {
                    FileUtils.deleteFile(downloadApkTempPath);
                }

            }
        }
    }

    /**
     * Guards the receiver registration so it happens at most once per process; it is never reset.
     */
    private static boolean sRegister = false;
    private static boolean sKillProcess = false;

    /**
     * Registers with the handler from AppUtils, so onReceive runs on that handler's thread.
     */
    private static void registerBackgroundBroadcast() {
        if (sRegister) {
            return;
        }
        sRegister = true;
        IntentFilter sIntentFilter = new IntentFilter();
        sIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        AppUtils.getApplicationContext().registerReceiver(RECEIVER,
                sIntentFilter, null, AppUtils.getHandler());
    }

    /**
     * Does nothing unless the last update response asked for a forced stop. It then ends the
     * process 100 ms after the home key is pressed, or after the screen turns off while the app is
     * not in the foreground. A load in the next process reads the moved APK.
     */
    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !sKillProcess) {
                return;
            }

            try {
                String action = intent.getAction();
                Log.i(Logger.formatTag(TAG), "action = " + action);

                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    // Only a close-system-dialogs broadcast whose "reason" extra is "homekey"
                    // triggers the exit; a missing reason or any other reason is ignored.
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.isEmpty(reason)) {
                        return;
                    }
                    if (reason.equals("homekey")) {
                        AppUtils.getHandler().postDelayed(
                                new NamedRunnable(TAG, "") {

                                    @Override
                                    protected void execute() throws Exception {
                                        System.exit(0);
                                    }

                                }, 100L);

                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (!PackageUtils.isAppInForeground(context)) {
                        AppUtils.getHandler().postDelayed(
                                new NamedRunnable(TAG, "") {

                                    @Override
                                    protected void execute() throws Exception {
                                        System.exit(0);
                                    }

                                }, 100L);
                    }
                } else {
                    // Unexpected actions are only logged. Any throwable in this method is caught
                    // and dropped, so the receiver never throws.
                    Logger.warn(TAG, "Unknown action: " + action);
                }
            } catch (Throwable t) {

            }
        }
    };

    /**
     * Returns the live map itself, not a copy, so callers see plugins added later and can modify
     * it.
     */
    @Override
    public Map<String, IPlugin> getPlugins() {
        return mPlugins;
    }
}
