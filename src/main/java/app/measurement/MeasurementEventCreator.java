/*
 * Rebuilds an event object from a parcel written as id-tagged fields. It reads headers until the
 * object's end position, keeps the fields with ids 2 to 5, skips any other field, checks the end
 * and builds the event.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.n_2;
import com.google.android.gms.measurement.internal.r_2;

import parcels.ParcelReader;

public final class MeasurementEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object's size header and returns the position where its fields end.
        int end = ParcelReader.readObjectEnd(parcel);
        String firstString = null;
        String secondString = null;
        n_2 nested = null;
        // Fields that are absent keep these defaults: null strings, null nested object and 0.
        long longValue = 0;
        // Reads fields by their id until the end of the parcelled object
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                firstString = ParcelReader.readString(parcel, header);
            } else if (fieldId == 3) {
                nested = ParcelReader.readParcelable(parcel, header, n_2.CREATOR);
            } else if (fieldId == 4) {
                secondString = ParcelReader.readString(parcel, header);
            } else if (fieldId != 5) {
                ParcelReader.skipField(parcel, header);
            } else {
                longValue = ParcelReader.readLong(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the computed end.
        ParcelReader.checkEnd(parcel, end);
        // The constructor takes the values in field-id order 2, 3, 4, 5.
        return new r_2(firstString, nested, secondString, longValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new r_2[size];
    }
}
