/*
 * Abstracts launching a click URL, a package by download type, or an Intent, each returning a
 * boolean result.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;

public interface IntentLauncher {

    boolean tryStartUrl(Context context, String clickUrl);

    boolean tryStartUrlForPackage(Context context, String downloadType, String appPackageName);

    boolean tryStartIntent(Context context, Intent intent);

}
