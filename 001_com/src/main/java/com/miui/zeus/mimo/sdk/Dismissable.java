package com.miui.zeus.mimo.sdk;

/**
 * A shown piece of UI that goes away when the app leaves the foreground.
 */
public interface Dismissable {
    /**
     * @param backgrounded true when the app has left the foreground, false when it came back
     */
    void onStateChanged(boolean backgrounded);
}
