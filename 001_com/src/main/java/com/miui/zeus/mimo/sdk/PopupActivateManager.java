/*
 * Queues activate popups for ads whose download has started and shows them one at a time on the
 * main thread. enqueuePopup stores one popup per ad id and schedules a debounced main-thread
 * message. The handler then calls flushActivatePopups, which starts a PopupLoopTask on the
 * background executor; that task's onStart hands the stored popups to ActivatePopupManager. The
 * loop task, PopupShowTask and PopupEventListener read and change the looping, paused and
 * hasPendingPopup flags and the current popup through the static accessors. A holder class
 * supplies the single instance.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.activate.ActivatePopupStyleType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupActivateManager {
    private static final String TAG = "g";
    /**
     * Debounce delay in milliseconds for the flush message sent by enqueuePopup.
     */
    private static final long CHECK_INTERVAL_MS = 300;

    private static final int MSG_SHOW_POPUP = 1001;

    private final Map<String, BaseAdInfo> adInfos = new HashMap<>();
    /**
     * Popups enqueued but not yet handed to ActivatePopupManager, keyed by ad id so a second
     * enqueue for the same ad replaces the first.
     */
    private final Map<Long, AdPopupInfo> activatePopups = new HashMap<>();
    /**
     * Runs on the main looper and holds the manager weakly, so a pending message does not keep the
     * manager reachable.
     */
    private final PopupHandler handler = new PopupHandler(Looper.getMainLooper(), this);
    /**
     * looping is true while a PopupLoopTask drains the queue, paused is true while a popup is on
     * screen, and hasPendingPopup tells a running loop that new popups arrived and it must restart
     * at the head of the queue.
     */
    private boolean looping, paused, hasPendingPopup;
    /**
     * Built from the app context when the singleton is first created, so SdkGlobals must already
     * hold a context by then.
     */
    private LandingPageDownloader deepLinkChecker = new LandingPageDownloader(SdkGlobals.getAppContext());
    /**
     * Only one popup is tracked; showPopup dismisses the previous one before creating a new view.
     */
    private AdPopupView currentPopup;

    private PopupActivateManager() {
    }

    public static class InstanceHolder {
        private static final PopupActivateManager INSTANCE = new PopupActivateManager();

        private InstanceHolder() {
        }

        public static PopupActivateManager getInstance() {
            return INSTANCE;
        }
    }

    public static PopupActivateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class PopupHandler extends Handler {
        private WeakReference<PopupActivateManager> ownerRef;

        public PopupHandler(@NonNull Looper looper, PopupActivateManager owner) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef == null) {
                return;
            }

            PopupActivateManager owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            if (msg.what == MSG_SHOW_POPUP) {
                owner.flushActivatePopups();
            }
        }
    }

    private void flushActivatePopups() {
        startPopupLoop(new PopupCallback() {
            @Override
            public void onStart() {
                // Runs on the loop thread before the looping check, so even when another loop is
                // already running the popups still reach ActivatePopupManager and hasPendingPopup
                // makes that loop restart.
                List<AdPopupInfo> popups = new ArrayList<>();

                for (Map.Entry<Long, AdPopupInfo> entry : activatePopups.entrySet()) {
                    AdPopupInfo item = entry.getValue();
                    if (item == null) {
                        continue;
                    }

                    popups.add(item);
                }

                activatePopups.clear();
                hasPendingPopup = !popups.isEmpty();
                ActivatePopupManager.addPopups(popups, true);
            }

            @Override
            public void onFinish() {
                // nothing to do.
            }
        });
    }

    /**
     * The diagnosis label records whether the user is still in the activity where the download
     * started: trigger_a if so, trigger_b otherwise.
     */
    private void showPopup(AdPopupInfo popupInfo, ActivatePopupStyleType type, long showTime) {
        AnalyticsReporter.trackDiagnosis(
                popupInfo.getUpId(),
                "POPUP_WINDOW",
                isActivityMatching(popupInfo) ? "trigger_a" : "trigger_b",
                showTime,
                ""
        );

        dismissCurrentPopup();
        currentPopup = type.create();
        currentPopup.show(popupInfo, new PopupEventListener(this, popupInfo, showTime, type));
    }

    private void dismissCurrentPopup() {
        if (currentPopup != null) {
            currentPopup.dismiss();
            currentPopup = null;
        }
    }

    private void handleDeepLink(AdPopupInfo popupInfo) {
        try {
            String deeplink = popupInfo.getDeeplink();
            String packageName = popupInfo.getPackageName();
            String validationInfo = popupInfo.getValidationInfo();

            // Calls tryStartUrlForPackage only when the checker returns false; any Throwable from
            // either call is logged and swallowed.
            if (!deepLinkChecker.isSupported(validationInfo, packageName, deeplink)) {
                AdRecordFactory.create().tryStartUrlForPackage(SdkGlobals.getAppContext(), deeplink, packageName);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "handleDeepLink e:", e);
        }
    }

    /**
     * A nonzero pop scene is always eligible; scene 0 is eligible only while the foreground
     * activity is the one where the download started.
     */
    private boolean isEligible(AdPopupInfo popupInfo) {
        if (popupInfo.getPopScene() != 0) {
            return true;
        }

        return isActivityMatching(popupInfo);
    }

    /**
     * Allowed only while the window since creation is still open and the package is installed.
     * Example: with createTime 1000 and installCacheTime 5000, at 3000 the elapsed 2000 is under
     * 5000 so the install check decides; at 7000 the elapsed 6000 is 5000 or more, so the result
     * is false.
     */
    private boolean isPopupAllowed(AdPopupInfo item, long currentTime) {
        if (isCooldownExpired(item, currentTime)) {
            return false;
        }

        if (!SystemInfoUtils.isPackageInstalled(SdkGlobals.getAppContext(), item.getPackageName())) {
            return false;
        }

        return true;
    }

    private boolean isCooldownExpired(AdPopupInfo item, long currentTime) {
        long intervalTime = currentTime - item.getCreateTime();
        long allowTime = item.getInstallCacheTime();

        if (intervalTime < allowTime) {
            return false;
        }

        return true;
    }

    private boolean isActivityMatching(AdPopupInfo adPopupInfo) {
        Activity currentActivity = ActivityTracker.getInstance().getActivity();
        if (currentActivity == null) {
            return false;
        }

        return TextUtils.equals(adPopupInfo.getDownloadStartActivityClassName(), currentActivity.getClass().getName());
    }

    /**
     * These static accessors expose private state to PopupLoopTask, PopupEventListener and
     * PopupShowTask; each setter returns the value it was given.
     */
    public static Map getActivatePopups(PopupActivateManager manager) {
        return manager.activatePopups;
    }

    public static boolean setHasPendingPopup(PopupActivateManager manager, boolean hasPendingPopup) {
        manager.hasPendingPopup = hasPendingPopup;
        return hasPendingPopup;
    }

    public static boolean isLooping(PopupActivateManager manager) {
        return manager.looping;
    }

    public static boolean setLooping(PopupActivateManager manager, boolean looping) {
        manager.looping = looping;
        return looping;
    }

    public static boolean isPaused(PopupActivateManager manager) {
        return manager.paused;
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean isPopupAllowed(PopupActivateManager manager, AdPopupInfo item, long currentTime) {
        return manager.isPopupAllowed(item, currentTime);
    }

    public static boolean hasPendingPopup(PopupActivateManager manager) {
        return manager.hasPendingPopup;
    }

    public static boolean isEligible(PopupActivateManager manager, AdPopupInfo popupInfo) {
        return manager.isEligible(popupInfo);
    }

    public static boolean setPaused(PopupActivateManager manager, boolean paused) {
        manager.paused = paused;
        return paused;
    }

    public static void showPopup(PopupActivateManager manager, AdPopupInfo popupInfo, ActivatePopupStyleType type, long showTime) {
        manager.showPopup(popupInfo, type, showTime);
    }

    public static void dismissCurrentPopup(PopupActivateManager manager) {
        manager.dismissCurrentPopup();
    }

    public static void handleDeepLink(PopupActivateManager manager, AdPopupInfo popupInfo) {
        manager.handleDeepLink(popupInfo);
    }

    public static AdPopupView setCurrentPopup(PopupActivateManager manager, AdPopupView popup) {
        manager.currentPopup = popup;
        return popup;
    }

    public static void flushActivatePopups(PopupActivateManager manager) {
        manager.flushActivatePopups();
    }

    /**
     * Starts a loop with no callback, so only popups already in ActivatePopupManager are drained
     * and the local map is not flushed.
     */
    public void triggerPopupQueue() {
        startPopupLoop(null);
    }

    /**
     * Keyed by package name: null info or an empty package name is ignored, and a later ad for the
     * same package replaces the earlier one.
     */
    public void putAdInfo(BaseAdInfo item) {
        if (item == null) {
            return;
        }

        String packageName = item.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        adInfos.put(packageName, item);
    }

    public BaseAdInfo removeAdInfo(String packageName) {
        return adInfos.remove(packageName);
    }

    public void enqueuePopup(BaseAdInfo info, long downloadStartTime) {
        if (info == null || !info.isPopupActivate()) {
            return;
        }

        AdPopupInfo activatePopupInfo = AdPopupInfo.fromAdInfo(info, downloadStartTime);
        activatePopups.put(activatePopupInfo.getAdId(), activatePopupInfo);

        // Removing the pending message before posting a new one debounces the flush: three
        // enqueues 100 ms apart produce one flush, 300 ms after the last.
        handler.removeMessages(MSG_SHOW_POPUP);
        handler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, CHECK_INTERVAL_MS);
    }

    public void startPopupLoop(PopupCallback callback) {
        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new PopupLoopTask(this, callback));
    }

    /**
     * onStart runs on the loop thread before the looping check; onFinish runs after the queue
     * empties, or right away when another loop is already running.
     */
    public interface PopupCallback {
        void onStart();

        void onFinish();
    }
}
