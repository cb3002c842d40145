/*
 * Carries an ad type code plus a list of individually serialized ad strings, moving them to and
 * from org.json objects under the keys adType and adInfoList. deserialize reads the type, resolves
 * it through AdType.valueOf and fills the list; toJson writes both keys back out. Parse failures
 * are logged rather than thrown, so deserialize always returns an object, possibly with a null
 * list.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdIntent {
    public final static String TAG = "AdIntent";

    public int mAdType;
    public List<String> mAdList;//多个广告的序列化构造的list

    public static final String KEY_AD_LIST = "adInfoList";
    public static final String KEY_AD_Type = "adType";

    public static AdIntent valueOfNative(AdType adType, JSONObject jsonData) {
        return new AdIntent(adType, jsonData);
    }

    private AdIntent(AdType adType, JSONObject jsonData) {
        mAdType = adType.value();
        parseNativeJson(jsonData);
    }

    public AdIntent() {
    }

    private void parseNativeJson(JSONObject jsonData) {
        try {
            parserAdList(jsonData);
        } catch (Exception e) {
            Logger.error(TAG, "parseNativeJson", e);
        }
    }

    private void parserAdList(JSONObject jsonData) throws JSONException {
        JSONArray array = jsonData.optJSONArray(KEY_AD_LIST);
        if (array != null) {
            int length = array.length();
            // The list is created only when the array key exists, so mAdList stays null for input
            // without adInfoList.
            mAdList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String item = array.getString(i);
                if (item != null) {
                    mAdList.add(item);
                }
            }
        }
    }

    public static AdIntent deserialize(JSONObject jsonObj) {
        try {
            if (jsonObj != null) {
                // A code outside -1 to 9 makes AdType.valueOf throw. That lands in the catch below
                // and yields an empty AdIntent with type 0 and a null list.
                return AdIntent.valueOfNative(AdType.valueOf(jsonObj.optInt(KEY_AD_Type)), jsonObj);
            }
        } catch (Exception e) {
            Logger.error(TAG, "fromJson", e);
        }
        return new AdIntent();
    }


    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray mJSONArray = new JSONArray();
            if (mAdList != null) {
                int loadItemSize = mAdList.size();
                for (int i = 0; i < loadItemSize; i++) {
                    // Null and empty entries are dropped, so a list of "a" and "" writes only "a".
                    if (!TextUtils.isEmpty(mAdList.get(i))) {
                        mJSONArray.put(mAdList.get(i));
                    }
                }
            }
            jsonObj.put("adType", mAdType);
            jsonObj.put("adInfoList", mJSONArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
