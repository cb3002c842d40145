/*
 * Loads named plugins into memory on request and keeps newer plugin APKs downloaded in the
 * background. loadPluginBlocked reuses a cached plugin when there is one. Otherwise it loads
 * either the newer compatible copy of the bundled asset and the downloaded APK, or only the
 * downloaded APK on an AsyncTask, downloading it first if absent, while the caller waits. Each
 * load ends in initPlugin, which runs the plugin's launcher and registers its package with
 * CrashGuard; once the crash count passes a limit, loading returns null. checkUpdate throttles
 * checks per plugin through timestamps in preferences, and DownloadPluginRunnable queries
 * PluginUpdater, then downloads, verifies and installs the APK for the next load. A force-stop
 * flag from the server arms a receiver that exits the process on home key or screen off.
 */
package com.miui.zeus.pm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.monitor.crash.CrashGuard;
import com.miui.zeus.logger.Logger;
import com.miui.zeus.pm.interfaces.IPluginLauncher;
import com.miui.zeus.utils.AccessUtils;
import com.miui.zeus.utils.AppEnv;
import com.miui.zeus.utils.FileUtils;
import com.miui.zeus.utils.PrefsWrapper;
import com.miui.zeus.utils.TimeUtils;
import com.miui.zeus.utils.ExecutorUtils;
import com.miui.zeus.utils.Version;
import com.miui.zeus.utils.task.SafeRunnable;
import com.miui.zeus.utils.http.ApiResult;
import com.miui.zeus.utils.http.HttpUtils;
import com.miui.zeus.utils.network.NetworkUtils;
import com.miui.zeus.utils.io.StreamFileUtils;
import com.miui.zeus.utils.security.SignatureVerifier;
import com.miui.zeus.utils.app.AppUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton reached through getInstance; the private constructor captures the
 * application context and the preferences that hold per-plugin last-check times.
 */
final class PluginManager implements IPluginManager {
	private static final String TAG = "PluginManager";

    private static final String PREF_NAME = "plugin_updater";
    /**
     * A plugin is checked for updates at most once per 12 hours unless debug mode is on.
     */
    private static final long MIN_INTERVAL = 12 * TimeUtils.HOUR_MILLIS;
    private static final long CHECK_INTERNAL_WHEN_FAILED = 20 * TimeUtils.MINUTE_MILLIS;
    /**
     * 12 h minus 20 min is 11 h 40 min; saving "now minus this" as the last check time makes the
     * 12 h interval elapse 20 minutes later, so a failed check is retried after about 20 minutes.
     */
    private static final long RECORD_BACK_INTERVAL_WHEN_FAILED = MIN_INTERVAL - CHECK_INTERNAL_WHEN_FAILED;
    /**
     * Loading is refused once CrashGuard reports more than 20 crashes, that is 21 or more.
     */
    private static final int MAX_CRASH_NUM = 20;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PluginManager sInstance;
    
    /**
     * Holds only plugins whose launcher was created in initPlugin; getPlugins hands out this same
     * map.
     */
    private Map<String, IPlugin> mPlugins = new ConcurrentHashMap<String, IPlugin>();

    private Context mContext;
    private PrefsWrapper mPrefsWrapper;
    /**
     * When false, neither update checks nor the first-time download of a missing plugin happen.
     */
    private boolean mEnableUpdate = true;
    
    private PluginManager() {
        mContext = AppEnv.getApplicationContext();
        mPrefsWrapper = new PrefsWrapper(PREF_NAME);
    }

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

