/*
 * Hosts an activity supplied by the ad plugin inside the app's own Activity. onCreate fetches the
 * plugin class loader on a worker thread and builds a remote activity from the Bundle stored under
 * the "data" extra. It then wraps that remote activity. Each overridden lifecycle, input and
 * window callback runs the framework's handling first and then forwards to the wrapper. Any
 * exception while forwarding is logged and ends the activity through finish, which is guarded so
 * repeat calls do nothing. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate
 * and closes the activity when that broadcast arrives.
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

import com.miui.zeus.mimo.sdk.Logger;
import com.xiaomi.ad.remote.RemoteActivityWrapper;
import com.xiaomi.ad.api.IPluginActivityProxy;
import com.xiaomi.ad.common.PluginHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ProxyActivity extends Activity {

	private static final String TAG = "ProxyActivity";
	private static final String KEY_DATA = "data";

	/**
	 * Stays null when onCreate fails or returns early; every callback checks for null, so the
	 * activity then behaves as a plain Activity until it finishes.
	 */
	private RemoteActivityWrapper mRemoteActivityWrapper;
	/**
	 * Set at the very start of finish; onDestroy reads it to avoid unregistering the receiver a
	 * second time, which Android rejects with IllegalArgumentException.
	 */
	private boolean mIsFinished;

	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS when the user presses Home, so the hosted
	 * screen closes instead of staying in the background.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "Proxy activity onCreate in");
		super.onCreate(savedInstanceState);
		try {
			// 在子线程获取插件ClassLoader，主线程最多阻塞等待1秒
			registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			FutureTask<ClassLoader> future = new FutureTask<>(new Callable<ClassLoader>() {
				@Override
				public ClassLoader call() throws Exception {
					return PluginHelper.getInstance().getPluginClassLoader();
				}
			});
			// A separate thread fetches the loader so that the main thread blocks only in the
			// timed get below.
			new Thread(future).start();
			// If no loader arrives within 1000 ms, get throws TimeoutException; the catch below
			// logs it and finishes the activity.
			ClassLoader classLoader = future.get(1000, TimeUnit.MILLISECONDS);
			if (classLoader == null) {
				Logger.warn(TAG, "Classloader is null?");
				finish();
				return;
			}
			// The proxy is resolved through the plugin's class loader; a null result means nothing
			// can be hosted.
			IPluginActivityProxy activityProxy = IPluginActivityProxy.Joiner.join(classLoader);
			if (activityProxy == null) {
				Logger.warn(TAG, "proxy is null?");
				finish();
				return;
			}
			// This Bundle tells the plugin which remote activity to create; without it the
			// activity closes.
			final Bundle data = getIntent().getBundleExtra(KEY_DATA);
			if (data == null) {
				Logger.warn(TAG, "data is null?");
				finish();
				return;
			}
			// setProxy hands the wrapper this real Activity before onCreate is forwarded to it.
			mRemoteActivityWrapper = new RemoteActivityWrapper(activityProxy.getRemoteActivity(data), classLoader);
			mRemoteActivityWrapper.setProxy(this);
			mRemoteActivityWrapper.onCreate(savedInstanceState);
			Logger.debug(TAG, "Proxy activity onCreate finish");
		} catch (Exception e) {
			// Catches timeout, interruption and failures from the plugin alike; each one ends the
			// activity.
			Logger.error(TAG, "onCreate exception:", e);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every forwarder calls super first, so a throwing remote activity never skips the
		// framework's own work.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (mRemoteActivityWrapper != null) {
				mRemoteActivityWrapper.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onActivityResult exception:", e);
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
			Logger.error(TAG, "onStart exception:", e);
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
			Logger.error(TAG, "onRestart exception:", e);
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
			Logger.error(TAG, "onResume exception:", e);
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
			Logger.error(TAG, "onPause exception:", e);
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
			Logger.error(TAG, "onStop exception:", e);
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
			// When finish has already run, it has unregistered the receiver; this branch covers
			// destruction that did not go through finish.
			if (!mIsFinished) {
				unregisterReceiver(mHomeKeyEventReceiver);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onDestroy exception:", e);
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
			Logger.error(TAG, "onSaveInstanceState exception:", e);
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
			Logger.error(TAG, "onNewIntent exception:", e);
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
			Logger.error(TAG, "onRestoreInstanceState exception:", e);
			finish();
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		// The superclass result is ignored; the wrapper's answer is returned, or false when there
		// is no wrapper or it throws.
		super.onTouchEvent(ev);
		try {
			if (mRemoteActivityWrapper != null) {
				return mRemoteActivityWrapper.onTouchEvent(ev);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onTouchEvent exception:", e);
			finish();
		}
		return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// As with touch events, only the wrapper's result counts, and the result is false without
    	// a wrapper.
    	super.onKeyUp(keyCode, event);
		try {
			if (mRemoteActivityWrapper != null) {
				return mRemoteActivityWrapper.onKeyUp(keyCode, event);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onKeyUp exception:", e);
			finish();
		}
		return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		try {
			if (mRemoteActivityWrapper != null) {
				mRemoteActivityWrapper.onWindowFocusChanged(hasFocus);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onWindowFocusChanged exception:", e);
			finish();
		}
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
		try {
			Logger.error(TAG, "onWindowAttributesChanged");
			if (mRemoteActivityWrapper != null) {
				mRemoteActivityWrapper.onWindowAttributesChanged(params);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onWindowAttributesChanged exception:", e);
			finish();
		}
    }

	@Override
	public void onBackPressed() {
		// Default back handling runs before the remote activity is told about the press.
		super.onBackPressed();
		try {
			if (mRemoteActivityWrapper != null) {
				mRemoteActivityWrapper.onBackPressed();
			}
		} catch (Exception e) {
			Logger.error(TAG, "onBackPressed exception:", e);
			finish();
		}
	}

	@Override
	public void finish() {
		Logger.debug(TAG, "Proxy activity finish in");
		// finish can be reached from the Home receiver, back handling and every exception handler,
		// so repeated calls are expected.
		if (mIsFinished) {
			// 防止重复finish
			return;
		}

		try {
			// The flag is set before any step that could throw, so a failed finish is not retried
			// by later calls.
			mIsFinished = true;
			super.finish();
			if (mRemoteActivityWrapper != null) {
				mRemoteActivityWrapper.finish();
			}
			// Unregistering here is why onDestroy skips it once the flag is set.
			unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
			Logger.error(TAG, "finish exception:", e);
		}
	}
}
