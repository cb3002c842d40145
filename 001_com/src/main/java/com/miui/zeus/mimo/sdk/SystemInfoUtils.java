package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The type System info utils.
 */
@SuppressLint({"MissingPermission", "HardwareIds", "WifiManagerPotentialLeak",
        "ObsoleteSdkInt, PackageManagerGetSignatures"})
public final class SystemInfoUtils {
    // Returned by getVersionCode when no package info can be read, for example when the package is
    // not installed.
    private static final int INVALID_VERSION = -1;
    // Returned by getVersionCode when the package exists but its application is disabled, so
    // callers can tell this apart from not installed.
    private static final int DISABLED_VERSION = -2;
    private static final String UNKNOWN_VALUE = "UNKNOWN";
    // Zero means not measured yet; the first non-zero measurement is cached and is not refreshed
    // later. Volatile makes a cached value visible to other threads; two threads racing both
    // compute the same value.
    private static volatile int minScreenSize = 0;
    private static volatile int maxScreenSize = 0;
    private static final String LOG_TAG = "h4";
    // Cache for getUserAgent. An empty value means not fetched yet, or the last fetch failed, so
    // the next call tries again.
    private static String userAgent = "";

    private SystemInfoUtils() {
        // hide
    }

    /**
     * Application context context.
     *
     * @param context the context
     * @return the context
     */
    public static Context applicationContext(Context context) {
        // A null context gives null back. If the application context is null, the given context is
        // returned unchanged.
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Gets package name.
     *
     * @param context the context
     * @return the package name
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets package info 2.
     *
     * @param context      the context
     * @param pkgName      the pkg name
     * @param packageFlags the package flags
     * @return the package info 2
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName, int packageFlags) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, packageFlags);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Gets target sdk version.
     *
     * @param context the context
     * @return the target sdk version
     */
    public static int getTargetSdkVersion(Context context) {
        // Returns 0 for a null context, a missing ApplicationInfo or any exception, so 0 cannot be
        // told apart from a failed lookup.
        try {
            if (context != null) {
                ApplicationInfo info = context.getApplicationInfo();
                if (info == null) {
                    return 0;
                }
                return info.targetSdkVersion;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Gets app version name.
     *
     * @param context the context
     * @return the app version name
     */
    public static String getAppVersionName(Context context) {
        // The context must be non-null because getPackageName is called on it before any check.
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Gets version name.
     *
     * @param context the context
     * @param pkgName the pkg name
     * @return the version name
     */
    public static String getVersionName(Context context, String pkgName) {
        PackageInfo packageInfo;
        if ((packageInfo = getPackageInfo(context, pkgName, 0)) != null) {
            return packageInfo.versionName;
        }
        return null;
    }

    /**
     * Gets app version code.
     *
     * @param context the context
     * @return the app version code
     */
    public static int getAppVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * Gets version code.
     *
     * @param context the context
     * @param pkgName the pkg name
     * @return the version code
     */
    public static int getVersionCode(Context context, String pkgName) {
        // Returns -1 when the package info is missing, -2 when the package is present but
        // disabled, and otherwise the legacy int versionCode.
        PackageInfo packageInfo = getPackageInfo(context, pkgName, 0);
        if (packageInfo == null) {
            return INVALID_VERSION;
        } else if (!packageInfo.applicationInfo.enabled) {
            return DISABLED_VERSION;
        }
        return packageInfo.versionCode;
    }

    /**
     * Is package installed boolean.
     *
     * @param context     the context
     * @param packageName the package name
     * @return the boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        // Counts as installed only when package info and its ApplicationInfo are both present; any
        // lookup exception reads as not installed.
        return info != null && info.applicationInfo != null;
    }

    /**
     * Is main thread boolean.
     *
     * @return the boolean
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws IllegalStateException on the main thread, for work that blocks.
     */
    public static void checkNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("This must not run on the main thread");
        }
    }

    /**
     * Launch app boolean.
     *
     * @param context     the context
     * @param packageName the package name
     * @return the boolean
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Covers a failed startActivity; a package with no launch intent returns false above
            // without logging.
            Logger.error(LOG_TAG, "startAppWithPackageName exception", e);
            return false;
        }
    }

    /**
     * Gets os version.
     *
     * @param context the context
     * @return the os version
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets incremental version.
     *
     * @return the incremental version
     */
    public static String getIncrementalVersion() {
        // A null or empty incremental build string is reported as "UNKNOWN".
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? UNKNOWN_VALUE : Build.VERSION.INCREMENTAL;
    }

    /**
     * Gets miui version name.
     *
     * @return the miui version name
     */
    public static String getMiuiVersionName() {
        return SystemPropertyUtils.get("ro.miui.ui.version.name", UNKNOWN_VALUE);
    }

    /**
     * The system UI version code, e.g. "13"; "UNKNOWN" when the property is absent.
     */
    public static String getMiuiVersion() {
        return SystemPropertyUtils.get("ro.miui.ui.version.code", UNKNOWN_VALUE);
    }

    /**
     * The build's customization variant (property ro.miui.cust_variant; a guess, the key is not in
     * the sources), "" when absent.
     */
    public static String getCustomization() {
        return SystemPropertyUtils.get("ro.miui.cust_variant", "");
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * Gets rom name.
     *
     * @return the rom name
     */
    public static String getRomName() {
        Logger.debug(LOG_TAG, "ro.miui.ui.version.name = ", SystemPropertyUtils.get("ro.miui.ui.version.name"));
        Logger.debug(LOG_TAG, "ro.miui.ui.version.code = ", SystemPropertyUtils.get("ro.miui.ui.version.code"));
        // Reports "android" only when both MIUI properties are null; if either property is present
        // the result is "xiaomi". The two debug lines above read the same properties again just
        // for logging.
        if (SystemPropertyUtils.get("ro.miui.ui.version.name") == null
                && SystemPropertyUtils.get("ro.miui.ui.version.code") == null) {
            return "android";
        }
        return "xiaomi";
    }

    /**
     * Gets locale.
     *
     * @return the locale
     */
    public static String getLocale() {
        if (Locale.getDefault() != null) {
            return Locale.getDefault().toString();
        }
        return "";
    }

    /**
     * Gets system language.
     *
     * @return the system language
     */
    public static String getSystemLanguage() {
        // The persisted system property takes precedence over the default locale's language.
        String lang = SystemPropertyUtils.get("persist.sys.language", "");
        if (TextUtils.isEmpty(lang)) {
            return Locale.getDefault().getLanguage();
        }
        return lang;
    }

    public static String getUserAgent() {
        if (StringUtils.isNotEmpty(userAgent)) {
            return userAgent;
        }
        // Gives a thread without a Looper one before the WebView path below runs. The prepared
        // Looper stays attached to the thread after this call.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            if (Build.VERSION.SDK_INT >= 17) {
                // Any exception leaves the cache as it was, so the caller gets "" and the next
                // call retries.
                userAgent = WebSettings.getDefaultUserAgent(SdkGlobals.getAppContext());
            } else {
                AdWebView webView = new AdWebView(SdkGlobals.getAppContext());
                userAgent = webView.getSettings().getUserAgentString();
            }
        } catch (Exception ignored) {
        }

        return userAgent;
    }

    /**
     * Gets region.
     *
     * @return the region
     */
    public static String getRegion() {
        // Lookup order: ro.miui.region, then the country of the first entry in the system
        // LocaleList, then the default Locale's country. Each step runs only if the previous one
        // left region empty.
        String region = SystemPropertyUtils.get("ro.miui.region", "");
        try {
            if (TextUtils.isEmpty(region)) {
                if (Build.VERSION.SDK_INT >= 24) {
                    // LocaleList exists only from API 24 and is reached through reflection. The
                    // size check skips an empty list; a non-String country is ignored.
                    Method m = Class.forName("android.os.LocaleList").getMethod("getDefault");
                    Object mDefaultLocaleList = m.invoke(null);
                    m = mDefaultLocaleList.getClass().getMethod("size");
                    Object size = m.invoke(mDefaultLocaleList);
                    if (size instanceof Integer) {
                        if ((Integer) size > 0) {
                            m = mDefaultLocaleList.getClass().getMethod("get", int.class);
                            Object item1 = m.invoke(mDefaultLocaleList, 0);
                            m = item1.getClass().getMethod("getCountry");
                            Object country = m.invoke(item1);
                            if (country instanceof String) {
                                region = (String) country;
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(region)) {
                    region = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception ignored) {
        }
        return region;
    }

    /**
     * Gets carrier name.
     *
     * @return the carrier name
     */
    public static String getCarrierName() {
        String carrier = null;
        try {
            // Gives "" when the property is absent. The result is null only if the property read
            // itself throws.
            carrier = SystemPropertyUtils.get("ro.carrier.name", "");
        } catch (Exception ignored) {
        }
        return carrier;
    }

    /**
     * Gets device density.
     *
     * @param context the context
     * @return the device density
     */
    public static float getDeviceDensity(Context context) {
        float density;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        } catch (Exception e) {
            // A density of -1.0f marks a failed read, since a real density is always positive.
            density = -1.0f;
            Logger.error(LOG_TAG, "getDeviceDensity exception", e);
        }
        return density;
    }

    /**
     * Gets min screen size.
     *
     * @param context the context
     * @return the min screen size
     */
    public static int getMinScreenSize(Context context) {
        // Uses the smaller of width and height, so the cached value does not depend on
        // orientation. For example 1080x2340 in either rotation gives 1080.
        if (minScreenSize == 0) {
            // From API 19, getRealMetrics covers the whole display, including system bar areas.
            // The older path uses the app's display metrics, which can be smaller.
            if (Build.VERSION.SDK_INT >= 19) {
                DisplayMetrics display = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getRealMetrics(display);
                minScreenSize = Math.min(display.heightPixels, display.widthPixels);
            } else {
                minScreenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }

        }
        return minScreenSize;
    }

    /**
     * Gets max screen size.
     *
     * @param context the context
     * @return the max screen size
     */
    public static int getMaxScreenSize(Context context) {
        // Same caching rule as getMinScreenSize but takes the larger side. For example 1080x2340
        // gives 2340.
        if (maxScreenSize == 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                DisplayMetrics display = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getRealMetrics(display);
                maxScreenSize = Math.max(display.heightPixels, display.widthPixels);
            } else {
                maxScreenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }

        }
        return maxScreenSize;
    }

    /**
     * Gets screen width.
     *
     * @param context the context
     * @return the screen width
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gets screen height.
     *
     * @param context the context
     * @return the screen height
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Dp to px int.
     *
     * @param context the context
     * @param dp      the dp
     * @return the int
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative values. For example
        // 10dp at density 2.75: 27.5 + 0.5 = 28.0, giving 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Px to dp int.
     *
     * @param context the context
     * @param px      the px
     * @return the int
     */
    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Px to sp int.
     *
     * @param context the context
     * @param px      the px
     * @return the int
     */
    public static int pxToSp(Context context, float px) {
        // Uses scaledDensity, which includes the user's font scale, unlike the dp conversions that
        // use density.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Sp to px int.
     *
     * @param context the context
     * @param sp      the sp
     * @return the int
     */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Gets product mod device.
     *
     * @return the product mod device
     */
    public static String getProductModDevice() {
        return SystemPropertyUtils.get("ro.product.mod_device", "");
    }

    /**
     * Gets customized region.
     *
     * @return the customized region
     */
    public static String getCustomizedRegion() {
        return SystemPropertyUtils.get("ro.miui.customized.region", "");
    }

    /**
     * Install apk.
     *
     * @param context     the context
     * @param installPath the install path
     */
    public static void installApk(Context context, String installPath) {
        try {
            Logger.debug(LOG_TAG, "installApkIntently.");
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT < 24) {
                installIntent.setDataAndType(Uri.fromFile(new File(installPath)),
                        "application/vnd.android.package-archive");
                // NEW_TASK is needed because the context may not be an Activity.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // The read grant lets the installer open the content Uri without holding storage
                // permission.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Needs a FileProvider declared with authority "<packageName>.fileprovider"
                    // whose paths include installPath. If the Uri cannot be built, nothing is
                    // started.
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                            new File(installPath));
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "Unable to get content uri", e);
                    return;
                }
            }
            context.startActivity(installIntent);
        } catch (Exception e) {
            Logger.debug(LOG_TAG, "installApkIntently.", e);
        }
    }

    /**
     * Is dark mode boolean.
     *
     * @param mContext the m context
     * @return the boolean
     */
    public static boolean isDarkMode(Context mContext) {
        if (mContext == null) {
            return false;
        }
        // Reads the night-mode bit from the application context's configuration, not from the
        // configuration of the context passed in.
        Context app = mContext.getApplicationContext();
        return (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Gets status bar height.
     *
     * @param context the context
     * @return the status bar height
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }

        // getIdentifier returns 0 when the framework dimen does not exist, and the method then
        // reports 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean isFullScreenGestureEnabled(Context context) {
        // Any non-zero value of this global setting counts as enabled. A missing setting defaults
        // to 0, meaning disabled.
        int isFullScreenGestureEnabled = Settings.Global.getInt(context.getContentResolver(),
                "force_fsg_nav_bar", 0);
        return isFullScreenGestureEnabled != 0;
    }

    /**
     * Gets navigation bar height.
     *
     * @param context the context
     * @return the navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    // Goes through reflection because the class is present only on some builds. Any failure,
    // including a missing class or method, yields "".
    private static String getChannelPath(String channelName) {
        try {
            Class<?> cls = Class.forName("miui.os.MiuiInit");
            Method method = cls.getMethod("getMiuiChannelPath", String.class);
            return (String) method.invoke(null, channelName);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Has miui channel custom file boolean.
     *
     * @param filePath the file path
     * @return the boolean
     */
    public static boolean hasMiuiChannelFile(String filePath) {
        String path = getChannelPath(filePath);
        // An unavailable channel path is reported as no file.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * Is accessibility enabled boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isAccessibilityEnabled(Context context) {
        boolean isEnable = false;
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            isEnable = am.isEnabled();
        } catch (Exception ignored) {
        }
        return isEnable;
    }

    /**
     * Gets cpu count.
     *
     * @return the cpu count
     */
    public static int getCpuCount() {
        // -1 marks a failed read.
        int cpu = -1;
        try {
            cpu = Runtime.getRuntime().availableProcessors();
        } catch (Exception ignored) {
        }
        return cpu;
    }

    /**
     * Gets memory info.
     *
     * @param context the context
     * @return the memory info
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            return memoryInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets build fingerprint.
     *
     * @return the build fingerprint
     */
    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Gets build date utc.
     *
     * @return the build date utc
     */
    public static long getBuildDateUtc() {
        long data = 0L;
        try {
            // A missing property makes parseLong throw, as does a non-numeric value. Throwable is
            // caught, so every failure yields 0.
            data = Long.parseLong(SystemPropertyUtils.get("ro.build.date.utc"));
        } catch (final Throwable ignored) {
        }
        return data;
    }

    /**
     * Gets wifi info.
     *
     * @param context the context
     * @return the wifi info
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiInfo = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The WifiManager is taken from the application context. The result is null on any
            // failure.
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            // ignored
        }
        return wifiInfo;
    }


    /**
     * Gets ringer mode 2.
     *
     * @param context the context
     * @return the ringer mode 2
     */
    public static int getRingerMode(Context context) {
        // -1 marks a failure and is distinct from the AudioManager ringer modes, which are 0, 1
        // and 2.
        int ringerMode = -1;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ringerMode = audioManager.getRingerMode();
        } catch (Exception e) {
            // ignored
        }
        return ringerMode;
    }

    /**
     * Set full screen immersive.
     *
     * @param activity the activity
     */
    public static void setFullScreenImmersive(Activity activity) {
        // isDestroyed needs API 17 or later.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        final int uiOptions;
        // ORs into the existing visibility flags so flags set elsewhere are kept. IMMERSIVE_STICKY
        // makes the bars hide again after the user swipes them in.
        uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // From API P, SHORT_EDGES lets the content extend into a display cutout on the short edges
        // instead of being letterboxed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        decorView.setSystemUiVisibility(uiOptions);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
