package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ad request as the loaders make it, against the stand-in ad server and its default ads file.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private AdServerStub server;

    @Before
    public void setUp() throws Exception {
        MimoSdk.init(RuntimeEnvironment.getApplication());
        server = new AdServerStub(new File("stubs/ads.json"), new File("stubs/media"));
        server.start();
        System.setProperty(AdServerConfig.KEY_AD_URL, server.getUrl("/api/ad"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AdServerConfig.KEY_AD_URL);
    }

    /** Starts a request for upId and returns "ok" with the ads, or the failure's code and message. */
    private Object[] request(String upId, int count) throws Exception {
        // result[0] holds "ok" or the error code, and result[1] holds the ad list or the error
        // message; either callback fills both and then releases the latch.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        UnionRequestInfo info = new UnionRequestInfo();
        info.upId = upId;
        info.adCount = count;
        info.unionSdkRequestType = "0";
        info.request = new AdRequestCallback() {
            @Override
            public void onSuccess(List<BaseAdInfo> adInfos) {
                result[0] = "ok";
                result[1] = adInfos;
                done.countDown();
            }

            @Override
            public void onFailure(AdErrorInfo error) {
                result[0] = error.getErrorCode();
                result[1] = error.getErrorMessage();
                done.countDown();
            }
        };
        AdRequestManager.getInstance().startRequest(info);
        // Waits at most 10 s, so a request that never calls back fails the test with "no callback"
        // instead of hanging it.
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestReturnsTheServedAds() throws Exception {
        // With personalised ads off, the request body must carry the flag as false, which the hits
        // check below looks for.
        MimoSdk.setPersonalizedAdEnabled(false);
        Object[] result = request("reward_video", 1);
        assertEquals("ok", result[0]);
        List<BaseAdInfo> ads = (List<BaseAdInfo>) result[1];
        assertEquals(1, ads.size());
        BaseAdInfo ad = ads.get(0);
        assertEquals(7001, ad.getId());
        assertEquals("Reward video ad", ad.getTitle());
        assertEquals("reward_video", ad.getUpId());
        assertEquals(server.getUrl("/media/image.png"), ad.getAssetImageUrl());
        assertEquals(server.getUrl("/media/video.mp4"), ad.getVideoUrl());
        assertEquals(30000, ad.getRefreshInterval());
        assertTrue(server.hits().contains("POST /api/ad"));
        // The second recorded hit is expected to be the request body that carries the flag.
        assertTrue(server.hits().get(1).contains("\"isPersonalizedAdEnabled\":false"));

        // Asks for 5 ads while the ads file serves 2 for banner_old, so the list holds only what
        // the server returns.
        ads = (List<BaseAdInfo>) request("banner_old", 5)[1];
        assertEquals(2, ads.size());
        assertEquals("Banner ad 2", ads.get(1).getTitle());
    }

    @Test
    public void unknownUpIdGivesNoAdError() throws Exception {
        assertEquals(2001, request("no_such_slot", 1)[0]);
    }

    @Test
    public void serverErrorGivesItsCode() throws Exception {
        Object[] result = request("suspended", 1);
        assertEquals(300101, result[0]);
        assertEquals("ad slot suspended", result[1]);
    }

    @Test
    public void noNetworkFailsWithoutRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the SDK must fail with the no-network message before any request
        // reaches the server, so hits stay empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(AdErrorInfo.MESSAGE_NO_NETWORK, request("reward_video", 1)[1]);
        assertTrue(server.hits().isEmpty());
    }
}