    @Override
    public synchronized IPlugin loadPluginBlocked(final PluginUpdaterInfo pluginUpdaterInfo) throws Exception {
    	if (pluginUpdaterInfo == null) {
    		Logger.error(TAG, "PluginUpdaterInfo name is null!");
    		return null;
    	}

    	final String pluginName = pluginUpdaterInfo.getPluginName();
    	if (TextUtils.isEmpty(pluginName)) {
    		Logger.error(TAG, "Plugin name is empty!");
    		return null;
    	}

    	Logger.debug(TAG, "Load plugin[" + pluginName + "]");
    	IPlugin plugin = null;

    	Version sdkVersion = pluginUpdaterInfo.getSdkVersion();
		// A cached plugin is reused without reloading, but the crash limit is still enforced on
		// every call.
		if (mPlugins.containsKey(pluginName)) { // 已经在内存加载过了
			plugin = mPlugins.get(pluginName);
			if (isMorethanMaxCrashNum(pluginUpdaterInfo, plugin)) {
				return null;
			}

			addPlugPackageNameToCrashMonitor(plugin.getPackageName());
		} else {
			// Asset-first path: the bundled asset plugin must load and be compatible, or the whole
			// load fails.
			if (pluginUpdaterInfo.getNeedPreAsset()) { // preAsset优先策略的插件，选取版本最大的加载
				try {
					IPlugin assetPlugin = ApkPluginBase.Factory.createAssetApkPlugin(pluginName);
					if (assetPlugin == null) {
						throw new PluginLoadException("Create Asset plugin[" + pluginName + "] failed");
					}
					assetPlugin.loadPluginBlocked();

					if (!assetPlugin.loadSucceeded()) {
						throw new PluginLoadException("Load Asset plugin[" + pluginName + "] failed");
					}

					if (!assetPlugin.getVersion().isCompatibleWith(sdkVersion)) {
						throw new PluginLoadException("Asset plugin[ " + pluginName + "][" + assetPlugin.getVersion() + "] isn't compatible with  Sdk[" + sdkVersion + "]");
					}

					// The downloaded copy wins only if it loads, is compatible and is strictly
					// newer. For example, asset 1.2.0 and download 1.3.0 gives 1.3.0; a download
					// of 1.2.0 keeps the asset.
					IPlugin downloadPlugin = ApkPluginBase.Factory.createDownLoadApkPlugin(pluginName);
					downloadPlugin.loadPluginBlocked();
					if (downloadPlugin.loadSucceeded()
							&& downloadPlugin.getVersion().isCompatibleWith(sdkVersion)
							&& downloadPlugin.getVersion().isNewerThan(assetPlugin.getVersion())) {
						plugin = downloadPlugin; // 在线更新的版本更高，采用更新版本
					} else {
						plugin = assetPlugin;
					}

					Log.i(Logger.tagOf(TAG), "Use the plugin, its version : " + plugin.getVersion());
					// Recorded so the update request reports this version as the current one.
					pluginUpdaterInfo.setCurrentPluginVersion(plugin.getVersion());

					if (isMorethanMaxCrashNum(pluginUpdaterInfo, plugin)) {
						return null;
					}

					initPlugin(pluginName, plugin);
                } catch (PluginLoadException e) {
                    Logger.error(TAG, "Load plugin[" + pluginName + "] exception", e);
                    throw e;
                } catch (Exception e) {
                    Logger.error(TAG, "Load plugin[" + pluginName + "] exception", e);
                }

				// An update check follows even a successful load; checkUpdate's own throttling
				// decides whether anything is fetched.
				if (mEnableUpdate && plugin != null) {
					checkUpdate(pluginUpdaterInfo, plugin);
				}
			} else {
				// Download-only path: loading runs on the AsyncTask pool, and the calling thread
				// blocks on get() until it finishes.
				final long startTime = System.currentTimeMillis();
				final IPlugin downloadApkPlugin = ApkPluginBase.Factory.createDownLoadApkPlugin(pluginName);

				AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>(){
					@Override
					protected Boolean doInBackground(Void... arg0) {
						try {
							downloadApkPlugin.loadPluginBlocked();

							if (downloadApkPlugin.loadSucceeded()) {
								Logger.debug(TAG, "Find local downloaded plugin, start load plugin");
								initPlugin(pluginName, downloadApkPlugin);
								pluginUpdaterInfo.setCurrentPluginVersion(downloadApkPlugin.getVersion());
								return true;
							}

							if (!mEnableUpdate) {
								Logger.warn(TAG, "Can't find local plugin, and the enable Update is closed, ignore");
								return false;
							}

							if (!NetworkUtils.isNetworkAvailable(mContext)) {
								Logger.debug(TAG, "Network not accessible");
								return false;
							}

							Logger.debug(TAG, "Can't find local plugin, start download");
							// No plugin is installed yet, so version 0.0.0 is reported to the
							// update server.
							pluginUpdaterInfo.setCurrentPluginVersion(new Version(0, 0, 0));
							// Stamping the time before the synchronous download means the finally
							// block's checkUpdate normally sees the interval as not elapsed. A
							// failed download back-dates the stamp, which still leaves 20 minutes
							// to wait.
							PluginManager.this.saveUpdateTime(pluginUpdaterInfo.getPluginName());
							// Runs on this background thread, not the executor, so the APK is in
							// place before the reload below; with no current plugin, no version
							// comparison is made.
							new DownloadPluginRunnable(pluginUpdaterInfo, null).run();

							Logger.debug(TAG, "Plugin has downloaded, start load plugin");
							downloadApkPlugin.loadPluginBlocked();

							if (downloadApkPlugin.loadSucceeded()) {
								Logger.debug(TAG, "Load successful, init plugin");
								initPlugin(pluginName, downloadApkPlugin);
								return true;
							} else {
								Logger.debug(TAG, "Load fail, please check");
								return false;
							}
						} catch (Exception e) {
							Logger.error(TAG, "Prepare download plugin exception:", e);
							return false;
						} finally {
							if (mEnableUpdate && downloadApkPlugin != null) {
								checkUpdate(pluginUpdaterInfo, downloadApkPlugin);
							}
						}
					}
				};

				boolean isSuccess = asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
				if (isSuccess) {
					long costTime = System.currentTimeMillis() - startTime;
					Logger.debug(TAG, "Load download plugin success, cost time : " + String.valueOf(costTime));
					// Only a successful background load is returned; otherwise plugin stays null.
					plugin = downloadApkPlugin;
				}
			}
		}

        return plugin;
	}

