/*
 * Describes one asset to cache, parsed from JSON: its URL, a digest string, and an integer
 * material type that the is* predicates compare against the fixed codes 1 to 4.
 */
package com.xiaomi.ad.common.pojo;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.contract.GsonEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;

public class CacheAssets extends GsonEntityBase {
    private static final String TAG = "CacheAssets";

    @Expose
    private int materialType;
    @Expose
    private String url;
    @Expose
    private String digest;

    /**
     * Codes outside 1 to 4, including the default 0 when the field is absent, make every is*
     * predicate return false.
     */
    private static final int MATERIAL_TYPE_PIC = 1;
    private static final int MATERIAL_TYPE_GIF = 2;
    private static final int MATERIAL_TYPE_VIDEO = 3;
    private static final int MATERIAL_TYPE_MUSIC = 4;

    @Override
    protected String getTag() {
        return TAG;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPic() {
        return materialType == MATERIAL_TYPE_PIC;
    }

    public boolean isGif() {
        return materialType == MATERIAL_TYPE_GIF;
    }

    public boolean isVideo() {
        return materialType == MATERIAL_TYPE_VIDEO;
    }

    public boolean isMusic() {
        return materialType == MATERIAL_TYPE_MUSIC;
    }

    public static CacheAssets deserialize(String s) {
        return GsonUtils.fromJsonString(CacheAssets.class, s, TAG);
    }
}
