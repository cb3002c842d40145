/*
 * Hands a bound service's IBinder from the ServiceConnection callback to a thread waiting for it,
 * through a blocking queue. takeBinder blocks until onServiceConnected has queued a binder, and
 * each instance allows only one take.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BinderWaiter implements ServiceConnection {
    /**
     * Set by the first takeBinder call, so any later call throws IllegalStateException instead of
     * blocking on a queue that gets no new binders.
     */
    public boolean taken = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException ignore) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public IBinder takeBinder() throws InterruptedException {
        // can only take once
        if (!taken) {
            taken = true;
            return binderQueue.take();
        } else {
            throw new IllegalStateException();
        }
    }
}