    /**
     * The plugin is cached only when it has a launcher. If onCreate throws, it is neither cached
     * nor crash-monitored, but callers still return it.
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
            Logger.error(TAG,"initPlugin exception:", e);
        }
    }

    /**
     * Returns true only when the process-wide crash count exceeds 20. It also requests an update
     * so a newer version may replace the crashing one.
     */
    private boolean isMorethanMaxCrashNum(PluginUpdaterInfo pluginUpdaterInfo, IPlugin plugin) {
		if (plugin == null || pluginUpdaterInfo == null) {
			return false;
		}
		
    	// 判断当前Crash次数是否超过最大值
		int currentCrashNum = CrashGuard.getInstance().getCrashCount();
		if (currentCrashNum > MAX_CRASH_NUM) {
			checkUpdate(pluginUpdaterInfo, plugin);
            Logger.error(TAG, "Current crash num is more than max crash num.");
            return true;
        }

    	return false;
    }

    /**
     * 添加包名到监控中
     */
    private void addPlugPackageNameToCrashMonitor(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CrashGuard.getInstance().addMonitoredPackage(packageName);
    }

    @Override
	public void setEnableUpdate(boolean enable) {
		this.mEnableUpdate = enable;
	}

	/**
	 * Skips when network access is disallowed or unavailable, or when fewer than 12 hours have
	 * passed since the last check for this plugin. Otherwise the download runs asynchronously on
	 * the shared executor.
	 */
	private void checkUpdate(PluginUpdaterInfo pluginUpdaterInfo, IPlugin plugin) {
        if (AccessUtils.shouldSkipNetwork(mContext, TAG)) {
        	Logger.warn(TAG, "Shouldn't access network, skip");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Logger.debug(TAG, "Network not accessible");
			return;
		}

		long lastTime = getLastUpdateTime(pluginUpdaterInfo.getPluginName());
		Logger.debug(TAG, "Last check time is " + TimeUtils.formatTime(lastTime));

    	if (TimeUtils.isIntervalElapsed(lastTime, MIN_INTERVAL) || AppEnv.isDebugMode()) {
    		 ExecutorUtils.EXECUTOR.execute(new DownloadPluginRunnable(pluginUpdaterInfo, plugin));
    	} else {
    		Logger.warn(TAG, "Not expired, skip");
    	}
    }

    /**
     * One update attempt for one plugin; a null current plugin means any valid downloaded version
     * is accepted.
     */
    private class DownloadPluginRunnable extends SafeRunnable {
		
