/*
 * Runnable that MainThreadLoadListener passes to ThreadUtils.runOnMainThread; run hands the stored
 * error to the listener's NativeAdLoader, which reports it to its load listener.
 */
package com.miui.zeus.mimo.sdk;

public class LoadFailedTask implements Runnable {
        public final MainThreadLoadListener listener;
        public final AdErrorInfo error;

        public LoadFailedTask(MainThreadLoadListener listener, AdErrorInfo error) {
            this.listener = listener;
            this.error = error;
        }

        @Override
        public void run() {
            listener.loader.dispatchLoadFailed(listener.loader, error);
        }
    }
