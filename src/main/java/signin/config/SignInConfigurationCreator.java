/*
 * Rebuilds a SignInConfiguration from a parcel in SafeParcel field format. It reads fields up to
 * the end position taken from the object header, keeps field 2 as a string and field 5 as
 * GoogleSignInOptions, and skips any other id.
 */
package signin.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        GoogleSignInOptions googleSignInOptions = null;
        // Fields may arrive in any order. A missing field leaves its value null, and a repeated id
        // keeps the last value read.
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                case 5: {
                    googleSignInOptions = (GoogleSignInOptions)SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    continue;
                }
                case 2: {
                    s = SafeParcelReader.createString(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new SignInConfiguration(s, googleSignInOptions);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        // Returns an array of n null slots typed as SignInConfiguration, as Parcelable.Creator
        // requires.
        return new SignInConfiguration[n];
    }
}
