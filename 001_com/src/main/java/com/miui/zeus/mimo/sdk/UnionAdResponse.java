package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer: status, message and code (BaseResponse), the ads under "adInfos" and the
 * shared settings under "extraInfo" (refreshInterval, carouselLimit, diagnosis). It is valid when
 * it holds ads.
 */
public class UnionAdResponse extends BaseResponse {
    private static final String TAG = "UnionAdResponse";

    private static final String KEY_AD_INFOS = "adInfos";
    private static final String KEY_EXTRA_INFO = "extraInfo";

    // No initialisers: parseData fills these inside the BaseResponse constructor.
    private List<BaseAdInfo> adInfos;
    private JSONObject extraInfo;

    private UnionAdResponse(String data) throws JSONException {
        super(data);
    }

    /**
     * Throws JSONException when the body is not a JSON object.
     */
    public static UnionAdResponse parse(String body) throws JSONException {
        return new UnionAdResponse(body);
    }

    /**
     * An ad that Gson cannot read is logged and left out.
     */
    @Override
    public void parseData(JSONObject data) {
        adInfos = new ArrayList<>();
        extraInfo = data.optJSONObject(KEY_EXTRA_INFO);
        JSONArray ads = data.optJSONArray(KEY_AD_INFOS);
        if (ads == null) {
            return;
        }
        for (int i = 0; i < ads.length(); i++) {
            try {
                adInfos.add(GsonHolder.getGson().fromJson(ads.getJSONObject(i).toString(), BaseAdInfo.class));
            } catch (Exception e) {
                Logger.error(TAG, "parse ad exception", e);
            }
        }
    }

    @Override
    public boolean isValid() {
        return hasAds();
    }

    public boolean hasAds() {
        return adInfos != null && !adInfos.isEmpty();
    }

    public List<BaseAdInfo> getAdInfos() {
        return adInfos;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public int getErrorCode() {
        return getCode();
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
