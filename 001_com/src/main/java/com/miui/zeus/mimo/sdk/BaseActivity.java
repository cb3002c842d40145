package com.miui.zeus.mimo.sdk;

import android.app.Activity;

/**
 * Base of the SDK's own screens (landing page, reward video): a plain platform Activity.
 */
public abstract class BaseActivity extends Activity {
}
