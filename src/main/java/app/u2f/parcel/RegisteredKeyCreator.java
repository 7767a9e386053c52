/*
 * Rebuilds a RegisteredKey from a SafeParcel-encoded parcel. The object header gives the end
 * offset, and each field header is read and dispatched by field id: 2 is the key handle, 3 the
 * version string and 4 the app id. Unknown ids are skipped, and fields that are absent stay null.
 */
package app.u2f.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.u2f.api.common.KeyHandle;
import com.google.android.gms.fido.u2f.api.common.RegisteredKey;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RegisteredKeyCreator implements Parcelable.Creator {

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Returns the offset where this object's data ends, which bounds the loop below.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      KeyHandle keyHandle = null;
      String version = null;
      String appId = null;
      while (parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         // Any id other than 2, 3 or 4 falls through to the skip.
         if (fieldId != 2) {
            if (fieldId != 3) {
               if (fieldId != 4) {
                  // Skipping moves past the field's data, so parcels carrying extra fields still
                  // parse.
                  SafeParcelReader.skipUnknownField(parcel, header);
               } else {
                  appId = SafeParcelReader.createString(parcel, header);
               }
            } else {
               version = SafeParcelReader.createString(parcel, header);
            }
         } else {
            keyHandle = (KeyHandle) SafeParcelReader.createParcelable(parcel, header, KeyHandle.CREATOR);
         }
      }

      // Checks that reading stopped exactly at the end offset.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new RegisteredKey(keyHandle, version, appId);
   }

	@Override
	public final Object[] newArray(int size) {
		 // Used when arrays of the type are read from a parcel.
		 return new RegisteredKey[size];
	}
}
