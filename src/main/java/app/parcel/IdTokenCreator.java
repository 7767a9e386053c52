/*
 * Rebuilds an IdToken from a field-tagged parcel. validateHeader gives the end position of the
 * object, and the loop reads field headers until it reaches that position. Fields 1 and 2 are kept
 * as strings, and any other field id is skipped. ensureAtEnd then checks that reading stopped
 * exactly at the end.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;

import parcelutil.ParcelReader;

public final class IdTokenCreator implements Parcelable.Creator {
    public IdTokenCreator() {
    }

    @Override  // android.os.Parcelable$Creator
    public Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        String firstField = null;
        String secondField = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // A field that appears twice keeps its last value, and a field that never appears
            // stays null.
            if (fieldId == 1) {
                firstField = ParcelReader.readString(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipField(parcel, header);
            } else {
                secondField = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new IdToken(firstField, secondField);
    }

    @Override  // android.os.Parcelable$Creator
    public Object[] newArray(int i) {
        return new IdToken[i];
    }
}