		private PluginUpdaterInfo mPluginUpdaterInfo;
		private String mPluginName;
		private IPlugin mCurrentPlugin;
		
    	public DownloadPluginRunnable(PluginUpdaterInfo pluginUpdaterInfo, IPlugin currentPlugin) {
    		super(TAG, "Download the plugin[" + pluginUpdaterInfo.getPluginName() + "] exception");
    		mPluginUpdaterInfo = pluginUpdaterInfo;
    		mPluginName = pluginUpdaterInfo.getPluginName();
    		mCurrentPlugin = currentPlugin;
		}		

		@Override
		protected void execute() throws Exception {
			// Locking on the class serializes all downloads, so two runs never write the same temp
			// file at once.
			synchronized (DownloadPluginRunnable.class) {
				updateBlocked();
			}
		}

		private void updateBlocked() throws Exception {
			Log.i(Logger.tagOf(TAG), "Update plugin: " + mPluginName + ", currentPlugin: " + mCurrentPlugin);

			PluginUpdater pluginUpdater = new PluginUpdater(mPluginUpdaterInfo);
			ApiResult<PluginUpdater.RemotePlugin> response = pluginUpdater.doUpdate();

			Log.i(Logger.tagOf(TAG), "response: " + response);

			// No usable reply back-dates the stamp so the next check comes after about 20 minutes.
			if (response == null || !response.isSuccessful()) {
				Logger.warn(TAG, "response error");
				saveUpdateTime(mPluginUpdaterInfo.getPluginName(), System.currentTimeMillis() - RECORD_BACK_INTERVAL_WHEN_FAILED);
				return;
			}

			// A successful reply, even one offering no plugin, pushes the next check out a full 12
			// hours.
			saveUpdateTime(mPluginUpdaterInfo.getPluginName());
			PluginUpdater.RemotePlugin remotePlugin = response.getResult();
			if (remotePlugin == null) {
				Logger.debug(TAG, "No remote plugin");
				return;
			}

			if (TextUtils.isEmpty(remotePlugin.mPluginUrl)) {
				Log.i(Logger.tagOf(TAG), "No remote plugin url");
				return;
			}

			// Set as soon as the server supplies a URL, whether or not the download below
			// succeeds.
			sKillProcess = remotePlugin.mForceStop; // 是否为强退型插件

			Logger.debug(TAG, "url : " + remotePlugin.mPluginUrl);
			HttpURLConnection connection = HttpUtils.openConnection(remotePlugin.mPluginUrl, null);
			if (connection == null) {
				Logger.error(TAG, "Http connection couldn't be established");
				return;
			}

			IPlugin remotePlugin2 = ApkPluginBase.Factory.createDownLoadApkPlugin(mPluginName);
			String filePath = remotePlugin2.getPluginFilePath();
			// Writing to a .tmp file keeps the loadable APK untouched until every check has
			// passed.
			String tmpPath = filePath + ".tmp";

			try {
				if (!StreamFileUtils.writeToFile(connection.getInputStream(), tmpPath)) {
					Logger.error(TAG, "Download plugin[" + mPluginName + "] failed");
					// When the device is offline, the stamp saved above stays at now, so the retry
					// waits 12 hours instead of 20 minutes.
					if (NetworkUtils.isNetworkConnected(mContext)) {
						saveUpdateTime(mPluginUpdaterInfo.getPluginName(), System.currentTimeMillis() - RECORD_BACK_INTERVAL_WHEN_FAILED);
					}
					return;
				}

				// The MD5 check applies only when the server sent a hash, and it compares
				// case-insensitively.
				if (!TextUtils.isEmpty(remotePlugin.mMd5)) {
					final String md5 = FileUtils.md5(new File(tmpPath));
					if (!remotePlugin.mMd5.equalsIgnoreCase(md5)) {
						Logger.error(TAG, "MD5 mismatched, expect: " + remotePlugin.mMd5 + ", actual: " + md5);
						return;
					}
				}

				Version versionFromFile = PluginManagerUtils.parseVersion(tmpPath);
				if (mCurrentPlugin == null) {
					Logger.debug(TAG, "Can't find local apk, using the update apk");
				} else {
					// An existing plugin is replaced only by a valid, strictly newer version.
					if (!versionFromFile.valid() || !versionFromFile.isNewerThan(mCurrentPlugin.getVersion())) {
						Logger.error(TAG, "Lower version, download: " + versionFromFile + ", current: " + mCurrentPlugin.getVersion());
						return;
					}
				}

				String launcher = PluginManagerUtils.parseLauncher(tmpPath);
				if (TextUtils.isEmpty(launcher)) {
					Logger.error(TAG, "No Launcher, " + remotePlugin.mPluginUrl);
					return;
				}

				// The APK's signing certificate must match the signature MD5 configured for this
				// plugin.
				if (!SignatureVerifier.verify(AppUtils.getPackageSignature(mContext, tmpPath), mPluginUpdaterInfo.getSignatureMd5())) {
					Logger.error(TAG, "Verify signature failed");
					return;
				}

				Log.i(Logger.tagOf(TAG), "Verify signature success");

				// The new APK takes effect on the next load, not in memory. Resetting the crash
				// count gives the new version a fresh crash budget.
				if (StreamFileUtils.moveFile(tmpPath, filePath)) {
					registerBackgroundBroadcast();
					CrashGuard.getInstance().resetCrashCount(); // 重置CrashCount
					Log.i(Logger.tagOf(TAG), "Use newer download plugin, version: " + versionFromFile + " at netx time.");
				} else {
					Logger.error(TAG, "Move " + tmpPath + " -> " + filePath + " failed!");
				}
			} finally {
				// In release builds the temp file is removed on every exit path; debug builds keep
				// it for inspection.
				if (!AppEnv.isDebugMode()) {
					StreamFileUtils.deleteFile(tmpPath);
				}
			}
		}
    }

