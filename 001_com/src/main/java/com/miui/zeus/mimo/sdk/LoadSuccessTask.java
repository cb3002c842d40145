/*
 * Runnable that MainThreadLoadListener passes to ThreadUtils.runOnMainThread; run hands the raw ad
 * list to the listener's NativeAdLoader, which checks it and builds the NativeAd.
 */
package com.miui.zeus.mimo.sdk;

import java.util.List;

public class LoadSuccessTask implements Runnable {
        public final MainThreadLoadListener listener;
        public final List adList;

        public LoadSuccessTask(MainThreadLoadListener listener, List adList) {
            this.listener = listener;
            this.adList = adList;
        }

        @Override
        public void run() {
            listener.loader.dispatchAdList(listener.loader, adList);
        }
    }
