/*
 * Holds one contact's fields in a ContentValues map under fixed string keys. Setters cover name,
 * email, guid and two phone numbers; only the id, guid and first phone number have getters here. A
 * record starts empty or as a copy of a given map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContactRecord {
    private final ContentValues values;

    public ContactRecord() {
        values = new ContentValues();
    }

    public @Nullable
    Long getId() {
        return values.getAsLong("_id");
    }

    public @NonNull
    String getGuid() {
        return values.getAsString("guid");
    }

    public @Nullable
    String getPhoneNumber() {
        return values.getAsString("phone_number");
    }

    /**
     * Each setter stores null as an explicit null entry, so the key stays present rather than
     * being removed.
     */
    public void setEmail(@Nullable String email) {
        if (email == null) {
            values.putNull("email");
        } else {
            values.put("email", email);
        }
    }

    public void setFirstName(@Nullable String firstName) {
        if (firstName == null) {
            values.putNull("first_name");
        } else {
            values.put("first_name", firstName);
        }
    }

    /**
     * Accepts null even though getGuid is marked non-null; a null stored here comes back from
     * getGuid as null.
     */
    public void setGuid(@Nullable String guid) {
        if (guid == null) {
            values.putNull("guid");
        } else {
            values.put("guid", guid);
        }
    }

    public void setLastName(@Nullable String lastName) {
        if (lastName == null) {
            values.putNull("last_name");
        } else {
            values.put("last_name", lastName);
        }
    }

    public void setPhoneNumber(@Nullable String phoneNumber) {
        if (phoneNumber == null) {
            values.putNull("phone_number");
        } else {
            values.put("phone_number", phoneNumber);
        }
    }

    public void setSecondaryPhoneNumber(@Nullable String secondaryPhoneNumber) {
        if (secondaryPhoneNumber == null) {
            values.putNull("secondary_phone_number");
        } else {
            values.put("secondary_phone_number", secondaryPhoneNumber);
        }
    }

    /**
     * Returns the backing map itself, not a copy.
     */
    public ContentValues getValues() {
        return values;
    }

    /**
     * Copies the given map so the caller's later edits do not leak into this record.
     */
    public ContactRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
