/*
 * Stand-in for the analytics library's LogEvent (the library is not to be had here): only the id
 * types a tracked action is sent with.
 */
package com.xiaomi.analytics;

public class LogEvent {

    public enum IdType {
        TYPE_DEFAULT,
        TYPE_IMEI,
        TYPE_MAC,
        TYPE_ANDROID_ID,
        TYPE_GUID
    }
}
