/*
 * Runs a task repeatedly on the main thread: a java.util.Timer fires on its own thread, and each
 * tick posts the Runnable to the main handler from SdkGlobals. Only one schedule is live at a
 * time.
 */
package com.miui.zeus.mimo.sdk;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedTaskScheduler {
    private Timer timer;
    private TimerTask timerTask;

    private void postToMain(Runnable task) {
        SdkGlobals.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    public void schedule(long delay, long millis, final Runnable task) {
        // A cancelled Timer cannot be reused, so cancel() drops both objects and the null checks
        // below then always create fresh ones; calling schedule again replaces the previous
        // repetition.
        cancel();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (task != null) {
                        postToMain(task);
                    }
                }
            };
        }
        if (timer != null) {
            timer.schedule(timerTask, delay, millis);
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
