package diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import f3.a_2;

/**
 * Rebuilds a FavaDiagnosticsEntity from a parcel by reading one header per field until the parcel
 * position reaches the value returned by a_2.K.
 */
public final class DiagnosticsEntityCreator implements Parcelable.Creator<FavaDiagnosticsEntity> {
    @Override
    public final FavaDiagnosticsEntity createFromParcel(Parcel parcel) {
        int end = a_2.K(parcel);
        String str = null;
        int type = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = a_2.B(parcel);
            int fieldId = a_2.v(header);
            // Field id 1 is versionCode, 2 is str and 3 is type; any other id goes to a_2.J.
            // Fields absent from the parcel keep null or 0.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        a_2.J(parcel, header);
                    } else {
                        type = a_2.D(parcel, header);
                    }
                } else {
                    str = a_2.p(parcel, header);
                }
            } else {
                versionCode = a_2.D(parcel, header);
            }
        }
        a_2.u(parcel, end);
        return new FavaDiagnosticsEntity(versionCode, str, type);
    }

    @Override
    public final FavaDiagnosticsEntity[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
