package com.miui.zeus.mimo.sdk;

import android.view.View;

public interface AdPopupView {

    /**
     * The listener passed here receives the shown, clicked, closed and dismissed callbacks
     * declared in AdPopupListener.
     */
    void show(AdPopupInfo data, AdPopupListener listener);

    void dismiss();

    /**
     * Callback of the popup ad
     */
    interface AdPopupListener {
        /**
         * Callback of ad shown
         */
        void onViewShown(View view);

        /**
         * Callback of ad clicked
         */
        void onViewClicked(View view);

        /**
         * Callback of ad closed
         */
        void onClosed();

        /**
         * Callback of ad dismissed
         */
        void onDismissed();
    }
}
