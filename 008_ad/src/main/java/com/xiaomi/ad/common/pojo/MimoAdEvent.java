/*
 * Records an ad lifecycle event as an integer type code plus the native ad it concerns, and maps
 * codes to readable names. Codes are grouped by tens: 0 to 4 for display and playback, the 10s for
 * download, the 20s for install, the 30s for launch, and the 40s for view creation and load.
 * deserialize rebuilds an event from JSON, and name() labels this instance.
 */
package com.xiaomi.ad.common.pojo;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.contract.GsonEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;

public class MimoAdEvent extends GsonEntityBase {

    private static final String TAG = "MimoAdEvent";

    /**
     * These are plain int codes rather than an enum, so type may hold any integer; getEventName
     * falls back to UNKNOWN for any code not listed.
     */
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_SKIP = 2;
    public static final int TYPE_FINISH = 3;
    public static final int TYPE_INTERRUPT = 4;

    public static final int TYPE_APP_DOWNLOAD_START = 10;
    public static final int TYPE_APP_DOWNLOAD_SUCCESS = 11;
    public static final int TYPE_APP_DOWNLOAD_FAIL = 12;
    public static final int TYPE_APP_DOWNLOAD_CANCEL = 13;

    public static final int TYPE_APP_INSTALL_START = 20;
    public static final int TYPE_APP_INSTALL_SUCCESS = 21;
    public static final int TYPE_APP_INSTALL_FAIL = 22;

    public static final int TYPE_APP_LAUNCH_SUCCESS = 30;
    public static final int TYPE_APP_LAUNCH_FAIL = 31;

    public static final int TYPE_CREATE_VIEW_FAIL = 40;
    public static final int TYPE_LOAD = 41;

    @Expose
    public int type;

    @Expose
    public NativeAdInfo adInfo;

    public MimoAdEvent(int type, NativeAdInfo adInfo) {
        this.type = type;
        this.adInfo = adInfo;
    }

    public static MimoAdEvent deserialize(String s) {
        return GsonUtils.fromJsonString(MimoAdEvent.class, s, TAG);
    }

    /**
     * Several labels differ from their constant names: download start maps to APP_START_DOWNLOAD
     * and view-creation failure maps to LOAD_FAIL. The install-fail and both launch labels keep a
     * TYPE_ prefix. Anything matching these strings must use them exactly as written.
     */
    public static String getEventName(int type) {
        switch (type) {
            case TYPE_VIEW:
                return "VIEW";
            case TYPE_CLICK:
                return "CLICK";
            case TYPE_SKIP:
                return "SKIP";
            case TYPE_FINISH:
                return "FINISH";
            case TYPE_INTERRUPT:
                return "INTERRUPT";
            case TYPE_APP_DOWNLOAD_START:
                return "APP_START_DOWNLOAD";
            case TYPE_APP_DOWNLOAD_SUCCESS:
                return "APP_DOWNLOAD_SUCCESS";
            case TYPE_APP_DOWNLOAD_FAIL:
                return "APP_DOWNLOAD_FAIL";
            case TYPE_APP_DOWNLOAD_CANCEL:
                return "APP_DOWNLOAD_CANCEL";
            case TYPE_APP_INSTALL_START:
                return "APP_INSTALL_START";
            case TYPE_APP_INSTALL_SUCCESS:
                return "APP_INSTALL_SUCCESS";
            case TYPE_APP_INSTALL_FAIL:
                return "TYPE_APP_INSTALL_FAIL";
            case TYPE_APP_LAUNCH_SUCCESS:
                return "TYPE_APP_LAUNCH_SUCCESS";
            case TYPE_APP_LAUNCH_FAIL:
                return "TYPE_APP_LAUNCH_FAIL";
            case TYPE_CREATE_VIEW_FAIL:
                return "LOAD_FAIL";
            case TYPE_LOAD:
                return "LOAD";
            default:
                return "UNKNOWN";
        }
    }

    public String name() {
        return getEventName(type);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
