/*
 * Checks MimoSdk start-up through its static API. initWith runs init with a callback that records
 * each outcome as a string, so a test compares the whole list at once. One test inits with the
 * Robolectric Application, reads the debug and staging flags back, then turns debug on by
 * broadcast. The other passes a null context and expects code 5000. Init state and flags are
 * static on MimoSdk, so each test reads them right after its own init.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MimoSdkTest {

    /**
     * Callers compare the list right after this returns, so they rely on init calling back before
     * it returns. For example, "success true" means isInitSuccess was already true inside success.
     */
    private static List<String> initWith(android.content.Context context) {
        final List<String> calls = new ArrayList<>();
        MimoSdk.init(context, new MimoSdk.InitCallback() {
            @Override
            public void success() {
                calls.add("success " + MimoSdk.isInitSuccess());
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                calls.add("fail " + errorCode);
            }
        });
        return calls;
    }

    @Test
    public void initSucceedsAndSettingsReadBack() throws Exception {
        assertEquals("[success true]", initWith(RuntimeEnvironment.getApplication()).toString());
        assertTrue(MimoSdk.isHasInit());

        MimoSdk.setDebugOn(true);
        MimoSdk.setStagingOn(true);
        assertTrue(MimoSdk.isDebugOn());
        assertTrue(MimoSdk.isStagingOn());
        MimoSdk.setStagingOn(false);
        assertFalse(MimoSdk.isStagingOn());

        // Init registers the diagnosis receiver on this Application in the background.
        MimoSdk.setDebugOn(false);
        // Polls up to 100 times, about 2 s at 20 ms each, resending the broadcast until the
        // receiver registered off the main thread has turned debug on.
        for (int i = 0; i < 100 && !MimoSdk.isDebugOn(); i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.ad.mediation.diagnosis.enable"));
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(MimoSdk.isDebugOn());
    }

    @Test
    public void nullContextFailsWith5000() {
        assertEquals("[fail 5000]", initWith(null).toString());
        assertTrue(MimoSdk.isHasInit());
        assertFalse(MimoSdk.isInitSuccess());
    }
}
