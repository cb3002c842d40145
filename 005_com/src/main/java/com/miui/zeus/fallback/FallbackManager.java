/*
 * Installs itself as the process-wide default uncaught-exception handler, turns each crash into a
 * stack-trace string, and passes it to CrashReporter when it matches the keyword whitelist; it
 * then hands the crash on to whichever handler was installed before. init must be called first,
 * because it stores the context and captures the earlier handler; before that, crashes are only
 * logged. addTag and addKeyword both feed the same synchronized keyword set, and an empty set
 * means every crash is reported. hasRecordedVersion separately checks a line-based file under the
 * app's files directory.
 */
package com.miui.zeus.fallback;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class FallbackManager implements FallbackApi, Thread.UncaughtExceptionHandler {

    public static final String TAG = "Fallback";
    private static final String FALLBACK_DIR = "fallback";
    private Context mContext;
    private boolean debugOn;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Eagerly created when the class loads; with the private constructor, this is the only
     * instance.
     */
    private static FallbackManager instance = new FallbackManager();
    /**
     * The synchronized wrapper covers add calls, but iterating the set still needs an explicit
     * lock on it, which handleException takes.
     */
    private Set<String> keywords = Collections.synchronizedSet(new HashSet<String>());

    public static FallbackManager getInstance() {
        return instance;
    }

    private FallbackManager() {
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not null");
        }
        mContext = context;
        // The earlier handler is read before this instance replaces it, so uncaughtException can
        // chain to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

    private static final String VERSION_FILE_NAME = "latest_version";

    /**
     * 上次是否保存过当前包的版本
     *
     * @return 是否保存过
     */
    @Override
    public boolean hasRecordedVersion() {
        // Looks for files/fallback/latest_version. The result is true only when some line equals
        // the package name exactly; a missing directory or file, no match, or a read error all
        // give false.
        File fallbackDir = new File(mContext.getFilesDir(), FALLBACK_DIR + "/");
        if (!fallbackDir.exists()) {
            return false;
        }
        File file = new File(fallbackDir, VERSION_FILE_NAME);
        if (file.exists()) {
            FileUtils.prepareFile(file);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.equals(mContext.getPackageName())) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                Logger.error(TAG, "saveVersion", e);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    @Override
    public void addTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        keywords.add(tag);
    }

    /**
     * Add keyword to whitelist.
     *
     * @param keyword Text to look for in the crash stack trace.
     */
    @Override
    public void addKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        keywords.add(keyword);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Reporting happens before chaining, so the crash is handed to CrashReporter before the
        // earlier handler runs.
        handleException(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void handleException(Throwable ex) {
        if (mContext == null || ex == null) {
            Logger.error(TAG, "ex or context is null");
            return;
        }
        String log = stackTraceToString(ex);
        if (TextUtils.isEmpty(log)) {
            return;
        }

        // If whitelist is not empty, we should filter this crash, otherwise, just save
        if (!CollectionUtils.isEmpty(keywords)) {
            boolean found = false;
            synchronized (keywords) {
                for (CharSequence word : keywords) {
                    if (log.contains(word)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return;
            }
        }

        // Upload is requested when either the runtime switch or the host app's BuildConfig.DEBUG
        // is true.
        boolean needToUpload = debugOn | isDebugBuild();
        CrashReporter.report(mContext, log, needToUpload);
    }

    private String stackTraceToString(Throwable ex) {
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        ex.printStackTrace(pw);
        pw.flush();
        return errors.toString();
    }

    private boolean isDebugBuild() {
        try {
            // The class is found from the package name. If no such class or DEBUG field exists,
            // the exception is logged and false is returned.
            Class<?> clazz = Class.forName(mContext.getPackageName() + ".BuildConfig");
            Field field = clazz.getField("DEBUG");
            return (Boolean) field.get(null);
        } catch (Exception e) {
            Logger.error(TAG, "isDebugBuild", e);
        }
        return false;
    }
}
