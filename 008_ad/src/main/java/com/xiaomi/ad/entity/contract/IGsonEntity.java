package com.xiaomi.ad.entity.contract;

import org.json.JSONObject;

/**
 * entity which supports Gson
 */
public interface IGsonEntity extends IEntity {

    /**
     * toJson
     *
     * @return jsonObject
     */
    JSONObject toJson();
}
