/*
 * Banner data that Gson can map from JSON and that can be passed in a Parcel, holding an icon URL
 * and a target URI. The Parcel constructor must read fields in the same order writeToParcel writes
 * them (string, then Uri), or the values shift into the wrong fields.
 */
package com.market.sdk;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdsBannerInfo implements Parcelable {
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("uri")
    public Uri uri;

    @SerializedName("iconUri")
    public Uri iconUri;

    public AdsBannerInfo() {
    }

    public AdsBannerInfo(Parcel in) {
        iconUrl = in.readString();
        uri = Uri.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        Uri.writeToParcel(dest, uri);
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<AdsBannerInfo> CREATOR = new Creator<AdsBannerInfo>() {
        @Override
        public AdsBannerInfo createFromParcel(Parcel in) {
            return new AdsBannerInfo(in);
        }

        @Override
        public AdsBannerInfo[] newArray(int size) {
            return new AdsBannerInfo[size];
        }
    };
}
