/*
 * Reacts to user events on one shown popup and reports each to AnalyticsReporter with the show
 * time it was created with. A click opens the target through handleDeepLink, a close schedules
 * PopupRecordTask, and a dismissal unpauses the loop so PopupLoopTask can move to the next popup.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;

import com.miui.zeus.mimo.sdk.activate.ActivatePopupStyleType;

public class PopupEventListener implements AdPopupView.AdPopupListener {
    public final PopupActivateManager manager;
    public final AdPopupInfo popupInfo;
    public final long time;
    public final ActivatePopupStyleType type;

    public PopupEventListener(PopupActivateManager manager, AdPopupInfo popupInfo, long showTime, ActivatePopupStyleType type) {
        this.manager = manager;
        this.popupInfo = popupInfo;
        this.time = showTime;
        this.type = type;
    }

    @Override
    public void onViewShown(View view) {
        PopupActivateManager.dismissCurrentPopup(manager);
    }

    @Override
    public void onViewClicked(View view) {
        AnalyticsReporter.trackDiagnosis(
                popupInfo.getUpId(),
                "POPUP_WINDOW",
                "open",
                time,
                ""
        );

        PopupActivateManager.dismissCurrentPopup(manager);
        PopupActivateManager.handleDeepLink(manager, popupInfo);
    }

    /**
     * The label is view_a for POPUP_A and view_b for any other style.
     */
    @Override
    public void onClosed() {
        AnalyticsReporter.trackDiagnosis(
                popupInfo.getUpId(),
                "POPUP_WINDOW",
                type == ActivatePopupStyleType.POPUP_A ? "view_a" : "view_b",
                time,
                ""
        );

        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new PopupRecordTask(this));
    }

    /**
     * Clearing paused lets PopupLoopTask leave its 300 ms sleep and move on. The last popup time
     * saved here is the current time, without the exposed-time offset that PopupRecordTask adds.
     */
    @Override
    public void onDismissed() {
        PopupActivateManager.setPaused(manager, false);
        PopupActivateManager.setCurrentPopup(manager, null);

        AnalyticsReporter.trackDiagnosis(
                popupInfo.getUpId(),
                "POPUP_WINDOW",
                "close",
                time,
                ""
        );

        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ActivatePopupManager.saveLastPopupTime(System.currentTimeMillis());
            }
        });
    }
}
