/*
 * Holds the state shared by video ad loaders: a context and position id checked at construction,
 * the current native ad, and running and loaded flags that decide isReady. setLoading marks a
 * request in flight and destroys any earlier ad, setLoaded ends it with its outcome, and recycle
 * destroys the ad and clears both flags.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.xiaomi.ad.common.request.UpdateRequest;

public abstract class BaseVideoAd implements IVideoAdLoader {
    private static final String TAG = "BaseVideoAd";

    protected IMimoNativeAd mMimoNativeAd;

    protected Context mContext;
    protected String mPositionId;
    protected String mAdUuid;

    /**
     * Volatile so flag writes made on one thread are seen by isReady on another.
     */
    protected volatile boolean mIsRunning;
    protected volatile boolean mIsLoaded;
    int mVideoStatus = 0;

    BaseVideoAd(Context context, String positionId) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (TextUtils.isEmpty(positionId)) {
            throw new IllegalArgumentException("Illegal Argument : positionId is empty");
        }
        this.mPositionId = positionId;
        this.mContext = context;
    }

    @Override
    public boolean isReady() {
        if (mIsRunning) {
            Logger.d(TAG, "There is already a task running, please wait");
        }

        if (!mIsLoaded) {
            Logger.d(TAG, "There are no ad loaded");
        }

        // Ready only when no load is in flight and the last load succeeded; after setLoading both
        // checks fail until setLoaded(true).
        if (!mIsRunning && mIsLoaded) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the slot id and ad count are set; other request fields keep their defaults.
     */
    UpdateRequest buildRequest(String upId, int count) {
        UpdateRequest adRequest = new UpdateRequest();
        adRequest.upId = upId;
        adRequest.adCount = count;
        return adRequest;
    }

    void setLoading() {
        mIsRunning = true;
        mIsLoaded = false;
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
    }
    void setLoaded(final boolean isSuccess) {
        mIsRunning = false;
        mIsLoaded = isSuccess;
    }

    @Override
    public int getVideoStatus() {
        return mVideoStatus;
    }

    @Override
    public void recycle() throws Exception {
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        // Also clears mIsRunning, so a recycle during a load leaves the loader idle and not ready.
        setLoaded(false);
    }
}
