/*
 * Runs on the background executor after a popup closes: removes it from the queue and saves the
 * last popup time pushed forward by its exposed time.
 */
package com.miui.zeus.mimo.sdk;

public class PopupRecordTask implements Runnable {
    public final PopupEventListener listener;

    public PopupRecordTask(PopupEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ActivatePopupManager.removePopup(listener.popupInfo);
        ActivatePopupManager.saveLastPopupTime(System.currentTimeMillis() + listener.popupInfo.getPopExposedTime());
    }
}
