/*
 * Shows an activation popup over the app's resumed Activity and keeps the PopupController that
 * shows it, so that it can be dismissed later. The constructor registers the instance with
 * WeakListenerRegistry, whose background notice reaches onStateChanged and from there dismiss.
 * Each call to show replaces popupController, so dismiss reaches only the latest popup.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.view.View;

import com.miui.zeus.mimo.sdk.activate.view.ActivatePopupStyleViewA;

/**
 * Activation popup of style "a": the app's name with open and cancel buttons. Reports to the
 * listener as InstallPromptController does (cancel → onViewShown, attach → onClosed, detach →
 * onDismissed).
 */
public class ActivatePopupImplA implements AdPopupView, Dismissable {

    /**
     * Null until show creates a controller, and null again after dismiss; dismiss checks it, so
     * calling it twice or before show does nothing.
     */
    private PopupController popupController;

    public ActivatePopupImplA() {
        WeakListenerRegistry.getInstance().register(this);
    }

    @Override
    public void show(AdPopupInfo popupInfo, final AdPopupListener listener) {
        Activity activeActivity = ActivityTracker.getInstance().getActivity();
        // With no resumed Activity, or one no longer usable, no popup is made and no listener
        // method is called, so the caller hears nothing back.
        if (activeActivity == null || ActivityUtils.isActivityInvalid(activeActivity)) {
            return;
        }
        ActivatePopupStyleViewA popupView = ActivatePopupStyleViewA.inflate(activeActivity);
        popupView.setTitle(popupInfo.getBrand());
        popupView.setClickOpenBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClicked(v);
            }
        });
        popupView.setClickCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewShown(v);
            }
        });
        popupView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onClosed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                listener.onDismissed();
            }
        });
        popupController = PopupController.create(popupView, popupInfo.getPopExposedTime());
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
    public void onStateChanged(boolean backgrounded) {
        // Coming back to the foreground leaves the popup as it is; only going to the background
        // dismisses it.
        if (backgrounded) {
            dismiss();
        }
    }
}
