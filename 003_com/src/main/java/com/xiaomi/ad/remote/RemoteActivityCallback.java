/*
 * Mirrors a set of Activity callbacks (lifecycle, result, intent, saved state, touch, key, window,
 * back and finish) under the same names and parameters, plus setProxy, which passes in an
 * Activity. Every method declares throws Exception, so callers must handle failures from the
 * implementation, such as the reflective calls RemoteActivityWrapper makes.
 */
package com.xiaomi.ad.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public interface RemoteActivityCallback {
    void setProxy(Activity proxyActivity) throws Exception;

    void onCreate(Bundle savedInstanceState) throws Exception;

    void onStart() throws Exception;

    void onRestart() throws Exception;

    void onResume() throws Exception;

    void onPause() throws Exception;

    void onStop() throws Exception;

    void onDestroy() throws Exception;

    void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception;

    void onNewIntent(Intent intent) throws Exception;

    void onSaveInstanceState(Bundle outState) throws Exception;

    void onRestoreInstanceState(Bundle savedInstanceState) throws Exception;

    boolean onTouchEvent(MotionEvent event) throws Exception;

    boolean onKeyUp(int keyCode, KeyEvent event) throws Exception;

    void onWindowAttributesChanged(WindowManager.LayoutParams params) throws Exception;

    void onWindowFocusChanged(boolean hasFocus) throws Exception;

    void onBackPressed() throws Exception;

    void finish() throws Exception;
}
