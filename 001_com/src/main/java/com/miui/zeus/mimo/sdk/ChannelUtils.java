/*
 * Reads a channel id, or a virtual channel for a package, by calling static methods of a
 * channel-reader class looked up by name at runtime. This works whether or not that class is
 * present, and any lookup or call failure yields null.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.lang.reflect.Method;

public class ChannelUtils {
    private static final String TAG = "k3";

    public static String getVirtualChannel(Context context, String packageName){
        String virtualChannel = null;
        try {
            Class<?> channelClass = Class.forName("com.xiaomi.gamecenter.channel.v1reader.ChannelUtil");
            Method method = channelClass.getMethod("getVirtualChannel", Context.class, String.class);
            // The method is static, so the receiver is null. A non-String result throws
            // ClassCastException, which the catch turns into a null return.
            virtualChannel = (String) method.invoke(null, context, packageName);
            Logger.info(TAG, "virtualChannel = " + virtualChannel);
        } catch (Exception e){
            // channel reader not available
        }

        return virtualChannel;
    }

    public static String readChannelId(Context context){
        String channel = null;
        try {
            Class<?> channelClass = Class.forName("com.xiaomi.gamecenter.channel.v1reader.ChannelUtil");
            Method method = channelClass.getMethod("readChannelId", Context.class);
            channel = (String) method.invoke(null, context);
            Logger.info(TAG, "channel = " + channel);
        } catch (Exception e){
            // channel reader not available
        }

        return channel;
    }
}
