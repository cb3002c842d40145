package com.xiaomi.ad.entity.contract;

import com.miui.zeus.mimo.sdk.Logger;
import com.xiaomi.ad.entity.util.GsonUtils;

import org.json.JSONObject;

/**
 * An entity that Gson writes and reads by its @Expose fields.
 */
public abstract class GsonEntityBase implements IGsonEntity {

    /**
     * The log tag of the entity.
     */
    protected abstract String getTag();

    /**
     * Null when the entity can't be written.
     */
    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(GsonUtils.toJsonString(this));
        } catch (Exception e) {
            Logger.error(getTag(), "toJson exception", e);
            return null;
        }
    }
}
