/*
 * Reads the id and pass-back fields that ad info entities share from their JSON, keeping the
 * defaults when the JSON is null.
 */
package com.xiaomi.ad.entity.contract;

import com.miui.zeus.utils.StringUtils;

import org.json.JSONObject;

public abstract class AdInfoEntityBase implements IAdInfoEntity {

    private static final String KEY_ID = "id";
    private static final String KEY_AD_PASSBACK = "ex";

    private long id = 0;
    private String adPassBack = null;

    public AdInfoEntityBase(JSONObject adInfoJson) {
        if (adInfoJson != null) {
            // optLong and optString give 0 and an empty string for missing keys, so id stays 0
            // when the key is absent.
            id = adInfoJson.optLong(KEY_ID);
            adPassBack = adInfoJson.optString(KEY_AD_PASSBACK);
        }
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final String getAdPassBack() {
        return StringUtils.nullToEmpty(adPassBack);
    }
}
