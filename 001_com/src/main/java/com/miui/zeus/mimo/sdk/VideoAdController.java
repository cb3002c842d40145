package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the video ad views: plays the ad's local video, or shows its still image for a fixed time
 * when no video file exists. Playback, progress and mute events are passed on to the registered
 * listeners and tracked. Subclasses inflate their layout in {@link #initViews(Context)}, which the
 * constructor calls first, and hand over its video and cover views.
 */
public abstract class VideoAdController extends FrameLayout {
    private static final String TAG = "VideoAdController";

    private Context context;
    TextureVideoView videoView;
    ImageView coverImage;
    private List<VideoAdListener> listeners = new CopyOnWriteArrayList<>();
    public boolean muted = true;
    private int initialVolume = -1;
    private AudioManager audioManager;
    private VolumeObserver volumeObserver;

    private boolean prepared;
    private boolean paused;

    private boolean imageOnly = false;
    private int position;
    private int duration;

    private boolean quarter1Reported;
    private boolean quarter2Reported;
    private boolean quarter3Reported;
    private AdEventTracker<BaseAdInfo> adTracker;
    private BaseAdInfo adInfo;

    private int layoutMode = Configuration.ORIENTATION_PORTRAIT;

    public VideoAdController(Context context) {
        this(context, null);
    }

    public VideoAdController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAdController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The subclass's views exist from here on; its own field initializers run only after this
        // constructor returns.
        initViews(context);
        videoView = getTextureVideoView();
        coverImage = getBackgroundImageView();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volumeObserver = new VolumeObserver(new Handler());
        // Volume changes are stored under the system settings, so the whole tree is observed,
        // including descendants. new Handler() delivers the callbacks on the constructing thread's
        // looper.
        this.context.getContentResolver().registerContentObserver(
            Settings.System.CONTENT_URI,
                true,
                volumeObserver);

        if (videoView != null) {
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnErrorListener(errorListener);
        }
        adTracker = new AdEventTracker<>(this.context, "mimosdk_adfeedback");
        // This must be read before syncMute, which takes the starting mute state from it. A
        // media volume of 0 at construction starts the view muted.
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        muted = initialVolume == 0;
        syncMute();
    }

    /** Inflates the subclass's layout into this view; called first by the constructor. */
    public abstract void initViews(Context context);

    public abstract TextureVideoView getTextureVideoView();

    public abstract ImageView getBackgroundImageView();

    /** Shows the mute state on the subclass's controls. */
    public void setMuteState(boolean mute) {
    }

    /** Applies the current mute state; the constructor calls it once the start state is known. */
    public void syncMute() {
        setMuteState(muted);
    }

    /** Called when the window holding this view gains or loses focus. */
    public void onVideoFocusChanged(boolean focused) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        onVideoFocusChanged(hasWindowFocus);
    }

    /**
     * Mode 0 fits the video to the parent's height; any other value fits it to the width. The
     * field starts at ORIENTATION_PORTRAIT, so passing that value first leaves the inflated params
     * untouched.
     */
    public void setOrientation(int mode) {
        if (layoutMode == mode) {
            return;
        }
        layoutMode = mode;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        if (mode == 0) {
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
        }
        videoView.setLayoutParams(params);
    }

    public static VideoAdController create(Context context, String playType, boolean muted, Bitmap coverImage) {
        return null;
    }



    public void setAdInfo(@NonNull final BaseAdInfo info) {
        Logger.info(TAG, "setAdInfo");
        adInfo = info;
        File videoFile = null;
        // videoFile is assigned only for a non-empty path, so the video branch below always has a
        // file that existed at this check.
        if (TextUtils.isEmpty(info.getVideoLocalPath()) || !(videoFile = new File(info.getVideoLocalPath())).exists()) {
            imageOnly = true;
        }
        final String imageUrl = info.getImgLocalPath();
        if (imageUrl != null) {
            // The cover is decoded and set on the main thread, whichever thread calls this method.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, options);
                    coverImage.setImageBitmap(bitmap);
                }
            });
        }

        if (imageOnly) {
            coverImage.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
            // The image shows for 5000 ms.
            duration = 5 * 1000;
            for (VideoAdListener listener : listeners) {
                listener.onPicMode();
            }
            reportEvent(AdEvent.PIC_START);
            // Removing before posting keeps a single ticker chain. Two chains would step position
            // twice per second.
            removeCallbacks(progressTicker);
            post(progressTicker);
        } else {
            videoView.setShouldRequestAudioFocus(false);
            videoView.setVideoPath(videoFile.getPath());
        }
    }

    public void pausePlayback() {
        // Listeners get onVideoPause only if playback was running, but the ticker stops either
        // way.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            paused = true;
            for (VideoAdListener listener : listeners) {
                listener.onVideoPause();
            }
            reportEvent(AdEvent.VIDEO_PAUSE);
        }
        removeCallbacks(progressTicker);
    }

    /**
     * Starts or resumes the video; a start after {@link #pausePlayback()} is reported as a resume.
     * Before the video is prepared it only marks it to play.
     */
    public void startPlayback() {
        if (videoView != null) {
            // In image mode the ticker continues from the stored position instead of restarting
            // the countdown.
            if (!imageOnly && !videoView.isPlaying()) {
                videoView.start();
                if (paused && videoView.isPlaying()) {
                    paused = false;
                    for (VideoAdListener listener : listeners) {
                        listener.onVideoResume();
                    }
                    reportEvent(AdEvent.VIDEO_RESUME);
                }
            }
            removeCallbacks(progressTicker);
            post(progressTicker);
        }
    }

    /** Stops the video for good (the ad was closed); the player is released. */
    public void stopPlayback() {
        completePlayback();
        if (videoView != null) {
            videoView.release();
        }
    }

    /** Ends the progress ticks as a finished video does, without telling the listeners. */
    public void completePlayback() {
        prepared = false;
        removeCallbacks(progressTicker);
    }

    /**
     * This reads the live media stream volume, independent of the muted field.
     */
    public boolean isMuted() {
        if (audioManager == null) {
            return false;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * 初始音量为0时会同时设置系统媒体音量（静音或最大音量的30%），否则只设置视频的播放音量
     * @param mute
     */
    public void setMute(boolean mute) {
        // With a maximum of 15, unmuting sets the stream to (int)(15 * 0.3) = 4. Flags 0 shows no
        // system volume UI.
        if (initialVolume == 0) {
            int index = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int activeVolume = mute ? 0 : (int)(index * 0.3);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activeVolume, 0);
        }
        muted = mute;
        if (videoView != null) {
            videoView.setVolume(mute ? 0 : 1);
        }
    }


    /**
     * At most one quartile is reported per tick: a jump from 10% to 60% reports Q1 now and Q2 on
     * the next tick. The flags are never cleared, so each quartile fires once per instance.
     */
    private void reportProgress(int percent) {
        if (percent >= 25 && !quarter1Reported) {
            quarter1Reported = true;
            reportEvent(AdEvent.VIDEO_Q1);
        } else if (percent >= 50 && !quarter2Reported) {
            quarter2Reported = true;
            reportEvent(AdEvent.VIDEO_Q2);
        } else if (percent >= 75 && !quarter3Reported) {
            quarter3Reported = true;
            reportEvent(AdEvent.VIDEO_Q3);
        }
    }

    private void reportEvent(AdEvent event) {
        adTracker.trackEvent(event, adInfo);
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Clearing prepared ends the ticker chain, since neither ticker branch then
            // reschedules.
            prepared = false;
            for (VideoAdListener listener : listeners) {
                listener.onVideoEnd();
            }
            reportEvent(AdEvent.VIDEO_FINISH);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            prepared = true;
            for (VideoAdListener listener : listeners) {
                listener.onCreateViewSuccess();
            }
            videoView.start();
            removeCallbacks(progressTicker);
            post(progressTicker);
            for (VideoAdListener listener : listeners) {
                listener.onVideoStart();
            }
            reportEvent(AdEvent.VIDEO_START);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.error(TAG, "play error what=" + what + ",extra=" + extra);
            // A failure before prepare finished counts as a load error; after it, as a play error.
            if (!prepared) {
                for (VideoAdListener listener : listeners) {
                    listener.onCreateViewFailed();
                }
            } else {
                prepared = false;
                for (VideoAdListener listener : listeners) {
                    listener.onVideoError();
                }
            }
            reportEvent(AdEvent.VIDEO_FAIL);
            // Returning true marks the error as handled for MediaPlayer.
            return true;
        }
    };

    public void setOnVideoAdListener(VideoAdListener listener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // In image mode position steps by 1000 ms per tick while it is at most duration. With
            // 5000 ms, onVideoProgress sees 0 through 5000 (six calls), and onPicEnd fires on
            // the same tick as the 5000 call.
            if (imageOnly && position <= duration) {
                try {
                    for (VideoAdListener listener : listeners) {
                        listener.onVideoProgress(position, duration);
                    }
                    position += 1000;
                } catch (Exception e) {
                    Logger.error(TAG, "Query position exception", e);
                } finally {
                    // This runs even when a listener throws.
                    if (position <= duration) {
                        postDelayed(progressTicker, 1000);
                    } else {
                        for (VideoAdListener listener : listeners) {
                            listener.onPicEnd();
                        }
                        reportEvent(AdEvent.PIC_FINISH);
                    }
                }
            } else if (prepared && videoView != null) {
                try {
                    //处于播放状态才回调onVideoProgress
                    if (videoView.isPlaying()) {
                        int currentPosition = videoView.getCurrentPosition();
                        Logger.debug(TAG, "Current position " + currentPosition);
                        // This local shadows the field, which only image mode uses.
                        int duration = videoView.getDuration();
                        // 7500 of 30000 ms gives 25 and reports Q1. A duration of 0 makes the
                        // quotient infinite, which casts to Integer.MAX_VALUE.
                        reportProgress((int)(100 * ((float)currentPosition) / duration));
                        for (VideoAdListener listener : listeners) {
                            listener.onVideoProgress(currentPosition, duration);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Query position exception", e);
                } finally {
                    // The ticker polls every 500 ms while prepared, even while playback is not
                    // running.
                    postDelayed(progressTicker, 500);
                }
            }
        }
    };

    /**
     * Releases the player and stops all callbacks when the ad is closed. Later calls do nothing.
     */
    public void notifyAdClosed() {
        if (volumeObserver == null) {
            return;
        }
        stopPlayback();
        // The observer registered in initView is removed so volume callbacks stop after release.
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        volumeObserver = null;
        listeners.clear();
    }

    /**
     * Playback events of a video ad view. A picture ad (no video file) gets onPicMode, progress
     * ticks and onPicEnd instead of the video calls.
     */
    public interface VideoAdListener {

        void onVideoProgress(int currentPosition, int duration);

        void onVideoEnd();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onPicEnd();

        void onVideoError();

        void onCreateViewSuccess();

        void onCreateViewFailed();

        void onVolumeChanged(boolean mute);

        void onPicMode();
    }

    /**
     * Listeners are notified only when the media volume flips between zero and non-zero, not on
     * every settings change.
     */
    private class VolumeObserver extends ContentObserver {
        private boolean lastMute = isMuted();

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean mute = isMuted();
            if (mute != lastMute) {
                lastMute = mute;
                if (muted != mute) {
                    muted = mute;
                    for (VideoAdListener listener : listeners) {
                        listener.onVolumeChanged(mute);
                    }
                }
            }
        }
    }
}
