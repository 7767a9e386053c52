package app.u2f.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.u2f.api.common.SignResponseData;

import parcel.ParcelReader;

/**
 * Rebuilds SignResponseData from a length-prefixed object of numbered fields, which may arrive in
 * any order.
 */
public final class SignResponseDataCreator implements Parcelable.Creator {

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.readObjectHeader(parcel);
      byte[] keyHandle = null;
      String clientData = null;
      byte[] signatureData = null;
      byte[] applicationId = null;
      while (parcel.dataPosition() < end) {
         int header = ParcelReader.readHeader(parcel);
         int fieldId = ParcelReader.getFieldId(header);
         // Ids 2 to 5 map to key handle, client data, signature and application id. Unknown ids
         // are skipped, and missing ones are passed on as null.
         if (fieldId != 2) {
            if (fieldId != 3) {
               if (fieldId != 4) {
                  if (fieldId != 5) {
                     ParcelReader.skipField(parcel, header);
                  } else {
                     applicationId = ParcelReader.readByteArray(parcel, header);
                  }
               } else {
                  signatureData = ParcelReader.readByteArray(parcel, header);
               }
            } else {
               clientData = ParcelReader.readString(parcel, header);
            }
         } else {
            keyHandle = ParcelReader.readByteArray(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new SignResponseData(keyHandle, clientData, signatureData, applicationId);
   }

	@Override
	public final Object[] newArray(int size) {
		 return new SignResponseData[size];
	}
}
