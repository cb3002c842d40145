/*
 * Posted to the main thread by PopupLoopTask to show one popup; it picks the view style from the
 * popup's style code and records the current time as the show time.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.activate.ActivatePopupStyleType;

public class PopupShowTask implements Runnable {
    public final AdPopupInfo popupInfo;
    public final PopupLoopTask loopTask;

    public PopupShowTask(PopupLoopTask loopTask, AdPopupInfo popupInfo) {
        this.loopTask = loopTask;
        this.popupInfo = popupInfo;
    }

    @Override
    public void run() {
        PopupActivateManager.showPopup(loopTask.manager, popupInfo, ActivatePopupStyleType.typeOf(popupInfo.getPopStyle()), System.currentTimeMillis());
    }
}
