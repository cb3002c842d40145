/*
 * Stand-in for the ad plugin's activity entry (the maker's plugin, not to be had): the screen
 * ProxyActivity hosts is a PluginActivity for the data the plugin started ProxyActivity with.
 */
package com.miui.mimo.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.ad.api.IPluginActivityProxy;

public class PluginActivityProxy implements IPluginActivityProxy {
    @Override
    public Activity getRemoteActivity(Bundle data) {
        return new PluginActivity(data);
    }
}
