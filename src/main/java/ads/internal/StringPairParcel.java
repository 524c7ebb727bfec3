/*
 * Parcelable pair of strings, written as fields 1 and 2 inside one header block.
 */
package ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import ads.internal.p7;

public final class StringPairParcel extends x1.a_2 {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new p7();

    public final String value1;

    public final String value2;

    public StringPairParcel(String value1, String value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public final void writeToParcel(Parcel out, int flags) {
        // The position from x1.c_2.a is handed back to x1.c_2.b after both fields are written, so
        // both fields fall inside one block.
        int headerPosition = x1.c_2.a(out);
        x1.c_2.m(out, 1, this.value1, false);
        x1.c_2.m(out, 2, this.value2, false);
        x1.c_2.b(out, headerPosition);
    }
}
