/*
 * Shows a popup over the current activity asking whether to open an app that is already installed,
 * and closes it on a foreground change. show builds the view, routes its buttons and attach events
 * to the caller's listener, and hands it to a PopupController with the exposure time. The
 * controller is kept so dismiss can close it, and onStateChanged calls dismiss.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.activate.view.ActivatePopupStyleViewB;

/**
 * 安装提示
 */
public class InstallPromptController implements AdPopupView, Dismissable {

    /**
     * Holds the latest shown controller; it is null before show and after dismiss, so repeated
     * dismiss calls do nothing.
     */
    private PopupController popupController;

    public InstallPromptController() {
        // Registered at construction so that onStateChanged reaches this instance.
        WeakListenerRegistry.getInstance().register(this);
    }

    /**
     * An empty or null brand gives a pair of empty quotes rather than the text null.
     */
    private String buildInstallMessage(@NonNull AdPopupInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("您已安装");
        sb.append("\"");
        sb.append(TextUtils.isEmpty(info.getBrand()) ? "" : info.getBrand());
        sb.append("\"");
        sb.append(",现在要打开吗？");
        return sb.toString();
    }

    @Override
    public void show(AdPopupInfo popupInfo, AdPopupListener listener) {
        Activity activeActivity = ActivityTracker.getInstance().getActivity();
        // With no live activity there is nowhere to attach the view, so the listener gets no
        // callbacks.
        if (activeActivity == null || ActivityUtils.isActivityInvalid(activeActivity)) {
            return;
        }
        ActivatePopupStyleViewB installPromptView = ActivatePopupStyleViewB.inflate(activeActivity);
        installPromptView.setImage(popupInfo.getIconUrl());
        installPromptView.setTitle(buildInstallMessage(popupInfo));
        installPromptView.setClickOpenBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClicked(v);
                }
            }
        });
        installPromptView.setClickCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewShown(v);
                }
            }
        });
        installPromptView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        // Storing the controller here is what lets dismiss reach this popup later.
        popupController = PopupController.create(installPromptView, popupInfo.getPopExposedTime());
        popupController.show();
    }

    @Override
    public void dismiss() {
        if (popupController != null) {
            popupController.dismiss();
            popupController = null;
        }
    }

    @Override
    public void onStateChanged(boolean isForegroundChanged) {
        // Only a foreground change closes the popup.
        if (isForegroundChanged) {
            dismiss();
        }
    }
}
