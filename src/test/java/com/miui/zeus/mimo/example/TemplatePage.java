package com.miui.zeus.mimo.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a template ad's page for the launcher: Robolectric's WebView runs no script. Once a WebView
 * on screen carries the JS interface "JSHandler", the calls of its loaded page (each
 * `JSHandler.method('arg')` of its handlers) are made in page order, one every 1.2 s (past the
 * SDK's click debounce), each on a thread of its own as the WebView's bridge thread would.
 */
final class TemplatePage {
    private static final Pattern CALL = Pattern.compile("JSHandler\\.(\\w+)\\((?:'([^']*)')?\\)");

    private final List<String[]> mCalls = new ArrayList<>();
    private Object mHandler;
    private View mAdView;
    private long mNextCall;

    /**
     * Called on each tick of the launcher with the activity's content.
     */
    void tick(View root) throws Exception {
        if (mHandler == null) {
            WebView web = find(root);
            if (web == null || shadowOf(web).getJavascriptInterface("JSHandler") == null) {
                return;
            }
            ShadowWebView shadow = shadowOf(web);
            mHandler = shadow.getJavascriptInterface("JSHandler");
            String page = shadow.getLastLoadDataWithBaseURL().data;
            mAdView = (View) web.getParent();
            print("WebView loaded the ad's template (" + page.length() + " chars) with JSHandler = "
                    + mHandler.getClass().getSimpleName());
            Matcher m = CALL.matcher(page);
            while (m.find()) {
                mCalls.add(new String[] {m.group(1), m.group(2)});
            }
            mNextCall = System.currentTimeMillis() + 1200;
            return;
        }
        if (mCalls.isEmpty() || System.currentTimeMillis() < mNextCall) {
            return;
        }
        String[] call = mCalls.remove(0);
        print("JSHandler." + call[0] + "(" + (call[1] == null ? "" : "'" + call[1] + "'") + ")");
        Thread bridge = new Thread(() -> {
            try {
                if (call[1] == null) {
                    mHandler.getClass().getMethod(call[0]).invoke(mHandler);
                } else {
                    mHandler.getClass().getMethod(call[0], String.class).invoke(mHandler, call[1]);
                }
            } catch (ReflectiveOperationException e) {
                print("call failed: " + e);
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
        if ("onClose".equals(call[0])) {
            print("ad view " + (mAdView.getParent() == null ? "removed" : "still shown"));
        }
        mNextCall = System.currentTimeMillis() + 1200;
    }

    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = find(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    private static void print(String line) {
        System.out.println("[page] " + line);
    }
}
