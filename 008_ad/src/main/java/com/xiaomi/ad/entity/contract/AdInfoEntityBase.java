/*
 * Base for Gson ad info entities: id defaults to 0, and adPassBack is read from the JSON key "ex".
 * Both getters are final, so subclasses cannot override them.
 */
package com.xiaomi.ad.entity.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.miui.zeus.mimo.sdk.StringUtils;

/**
 * base class for ad info entity
 */
public abstract class AdInfoEntityBase extends GsonEntityBase implements IAdInfoEntity {

    @Expose
    private long id = 0;

    @SerializedName(value = "ex")
    @Expose
    private String adPassBack;

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final String getAdPassBack() {
        return StringUtils.nullToEmpty(adPassBack);
    }
}
