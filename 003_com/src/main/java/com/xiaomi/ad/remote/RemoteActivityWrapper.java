/*
 * Implements RemoteActivityCallback by reflection. Each call loads the wrapped activity's class by
 * its canonical name through the given class loader, looks up the public method of the same name
 * and parameter types, and invokes it on the wrapped activity. The lookup is repeated on every
 * call. Failures such as ClassNotFoundException, NoSuchMethodException or
 * InvocationTargetException reach the caller as Exception.
 */
package com.xiaomi.ad.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public class RemoteActivityWrapper implements RemoteActivityCallback {
    private static final String TAG = "RemoteActivityWrapper";

    /**
     * Target of every invoke; it must be an instance of the class the loader returns for its name,
     * or Method.invoke throws IllegalArgumentException.
     */
    private Activity activity;
    /**
     * Resolves the activity's class name on each call.
     */
    private ClassLoader classLoader;

    public RemoteActivityWrapper(Activity activity, ClassLoader classLoader) throws IllegalArgumentException {
        if (activity == null || classLoader == null) {
            throw new IllegalArgumentException("Find argument is null");
        }
        this.activity = activity;
        this.classLoader = classLoader;
    }

    @Override
    public void setProxy(Activity proxyActivity) throws Exception {
        // setProxy is not an Activity method, so the loaded class must declare it publicly with a
        // single Activity parameter.
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("setProxy", Activity.class).invoke(activity, proxyActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
        // getMethod sees only public methods, and Activity's own onCreate, onStart, onResume,
        // onActivityResult and similar callbacks are protected, so the loaded class must override
        // them as public or NoSuchMethodException is thrown.
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onCreate", Bundle.class).invoke(activity, savedInstanceState);
    }

    @Override
    public void onStart() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onStart").invoke(activity);
    }

    @Override
    public void onRestart() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onRestart").invoke(activity);
    }

    @Override
    public void onResume() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onResume").invoke(activity);
    }

    @Override
    public void onPause() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onPause").invoke(activity);
    }

    @Override
    public void onStop() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onStop").invoke(activity);
    }

    @Override
    public void onDestroy() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onDestroy").invoke(activity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        // The explicit Class and Object arrays are equivalent to the varargs form; the two ints
        // are boxed and matched against int.class parameters.
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class}).invoke(activity, new Object[]{requestCode, resultCode, data});
    }


    @Override
    public void onNewIntent(Intent intent) throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onNewIntent", Intent.class).invoke(activity, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onSaveInstanceState", Bundle.class).invoke(activity, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onRestoreInstanceState", Bundle.class).invoke(activity, savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) throws Exception {
        // invoke returns the result boxed as Boolean, which the cast unboxes; onTouchEvent is
        // public in Activity, so an inherited version is found as well.
        return (boolean) classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onTouchEvent", MotionEvent.class).invoke(activity, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) throws Exception {
        return (boolean) classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onKeyUp", int.class, KeyEvent.class).invoke(activity, keyCode, event);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onWindowAttributesChanged", WindowManager.LayoutParams.class).invoke(activity, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) throws Exception {
        // boolean.class, not Boolean.class, is needed because getMethod matches primitive
        // parameter types exactly.
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onWindowFocusChanged", boolean.class).invoke(activity, hasFocus);
    }

    @Override
    public void onBackPressed() throws Exception {
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("onBackPressed").invoke(activity);
    }

    @Override
    public void finish() throws Exception {
        // finish and onBackPressed are public in Activity, so these calls succeed even when the
        // loaded class does not override them.
        classLoader.loadClass(activity.getClass().getCanonicalName()).getMethod("finish").invoke(activity);
    }

}
