// Plain stand-in for the RongCloud parcel helper, written for this project (no SDK code).
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/** Small null-safe helpers for message bodies that write themselves to a Parcel. */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static void writeToParcel(Parcel out, Parcelable value) {
        out.writeParcelable(value, 0);
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return in.readParcelable(cls.getClassLoader());
    }
}
