/*
 * Loads one rewarded video ad through a MimoNativeAd and shows it in a full-screen proxy activity,
 * passing the native ad's callbacks on to a MimoRewardVideoListener. load() builds the native ad
 * with an anonymous listener that writes the ad UUID, loaded flag and video status kept by
 * BaseVideoAd. show() then reads that state to build the launch intent, so a load must succeed
 * first. The callbacks use mListener without a null check, so setListener should be called before
 * load().
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.content.Intent;

import com.miui.zeus.log.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.miui.zeus.utils.event.VideoEvent;
import com.xiaomi.ad.intent.IntentBuilder;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdError;

/**
 * @Description 激励视频播放
 */
public class RewardedVideoAd extends BaseVideoAd implements IRewardVideoAdWorker {
    private final static String TAG = "RewardedVideoAd";
    private MimoRewardVideoListener mListener;

    RewardedVideoAd(Context context, String positionId) throws Exception {
        super(context, positionId);
    }

    @Override
    public void load() throws Exception {
        // Both refusals throw rather than return, so callers of load() must catch them.
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new Exception("Plugin hasn't been ready, please wait");
        }

        if (mIsLoaded) {
            Logger.debug(TAG, "There is an ad loaded, skip");
            throw new Exception("There is an ad loaded, skip");
        }

        setLoading();
        mMimoNativeAd = new MimoNativeAd(mPositionId, "mimosdk_adfeedback", new IMimoNativeAdListener() {
            @Override
            public void onAdLoadSucceeded(IMimoNativeAd ad, int size, String adUuid) {
                // A zero-size success is only logged: the loaded flag is left as it was, and the
                // listener gets neither onAdLoaded nor onAdFailed.
                if (size <= 0) {
                    Logger.error(TAG, "Load success with size 0");
                    return;
                }
                // This UUID is what show() later puts into the intent, so the activity opens the
                // ad that was just loaded.
                mAdUuid = adUuid;
                setLoaded(true);
                mListener.onAdLoaded(size);
            }

            @Override
            public void onAdLoadFailed(IMimoNativeAd ad) {
                setLoaded(false);
                mListener.onAdFailed(AdError.ERROR_NO_AD.name());
            }

            @Override
            public void onAdImpressed(IMimoNativeAd ad) {
                mListener.onAdPresent();
            }

            @Override
            public void onAdClicked(IMimoNativeAd ad) {
                mListener.onAdClick();
            }

            @Override
            public void onAdClosed(IMimoNativeAd ad) {
                // Clearing the flag on close lets the mIsLoaded check in load() accept the next
                // request.
                setLoaded(false);
                mListener.onAdDismissed();
            }

            @Override
            public void onOtherEvent(int event) {
                VideoEvent videoEvent = VideoEvent.fromCode(event);
                // Picture events count the same as video events; status is 10 on start, 11 on
                // pause and 12 on finish. Any other event changes nothing.
                switch (videoEvent) {
                    case VIDEO_START:
                    case PIC_START: {
                        mVideoStatus = 10;
                        mListener.onVideoStart();
                        break;
                    }

                    case PIC_FINISH:
                    case VIDEO_FINISH: {
                        mVideoStatus = 12;
                        mListener.onVideoComplete();
                        break;
                    }
                    case VIDEO_PAUSE: {
                        mVideoStatus = 11;
                        mListener.onVideoPause();
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onStimulateSuccess(IMimoNativeAd ad) {

            }
        });

        // The request asks for a count of 1, matching the single UUID kept.
        mMimoNativeAd.load(buildRequest(mPositionId, 1));
    }

    @Override
    public void show() throws Exception {
        // A show before the ad is ready is only logged; nothing is thrown and no listener callback
        // fires.
        if (!isReady()) {
            Logger.error(TAG, "ad is not ready !");
            return;
        }

        Intent intent = new IntentBuilder()
                .setPositionId(mPositionId)
                .setAdUuid(mAdUuid)
                .setType("rewardVideo")
                .setActivity("com.miui.zeus.mimo.sdk.activityProxy.FullScreenProxyActivity")
                .build(mContext);
        // The proxy activity is started from mContext.
        mContext.startActivity(intent);
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        mListener = listener;
    }
}
