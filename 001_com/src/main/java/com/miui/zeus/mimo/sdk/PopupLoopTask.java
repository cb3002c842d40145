/*
 * Background loop that drains ActivatePopupManager's queue one popup at a time. It drops a head
 * popup that is no longer allowed and waits out the minimum gap since the last popup. It then
 * polls every 300 ms until a focused, eligible activity is in front, and posts a PopupShowTask to
 * the main thread. While a popup is shown, the paused flag holds the loop; the looping flag makes
 * a second task exit at once.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

public class PopupLoopTask implements Runnable {
    public final PopupActivateManager.PopupCallback callback;
    public final PopupActivateManager manager;

    public PopupLoopTask(PopupActivateManager manager, PopupActivateManager.PopupCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onStart();
        }

        if (PopupActivateManager.isLooping(manager)) {
            if (callback != null) {
                callback.onFinish();
            }

            return;
        }

        PopupActivateManager.setLooping(manager, true);

        while (!ActivatePopupManager.isPopupEmpty()) {
            // The shown popup stays at the head of the queue, so the loop only sleeps here until
            // onDismissed clears paused.
            if (PopupActivateManager.isPaused(manager)) {
                try {
                    Thread.sleep(300L);
                } catch (Exception e) {
                    Logger.error(PopupActivateManager.getTag(), e.getMessage());
                }

                continue;
            }

            AdPopupInfo popupInfo = ActivatePopupManager.getFirstPopup();
            if (popupInfo == null) {
                ActivatePopupManager.clearPopups();
                continue;
            }

            long currentTime = System.currentTimeMillis();
            if (!PopupActivateManager.isPopupAllowed(manager, popupInfo, currentTime)) {
                ActivatePopupManager.removePopup(popupInfo);
                continue;
            }

            long intervalTime = popupInfo.getPopExposedIntervalTime();
            long lastPopupTime = currentTime - ActivatePopupManager.getLastPopupTime();
            // lastPopupTime is the time elapsed since the saved popup time; it is negative when
            // PopupRecordTask saved a future time. Example: with a 10000 ms gap and the last popup
            // 4000 ms ago, the popup must still be allowed 6000 ms from now, and then the thread
            // sleeps 6000 ms.
            if (lastPopupTime < intervalTime) {
                if (!PopupActivateManager.isPopupAllowed(manager, popupInfo, currentTime + (intervalTime - lastPopupTime))) {
                    ActivatePopupManager.removePopup(popupInfo);
                    continue;
                }

                try {
                    Thread.sleep(intervalTime - lastPopupTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (true) {
                Activity currentActivity;

                // Leaves the wait when new popups have arrived, or when the foreground activity
                // has window focus and the popup is eligible; otherwise it sleeps 300 ms and
                // checks again.
                if (PopupActivateManager.hasPendingPopup(manager)
                        || (currentActivity = ActivityTracker.getInstance().getActivity()) != null && currentActivity.hasWindowFocus() && PopupActivateManager.isEligible(manager, popupInfo)) {
                    if (PopupActivateManager.hasPendingPopup(manager)) {
                        // New popups were queued meanwhile; start over with the first one.
                        PopupActivateManager.setHasPendingPopup(manager, false);
                    } else if (PopupActivateManager.isPopupAllowed(manager, popupInfo, System.currentTimeMillis())) {
                        // Pausing before posting keeps the next pass from showing the same head
                        // popup again while this one is on screen.
                        PopupActivateManager.setPaused(manager, true);
                        ThreadUtils.runOnMainThread(new PopupShowTask(this, popupInfo));
                    } else {
                        ActivatePopupManager.removePopup(popupInfo);
                    }
                    break;
                }

                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    Logger.error(PopupActivateManager.getTag(), e.getMessage());
                }
            }
        }

        PopupActivateManager.setLooping(manager, false);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
