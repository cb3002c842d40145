/*
 * Base Parcelable that stores a version int, written first by writeToParcel and read back by the
 * Parcel constructor.
 */
package com.market.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsParcelable implements Parcelable {

    public int version = 1;

    public AbsParcelable() {
    }

    public AbsParcelable(final Parcel in) {
        this.version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
    }
}
