/*
 * Drives an activity whose code comes from another class loader by calling its lifecycle, input
 * and window methods through reflection. Each method loads the activity's class again by canonical
 * name through that loader, looks up a public method by name and parameter types, and invokes it
 * on the wrapped instance, passing the arguments straight through. Nothing is cached, and every
 * reflective failure is thrown to the caller rather than handled here.
 */
package com.xiaomi.ad.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class RemoteActivityWrapper implements RemoteActivity {
    private static final String TAG = "RemoteActivityWrapper";
    private Activity activity;
    /**
     * This loader resolves the activity's class. invoke works only if it yields the same class the
     * activity was created from; otherwise Method.invoke throws IllegalArgumentException.
     */
    private ClassLoader classLoader;

    /**
     * Both arguments are required, so a null one fails here rather than on the first forwarded
     * call.
     */
    public RemoteActivityWrapper(Activity activity, ClassLoader remoteClassLoader) throws IllegalArgumentException {
        if(activity == null || remoteClassLoader == null) {
            throw new IllegalArgumentException("Find argument is null");
        }
        this.activity = activity;
        this.classLoader = remoteClassLoader;
    }

    @Override
    public void onStop() throws Exception {
        // getCanonicalName uses dots for nested classes and is null for anonymous ones, so only a
        // top-level activity class resolves through loadClass. getMethod sees only public methods,
        // so onStop must be public on that class or a supertype. An exception thrown by onStop
        // itself arrives wrapped in InvocationTargetException.
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onStop");
        method.invoke(activity);
    }

    @Override
    public void onStart() throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onStart");
        method.invoke(activity);
    }

    @Override
    public void onRestart() throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onRestart");
        method.invoke(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        // int.class, not Integer.class, is needed to match the primitive parameters. The ints are
        // boxed for invoke and unboxed again by reflection.
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onActivityResult",int.class, int.class, Intent.class);
        method.invoke(activity, requestCode, resultCode, data);
    }

    @Override
    public void onResume() throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onResume");
        method.invoke(activity);
    }

    @Override
    public void onPause() throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onPause");
        method.invoke(activity);
    }

    @Override
    public void onDestroy() throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onDestroy");
        method.invoke(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onCreate", new Class[]{Bundle.class});
        method.invoke(activity, savedInstanceState);
    }

    @Override
    public void setProxy(Activity proxyActivity) throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("setProxy", new Class[]{Activity.class});
        method.invoke(activity, proxyActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onSaveInstanceState", new Class[]{Bundle.class});
        method.invoke(activity, outState);
    }

    @Override
    public void onNewIntent(Intent intent) throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onNewIntent", new Class[]{Intent.class});
        method.invoke(activity, intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onRestoreInstanceState", new Class[]{Bundle.class});
        method.invoke(activity, savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) throws Exception {
        // invoke boxes the boolean result, and the cast to Boolean with unboxing turns it back
        // into the return value.
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onTouchEvent", new Class[]{MotionEvent.class});
        return (Boolean) method.invoke(activity, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  throws Exception{
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onKeyUp", new Class[]{int.class, KeyEvent.class});
        return (Boolean) method.invoke(activity, keyCode, event);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) throws Exception {
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onWindowAttributesChanged", new Class[]{WindowManager.LayoutParams.class});
        method.invoke(activity, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) throws Exception {
        // boolean.class matches the primitive parameter; a lookup with Boolean.class would not
        // find the method.
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onWindowFocusChanged", new Class[]{boolean.class});
        method.invoke(activity, hasFocus);
    }

    @Override
    public void onBackPressed()  throws Exception{
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("onBackPressed");
        method.invoke(activity);
    }

    @Override
    public void finish() throws Exception{
        Method method = classLoader.loadClass(activity.getClass().getCanonicalName())
                .getMethod("finish");
        method.invoke(activity);
    }
}
