/*
 * Serializes an ad request's upId and adCount as JSON through toString.
 */
package com.xiaomi.ad.common.request;

import org.json.JSONObject;

public class UpdateRequest {

    public String upId;
    public int adCount = 1;

    private JSONObject rawJson;

    @Override
    public String toString() {
        // When rawJson is set it is returned as is. Otherwise JSONObject.put drops the key for a
        // null upId, so the output may hold only adCount.
        if (rawJson != null) {
            return rawJson.toString();
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("upId", upId);
                json.put("adCount", adCount);
                return json.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
