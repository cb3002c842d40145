/*
 * Hosts an activity whose behavior comes from a plugin. onCreate fetches the plugin class loader
 * on a worker thread, waiting at most one second, and joins it to an IPluginActivityProxy. It then
 * asks that proxy for a remote activity built from the "data" bundle in the launching intent,
 * wrapped in a RemoteActivityWrapper. Each later lifecycle, input and window callback runs the
 * framework's handling first, then forwards to the wrapper when one exists. An exception in any
 * forwarded call is logged and ends the activity through finish(), which acts once and also
 * finishes the wrapper; a close-system-dialogs receiver finishes it too.
 */
package com.miui.zeus.mimo.sdk.activityProxy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.miui.zeus.logger.Logger;
import com.xiaomi.ad.api.IPluginActivityProxy;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.remote.RemoteActivityWrapper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ProxyActivity extends Activity {
    private static final String TAG = "ProxyActivity";

    /**
     * Extra key under which the launching intent carries the bundle handed to the plugin proxy;
     * without it onCreate finishes at once.
     */
    private static final String KEY_DATA = "data";

    /**
     * Null until onCreate completes every step, so an activity whose setup failed still gets the
     * framework callbacks but forwards nothing.
     */
    private RemoteActivityWrapper mRemoteActivityWrapper;
    /**
     * Set on the first finish() so that any later call, such as one from a callback failing after
     * an earlier failure, returns at once.
     */
    private boolean mIsFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "Proxy activity onCreate in");
        super.onCreate(savedInstanceState);
        try {
            // Registered before any step that can fail, so every early finish below still leaves a
            // registration for onDestroy to undo.
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            // The lookup runs on its own thread so the main thread can bound the wait; get()
            // throws TimeoutException after 1000 ms, and the catch below turns that into finish().
            FutureTask<ClassLoader> futureTask = new FutureTask<ClassLoader>(new Callable<ClassLoader>() {
                @Override
                public ClassLoader call() throws Exception {
                    return PluginHelper.getInstance().getPluginClassLoader();
                }
            });

            Thread t = new Thread(futureTask);
            t.start();
            ClassLoader classLoader = futureTask.get(1000, TimeUnit.MILLISECONDS);
            // A null loader, a failed join or a missing data bundle each end the activity before
            // the wrapper is assigned, leaving mRemoteActivityWrapper null.
            if (classLoader == null) {
                Logger.w(TAG, "Classloader is null?");
                finish();
                return;
            }

            IPluginActivityProxy remoteProxy = IPluginActivityProxy.Joiner.join(classLoader);
            if (remoteProxy == null) {
                Logger.w(TAG, "proxy is null?");
                finish();
                return;
            }

            Bundle data = getIntent().getBundleExtra(KEY_DATA);
            if (data == null) {
                Logger.w(TAG, "data is null?");
                finish();
                return;
            }

            // The wrapper gets the plugin class loader along with the remote activity, and
            // setProxy runs before the wrapper's onCreate, which receives the same
            // savedInstanceState this activity was given.
            mRemoteActivityWrapper = new RemoteActivityWrapper(remoteProxy.getRemoteActivity(data), classLoader);
            mRemoteActivityWrapper.setProxy(this);
            mRemoteActivityWrapper.onCreate(savedInstanceState);
            Logger.d(TAG, "Proxy activity onCreate finish");
        } catch (Exception e) {
            Logger.e(TAG, "onCreate exception:", e);
            finish();
        }
    }

    /**
     * Finishes the activity on the close-system-dialogs broadcast, such as the one the system
     * sends when the user presses home.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same pattern as every forwarder below: super first, then the wrapper if setup succeeded;
        // a plugin exception finishes the activity instead of reaching the framework.
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onActivityResult exception:", e);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onStart();
            }
        } catch (Exception e) {
            Logger.e(TAG, "onStart exception:", e);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onRestart();
            }
        } catch (Exception e) {
            Logger.e(TAG, "onRestart exception:", e);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onResume();
            }
        } catch (Exception e) {
            Logger.e(TAG, "onResume exception:", e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onPause();
            }
        } catch (Exception e) {
            Logger.e(TAG, "onPause exception:", e);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onStop();
            }
        } catch (Exception e) {
            Logger.e(TAG, "onStop exception:", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onDestroy();
            }
            // Placed after the wrapper call inside the same try, so an exception from the
            // wrapper's onDestroy skips it and goes straight to the catch.
            unregisterReceiver(mHomeKeyEventReceiver);
        } catch (Exception e) {
            Logger.e(TAG, "onDestroy exception:", e);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onSaveInstanceState(outState);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onSaveInstanceState exception:", e);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onNewIntent(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onNewIntent exception:", e);
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onRestoreInstanceState exception:", e);
            finish();
        }
    }

    /**
     * The framework's return value is discarded; the result reported is the plugin's, or false
     * when there is no wrapper or it throws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        try {
            if (mRemoteActivityWrapper == null) {
                return false;
            }
            return mRemoteActivityWrapper.onTouchEvent(event);
        } catch (Exception e) {
            Logger.e(TAG, "onTouchEvent exception:", e);
            finish();
            return false;
        }
    }

    /**
     * As with touches, super's result is ignored and only the wrapper decides whether the key-up
     * counts as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        try {
            if (mRemoteActivityWrapper == null) {
                return false;
            }
            return mRemoteActivityWrapper.onKeyUp(keyCode, event);
        } catch (Exception e) {
            Logger.e(TAG, "onKeyUp exception:", e);
            finish();
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onWindowFocusChanged(hasFocus);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onWindowFocusChanged exception:", e);
            finish();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        try {
            Logger.e(TAG, "onWindowAttributesChanged");
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onWindowAttributesChanged(params);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onWindowAttributesChanged exception:", e);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The framework's back handling can finish the activity, which runs finish() below and
        // finishes the wrapper before the wrapper's own onBackPressed is called.
        super.onBackPressed();
        try {
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.onBackPressed();
            }
        } catch (Exception e) {
            Logger.e(TAG, "onBackPressed exception:", e);
            finish();
        }
    }

    @Override
    public void finish() {
        Logger.d(TAG, "Proxy activity finish in");
        // The flag is set before any other step, so a call that re-enters during super.finish() or
        // the wrapper's finish returns here.
        if (mIsFinished) {
            return;
        }

        try {
            mIsFinished = true;
            // The host finishes first, then the wrapper; an exception from the wrapper is only
            // logged, since a second finish() would return at the flag anyway.
            super.finish();
            if (mRemoteActivityWrapper != null) {
                mRemoteActivityWrapper.finish();
            }
        } catch (Exception e) {
            Logger.e(TAG, "finish exception:", e);
        }
    }
}
