/*
 * Keeps a sliding window of recent crash messages. When allowCount crashes arrive within allowTime
 * milliseconds, it sends an analytics uninstall event carrying the version history, the APK SHA-1
 * and the system-image version, then deletes its own package by calling PackageManager through
 * reflection, provided DELETE_PACKAGES is granted. The thresholds come from a server policy read
 * through the analytics client, accepted only within fixed caps; otherwise the defaults hold. The
 * seen version codes are kept in files/fallback/latest_version, capped at 100 entries. In debug
 * mode each trigger also appends a text crash log to external or internal storage, with one level
 * of rotation. There is one lazily created instance.
 */
package com.miui.zeus.fallback;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.analytics.AnalyticsReporter;
import com.miui.zeus.utils.android.ContextUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.StreamUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class FallbackRecorder {

    private static final String TAG = "FallbackRecorder";
    private static final String UNINSTALL_EVENT = "systemadsolution_uninstall";
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SYSTEM_APP_VERSION = "system_app_version";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME = "time";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SHA1 = "sha1";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_POLICY = "policy";
    private static final String KEY_UNINSTALL_ALLOW_COUNT = "uninstall_allow_count";
    private static final String KEY_UNINSTALL_ALLOW_TIME = "uninstall_allow_time";
    private static final String SEPARATOR = ":";
    private static final String FALLBACK_DIR = "fallback/";
    private static final String LOG_DIR = "log/";
    private static final String LOG_FILE_PREFIX = "log";
    private static final String VERSION_FILE_NAME = "latest_version";
    private static final String SYSTEM_APP_DIR = "/system/app/";
    /**
     * Size at which the active log file is rotated: 100 KB, or 102400 bytes.
     */
    private static final long MAX_LOG_SIZE = 100 * 1024;
    private static final int MAX_HISTORY_SIZE = 100;
    // These can be changed with server policy.
    private static final int DEFAULT_ALLOW_COUNT = 10;
    /**
     * A server count is accepted only in 1..5, and a server time only in 1..1800000 ms (30
     * minutes); the default count of 10 holds only when no count is accepted.
     */
    private static final int MAX_ALLOW_TIME = 30 * 60 * 1000;
    private static final int MAX_ALLOW_COUNT = 5;
    private static final int DEFAULT_ALLOW_TIME = 30 * 60 * 1000;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FallbackRecorder instance;
    private Context mContext;
    /**
     * Parallel lists: timestamps.get(i) is when messages.get(i) was recorded, and the oldest entry
     * is at index 0.
     */
    private List<Long> timestamps = new LinkedList<>();
    private List<String> messages = new LinkedList<>();
    private int eventCount;
    private int allowCount = DEFAULT_ALLOW_COUNT;
    private long firstEventTime;
    private long allowTime = DEFAULT_ALLOW_TIME;
    private boolean debugOn;
    /**
     * Set by getLogDir when it falls back to internal storage; nothing resets it.
     */
    private boolean useInternalDir;
    /**
     * Stays false until a policy response parses, so each recordAndUninstall retries the fetch
     * until one succeeds.
     */
    private boolean policyLoaded;

    public static FallbackRecorder getInstance() {
        if (instance == null) {
            synchronized (FallbackRecorder.class) {
                if (instance == null) {
                    instance = new FallbackRecorder();
                }
            }
        }
        return instance;
    }

    private FallbackRecorder() {
        // AppContext must already hold the application context before the first getInstance call.
        mContext = AppContext.getApplicationContext();
        fetchPolicy();
    }

    /**
     * Record a crash, and auto uninstall when too many crashes happen within the allowed time.
     *
     * @param ex Crash log.
     */
    public void recordAndUninstall(String ex) {
        // This method sleeps five seconds and hashes the whole APK when it triggers, so it belongs
        // on a worker thread.
        ContextUtils.checkNotMainThread();
        if (TextUtils.isEmpty(ex)) {
            return;
        }

        if (!policyLoaded) {
            fetchPolicy();
        }

        if (!shouldUninstall(ex)) {
            return;
        }

        // Every crash message still in the window goes into the report, one per line.
        StringBuffer exceptions = new StringBuffer();
        for (int i = 0; i < messages.size(); i++) {
            exceptions.append(messages.get(i)).append("\n");
        }
        // The window is emptied so counting starts over; shouldUninstall has already reset
        // eventCount.
        timestamps.clear();
        messages.clear();

        // Measured from the oldest crash in the triggering window.
        long duration = System.currentTimeMillis() - firstEventTime;
        reportUninstall(exceptions.toString(), duration);

        try {
            // The uninstall runs five seconds after the report has been handed to the analytics
            // reporter.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Logger.error(TAG, "uninstall", e);
        }

        boolean hasPermission = mContext.getPackageManager().checkPermission(
                "android.permission.DELETE_PACKAGES", mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            try {
                // Looks up deletePackage(String, IPackageDeleteObserver, int) by reflection and
                // calls it for this package with no observer and flags 0; any failure is only
                // logged.
                Method method = mContext.getPackageManager().getClass().getMethod("deletePackage", new Class[]{String.class, Class.forName("android.content.pm.IPackageDeleteObserver"), int.class});
                method.invoke(mContext.getPackageManager(), mContext.getPackageName(), null, 0);
                Logger.debug(TAG, "uninstall apk success.");
            } catch (Exception e) {
                Logger.error(TAG, "uninstall apk", e);
            }
        }
    }

    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

    /**
     * Example with allowCount 3 and allowTime 60000: crashes at 0 s, 10 s and 20 s reach the count
     * with a 20 s span, so it returns true. Crashes at 0 s, 50 s and 70 s give a 70 s span, so the
     * oldest is dropped and eventCount falls back to 2. At most one entry is dropped per call.
     */
    private boolean shouldUninstall(String ex) {
        timestamps.add(System.currentTimeMillis());
        messages.add(ex);
        eventCount++;

        if (!CollectionUtils.isEmpty(timestamps)) {
            firstEventTime = timestamps.get(0);
        }

        // allowCount events within allowTime trigger the uninstall
        if (eventCount >= allowCount) {
            if (System.currentTimeMillis() - firstEventTime < allowTime) {
                eventCount = 0;
                return true;
            } else {
                // remove first event
                eventCount--;
                // The return value of remove is the dropped oldest timestamp; the next call
                // recomputes firstEventTime from the list.
                firstEventTime = timestamps.remove(0);
                messages.remove(0);
            }
        }

        return false;
    }

    /**
     * Save version history to the latest_version file, and parse this history,
     * the latest 5 versions will return to the server.
     */
    private String saveVersionHistory() {
        // Reads the stored history and adds the current version if it is absent, then rewrites the
        // file, one version per line.
        File file = new File(getFallbackDir(), VERSION_FILE_NAME);

        List<String> versions = readVersionHistory(file);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < versions.size(); i++) {
            buffer.append(versions.get(i)).append("\n");
        }

        // Save history to disk.
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(buffer.toString());
            bw.flush();
        } catch (IOException e) {
            Logger.error(TAG, "saveVersion", e);
        } finally {
            StreamUtils.closeQuietly(bw);
        }

        // Reverse read, append latest 5 versions into buffer.
        buffer = new StringBuffer();
        // Walks backward over at most the last five entries, so the result is newest-first with a
        // trailing comma. Example: history [7, 8, 9] gives "9,8,7,".
        for (int i = versions.size() - 1; i >= versions.size() - 5 && i >= 0; i--) {
            buffer.append(versions.get(i)).append(",");
        }

        return buffer.toString();
    }

    private List<String> readVersionHistory(File file) {
        // Read history from file.
        List<String> versions = new ArrayList<>();
        if (file.exists()) {
            FileUtils.prepareFile(file);

            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    versions.add(line);
                }
            } catch (Exception e) {
                Logger.error(TAG, "saveVersion", e);
            } finally {
                StreamUtils.closeQuietly(br);
            }
        }

        // Add current version
        String ver = String.valueOf(ContextUtils.getVersionCode(mContext));
        // A version is added only the first time it is seen, so the list keeps first-seen order
        // and a reinstalled old version does not move to the end.
        if (!versions.contains(ver)) {
            versions.add(ver);
        }

        // Save latest 100 versions
        if (versions.size() > MAX_HISTORY_SIZE) {
            // Keeps the newest 100 entries. Example: with 101 entries, indices 1..100 remain. The
            // result is a subList view of the read list.
            versions = versions.subList(versions.size() - MAX_HISTORY_SIZE, versions.size());
        }
        return versions;
    }

    /**
     * Report the uninstall event with the latest 5 versions to server.
     */
    private void reportUninstall(String ex, long duration) {
        // Called first, so the history that is reported and saved already includes the current
        // version.
        String versions = saveVersionHistory();

        CustomAction action = Actions.newCustomAction();
        action.addParam(KEY_EXCEPTION, ex);
        action.addParam(KEY_VERSION, ContextUtils.getVersionCode(mContext));
        action.addParam(KEY_PACKAGE_NAME, mContext.getPackageName());
        action.addParam(KEY_TIME, System.currentTimeMillis());
        action.addParam(KEY_SYSTEM_APP_VERSION, getSystemAppVersion());
        action.addParam(KEY_SHA1, getApkSha1());
        action.addParam(KEY_HISTORY, versions);
        action.addParam(KEY_DURATION, duration);
        // The policy is sent as "allowTime,allowCount", for example "1800000,10".
        action.addParam(KEY_POLICY, allowTime + "," + allowCount);

        AnalyticsReporter.trackAction(action, UNINSTALL_EVENT);

        // Save crash to log file
        saveCrashLog(ex, versions, duration);
    }

    /**
     * Save crash log to the device.
     * If allow to write external storage, we will create a folder in sdcard.
     * Otherwise, create a folder in internal storage.
     */
    private void saveCrashLog(String ex, String versions, long duration) {
        if (TextUtils.isEmpty(ex)) {
            return;
        }

        // Only enable crash log in debug mode
        if (!debugOn) {
            return;
        }

        // getLogDir must run before the useInternalDir check below, because it is what sets that
        // flag.
        File dir = getLogDir();
        File file = new File(dir, LOG_FILE_PREFIX);

        // Rotation happens before the write, so the new entry always goes into the file named
        // "log".
        rotateLog(dir, file);

        if (useInternalDir && file.exists()) {
            FileUtils.prepareFile(file);
        }

        // Save event information
        StringBuffer buffer = new StringBuffer();
        appendField(buffer, KEY_VERSION, ContextUtils.getVersionCode(mContext));
        appendField(buffer, KEY_PACKAGE_NAME, mContext.getPackageName());
        appendField(buffer, KEY_SYSTEM_APP_VERSION, getSystemAppVersion());
        appendField(buffer, KEY_SHA1, getApkSha1());
        appendField(buffer, KEY_HISTORY, versions);
        appendField(buffer, KEY_DURATION, duration);
        appendField(buffer, KEY_POLICY, allowCount+","+allowTime);
        appendField(buffer, KEY_EXCEPTION, ex);
        buffer.append("------------------------------------------------------------\n");

        try {
            // Opening in "rw" mode creates the file if needed, and seeking to its length makes
            // each write an append. The text is encoded with the platform default charset.
            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            try {
                randomFile.seek(randomFile.length());
                randomFile.write(buffer.toString().getBytes());
            } finally {
                randomFile.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "saveCrash", e);
        }
    }

    /**
     * When "log" reaches 100 KB it is renamed to "log1" if no rotated file exists; otherwise the
     * first file returned by the filter, "log1" or "log2", is deleted and "log" is renamed to
     * "log2".
     */
    private void rotateLog(File dir, File file) {
        // Check whether log is full
        if (file.length() >= MAX_LOG_SIZE) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    // Matches only names longer than the prefix, so the active "log" file itself
                    // is never returned.
                    return name.startsWith(LOG_FILE_PREFIX) && name.length() > LOG_FILE_PREFIX.length();
                }
            });
            File another;
            if (files == null || files.length == 0) {
                another = new File(dir, LOG_FILE_PREFIX + 1);
            } else {
                files[0].delete();
                another = new File(dir, LOG_FILE_PREFIX + 2);
            }
            file.renameTo(another);
        }
    }

    /**
     * Get system app version
     */
    private int getSystemAppVersion() {
        try {
            final String packageName = mContext.getPackageName();
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                File systemAppDir = new File(SYSTEM_APP_DIR);
                File[] files = systemAppDir.listFiles();
                // An unreadable or empty /system/app gives -1.
                if (files == null || files.length == 0) {
                    return -1;
                }
                for (int i = 0; i < files.length; i++) {
                    File[] apks = files[i].listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".apk")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    if (apks != null && apks.length == 1) {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apks[0].getPath(), 0);
                        if (packageInfo != null && packageInfo.packageName.equals(packageName)) {
                            int version = packageInfo.versionCode;
                            Logger.debug(TAG, "version = " + version);
                            return version;
                        }
                    }
                }
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getDefaultVersion", e);
        }

        // Not an updated system app
        return -1;
    }

    /**
     * Fetch uninstall policy from server.
     */
    private void fetchPolicy() {
        Analytics analytics = Analytics.getInstance(mContext);
        try {
            String json = analytics.getClientExtraSync(UNINSTALL_EVENT);
            Logger.debug(TAG, "json = " + json);
            // A null or malformed response throws here and is caught below, so policyLoaded stays
            // false.
            JSONObject data = new JSONObject(json);
            int cnt = data.optInt(KEY_UNINSTALL_ALLOW_COUNT);
            int time = data.optInt(KEY_UNINSTALL_ALLOW_TIME);

            Logger.debug(TAG, "allowCount = " + cnt + " allowTime = " + time);

            if (cnt <= MAX_ALLOW_COUNT && cnt > 0) {
                allowCount = cnt;
            }
            if (time <= MAX_ALLOW_TIME && time > 0) {
                allowTime = time;
            }
            // Set once parsing succeeds, even when both values were rejected.
            policyLoaded = true;
        } catch (Exception e) {
            Logger.error(TAG, "fetchDataFromServer", e);
        }
    }

    private File getFallbackDir() {
        File fallbackDir = new File(mContext.getFilesDir(),
                FALLBACK_DIR);
        if (!fallbackDir.exists()) {
            fallbackDir.mkdirs();
        }
        // Runs on every call, including when the directory already existed.
        FileUtils.prepareDir(fallbackDir);
        return fallbackDir;
    }

    /**
     * Uses <external storage>/fallback/log/<package>/ when WRITE_EXTERNAL_STORAGE is granted and
     * storage is mounted; otherwise it uses files/fallback/log/ and sets useInternalDir.
     */
    private File getLogDir() {
        boolean hasPermission = mContext.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean sdcardMounted = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());

        File dir;
        if (hasPermission && sdcardMounted) {
            // Directory in sdcard
            StringBuffer path = new StringBuffer();
            path.append(FALLBACK_DIR)
                    .append(LOG_DIR)
                    .append(mContext.getPackageName())
                    .append("/");
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    path.toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            // Directory in internal storage
            dir = new File(mContext.getFilesDir(), FALLBACK_DIR + LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileUtils.prepareDir(dir);
            useInternalDir = true;
        }
        return dir;
    }

    private void appendField(StringBuffer buffer, String field, Object value) {
        // Writes one "key:value" line; for example, a duration of 1200 becomes "duration:1200".
        buffer.append(field).append(SEPARATOR).append(value).append("\n");
    }

    /**
     * Maps the whole installed APK read-only, computes its SHA-1, and returns 40 lowercase hex
     * characters. It returns null when the file is missing or any step fails.
     */
    private String getApkSha1() {
        String resPath = mContext.getPackageResourcePath();
        File file = new File(resPath);
        if (!file.exists()) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(byteBuffer);
            byte[] sha1Array = md.digest();

            StringBuffer result = new StringBuffer(2 * sha1Array.length);
            for (int i = 0; i < sha1Array.length; i++) {
                byte b = sha1Array[i];
                // Each byte becomes two hex digits, high nibble first. Example: 0xA3 gives (0xA3 &
                // 0xf0) >> 4 = 10, which is 'a', then 0xA3 & 0xf = 3, giving "a3". Masking also
                // turns negative bytes into non-negative indices.
                result.append(hexDigits[(b & 0xf0) >> 4]);
                result.append(hexDigits[b & 0xf]);
            }
            return result.toString();
        } catch (Exception e) {
            Logger.error(TAG, "getApkSHA1", e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return null;
    }
}
