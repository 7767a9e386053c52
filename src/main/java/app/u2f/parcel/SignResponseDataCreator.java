/*
 * Rebuilds a SignResponseData from a SafeParcel-encoded parcel. Reading runs up to the end offset
 * given by the object header. Field ids 2 to 5 fill the key handle, client data string, signature
 * bytes and application id in that order, and other ids are skipped. Any field not present stays
 * null when passed to the constructor.
 */
package app.u2f.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.u2f.api.common.SignResponseData;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignResponseDataCreator implements Parcelable.Creator {

   @Override
   public final Object createFromParcel(Parcel parcel) {
      // The returned end offset bounds the field loop below.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      byte[] keyHandle = null;
      String clientData = null;
      byte[] signatureData = null;
      byte[] applicationId = null;
      while (parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         // Any id outside 2 to 5 reaches the skip branch.
         if (fieldId != 2) {
            if (fieldId != 3) {
               if (fieldId != 4) {
                  if (fieldId != 5) {
                     // Moves past an unknown field so the following fields are still read.
                     SafeParcelReader.skipUnknownField(parcel, header);
                  } else {
                     applicationId = SafeParcelReader.createByteArray(parcel, header);
                  }
               } else {
                  signatureData = SafeParcelReader.createByteArray(parcel, header);
               }
            } else {
               clientData = SafeParcelReader.createString(parcel, header);
            }
         } else {
            keyHandle = SafeParcelReader.createByteArray(parcel, header);
         }
      }

      // Checks that reading stopped exactly at the object's end offset.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new SignResponseData(keyHandle, clientData, signatureData, applicationId);
   }

	@Override
	public final Object[] newArray(int size) {
		 // Used when arrays of the type are read from a parcel.
		 return new SignResponseData[size];
	}
}
