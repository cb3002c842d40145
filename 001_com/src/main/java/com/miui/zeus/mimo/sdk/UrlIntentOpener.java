/*
 * Opens links and apps as activities. A link is parsed into a browsable intent, which is pinned to
 * an installed package, or replaced by that package's launch intent when no link parsed. The
 * result is then started through tryStartIntent. Launch failures come back as false rather than as
 * thrown exceptions.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URISyntaxException;

public class UrlIntentOpener implements IntentLauncher {
    private static final String TAG = "n1";

    /**
     * Any exception from startActivity, such as no matching activity, becomes false.
     */
    private boolean startActivitySafely(Intent intent,Context context) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public boolean tryStartUrl(Context context, String link) {
        return tryStartUrlForPackage(context, link, null);
    }

    @Override
    public boolean tryStartUrlForPackage(Context context, String link, String pkg) {
        Intent actIntent = null;
        if (!TextUtils.isEmpty(link)) {
            try {
                actIntent = Intent.parseUri(link, 0);
                actIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector leaves normal intent matching, with the
                // browsable category, as the only way the parsed link can resolve.
                actIntent.setComponent(null);
                actIntent.setSelector(null);
            } catch (URISyntaxException e) {
                // A malformed link leaves actIntent null, so the package launch path below can
                // still apply.
                Logger.error(TAG, "open catch URISyntaxException", e);
            }
        }
        // Applies only to an installed package. With no link, an installed pkg launches the app;
        // with a link, the link is restricted to that app.
        if (!TextUtils.isEmpty(pkg) && SystemInfoUtils.isPackageInstalled(context, pkg)) {
            if (null == actIntent) {
                // if no deep link supplied, launch app directly
                actIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            } else {
                // if pkg supplied, set it on the deep link intent
                actIntent.setPackage(pkg);
            }
        }
        if (null != actIntent) {
            // NEW_TASK is needed because the context passed in may not be an Activity.
            actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return tryStartIntent(context, actIntent);
        }
        return false;
    }

    @Override
    public boolean tryStartIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.error(TAG, "context or intent can not be null");
            return false;
        }
        //如果指定了包名，直接调用即可。以下仅对未指定包名的intent
        if (TextUtils.isEmpty(intent.getPackage())) {
            //重新生成一个新的intent实例，避免对原实例产生副作用
            Intent newIntent = new Intent(intent);

            IntentUtils.applyDefaultPackage(newIntent, context);
            if (startActivitySafely(newIntent,context)) {
                return true;
            }
        }

        // Reached when the intent already names a package or when the copy with the default
        // package failed to start.
        if (startActivitySafely(intent,context)) {
            return true;
        }

        return false;
    }
}