	private long getLastUpdateTime(String pluginName) {
		// 0 is returned when no check was ever recorded for this plugin.
		return mPrefsWrapper.getLong(pluginName, 0);
	}

	private void saveUpdateTime(String pluginName) {
		saveUpdateTime(pluginName, System.currentTimeMillis());
	}
	
	private void saveUpdateTime(String pluginName, long time) {
		mPrefsWrapper.putLong(pluginName, time);
	}
	
	@Override
    public Map<String, IPlugin> getPlugins() {
        return mPlugins;
    }

    /**
     * Set before registration so later successful installs return early.
     */
    private static boolean sRegister = false;

    private static void registerBackgroundBroadcast() {
    	if (sRegister) {
            return;
        }

        sRegister = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Broadcasts are delivered on the AppEnv handler thread.
        AppEnv.getApplicationContext().registerReceiver(RECEIVER, filter, null, AppEnv.getHandler());
    }

	/**
	 * Arms the receiver; it is written by download threads and read on the handler thread.
	 */
	private static boolean sKillProcess;
    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
    	
        public void onReceive(Context context, Intent intent) {
        	// Broadcasts are ignored unless the last server reply asked for a force stop.
        	if (intent == null || !sKillProcess) {
        		return;
        	}
        	
        	try {
                 String action = intent.getAction();
                 Log.i(Logger.tagOf(TAG), "action = " + action);
                 if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                	 String reason = intent.getStringExtra("reason");
                	 // Only a close-dialogs broadcast with reason "homekey" exits the process, 100
                	 // ms later, via the handler.
                	 if (!TextUtils.isEmpty(reason) && reason.equals("homekey")) {
                		 AppEnv.getHandler().postDelayed(new SafeRunnable(TAG, "") {
                             @Override
                             protected void execute() throws Exception {
                                 System.exit(0);
                             }
                         }, 100);
                	 }
                 } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                	 // The screen state is checked again so the process exits only if the screen
                	 // is really off.
                	 if (!AppUtils.isScreenOn(context)) {
                		 AppEnv.getHandler().postDelayed(new SafeRunnable(TAG, "") {
                             @Override
                             protected void execute() throws Exception {
                                 System.exit(0);
                             }
                         }, 100);
                	 }
                 } else {
                	 Logger.warn(TAG, "Unknown action: " + action);
                 }
        	} catch (Throwable e) {

        	}
        }
    };
}
