/*
 * Parcelable holding one string. It writes the string as field 15 inside a header that is opened
 * and then closed.
 */
package ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import ads.internal.sb;

public final class SingleStringParcel extends x1.a_2 {
    public static final Parcelable.Creator<SingleStringParcel> CREATOR = new sb();
    public final String value;

    SingleStringParcel(String value) {
        this.value = value;
    }

    public final void writeToParcel(Parcel out, int flags) {
        int dataPosition = x1.c_2.a(out);
        // A reader finds the value only under field id 15, so this number must match the
        // CREATOR's.
        x1.c_2.m(out, 15, this.value, false);
        x1.c_2.b(out, dataPosition);
    }
}
