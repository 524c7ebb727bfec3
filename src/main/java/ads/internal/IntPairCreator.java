/*
 * Builds an ob from a field-tagged parcel. It reads headers up to the end position from x1.b_2.t,
 * keeps fields 1 and 2 and skips any other field.
 */
package ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import ads.internal.ob;

public final class IntPairCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        int end = x1.b_2.t(in);
        int second = 0;
        int first = 0;
        // A field that is absent leaves its value at 0; if a field repeats, the last value read
        // wins.
        while (in.dataPosition() < end) {
            int header = x1.b_2.m(in);
            int fieldId = x1.b_2.h(header);
            if (fieldId == 1) {
                first = x1.b_2.o(in, header);
            } else if (fieldId != 2) {
                x1.b_2.s(in, header);
            } else {
                second = x1.b_2.o(in, header);
            }
        }
        // Called only after the loop has reached end, with the same end value.
        x1.b_2.g(in, end);
        return new ob(first, second);
    }

    public final Object[] newArray(int size) {
        return new ob[size];
    }
}
