package app.storage;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

import app.contact.ContactData;
import logging.FileLogger;

/**
 * Saves the contacts of a contacts policy on the device and deletes them again. A contact the
 * policy deploys is one raw contact whose source id is its phone number, the key the policy
 * matches contacts by.
 */
public class ContactSaver
{
    private static final String TAG = "ContactSaver";

    private final ContentResolver contentResolver;

    public ContactSaver(Context aContext)
    {
        contentResolver = aContext.getContentResolver();
    }

    private static Uri asSyncAdapter(Uri aUri, boolean aSyncAdapter)
    {
        return aSyncAdapter ? aUri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build() : aUri;
    }

    private Long findRawContact(String aPhoneNumber)
    {
        Long result = null;
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.SOURCE_ID + " = ? AND " + ContactsContract.RawContacts.DELETED + " = 0",
                new String[] { aPhoneNumber }, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                result = cursor.getLong(0);
            cursor.close();
        }
        return result;
    }

    private static void addData(ArrayList<ContentProviderOperation> aOperations, Uri aDataUri, Long aRawContactId, String aMimeType, String aColumn, String aValue, String aTypeColumn, int aType)
    {
        if (TextUtils.isEmpty(aValue))
            return;
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(aDataUri);
        if (aRawContactId == null)
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        else
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aRawContactId);
        builder.withValue(ContactsContract.Data.MIMETYPE, aMimeType).withValue(aColumn, aValue);
        if (aTypeColumn != null)
            builder.withValue(aTypeColumn, aType);
        aOperations.add(builder.build());
    }

    /**
     * Adds the contact, or replaces the name, numbers and email of the contact saved earlier under
     * the same phone number.
     *
     * @param aContact contact to save
     * @param aSyncAdapter {@code true} when called on behalf of the contacts sync adapter
     * @return {@code true} if the contact was saved
     */
    public boolean saveContact(ContactData aContact, boolean aSyncAdapter)
    {
        if (aContact == null || TextUtils.isEmpty(aContact.getPhoneNumber()))
            return false;
        Uri dataUri = asSyncAdapter(ContactsContract.Data.CONTENT_URI, aSyncAdapter);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Long rawContactId = findRawContact(aContact.getPhoneNumber());
        if (rawContactId == null) {
            operations.add(ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, aSyncAdapter))
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withValue(ContactsContract.RawContacts.SOURCE_ID, aContact.getPhoneNumber())
                    .build());
        } else {
            operations.add(ContentProviderOperation.newDelete(dataUri)
                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[] { String.valueOf(rawContactId) })
                    .build());
        }
        if (!TextUtils.isEmpty(aContact.getFirstName()) || !TextUtils.isEmpty(aContact.getLastName())) {
            ContentProviderOperation.Builder name = ContentProviderOperation.newInsert(dataUri);
            if (rawContactId == null)
                name.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
            else
                name.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            operations.add(name.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, aContact.getFirstName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, aContact.getLastName())
                    .build());
        }
        addData(operations, dataUri, rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER, aContact.getPhoneNumber(),
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        addData(operations, dataUri, rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER, aContact.getSecondaryPhoneNumber(),
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
        addData(operations, dataUri, rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.ADDRESS, aContact.getEmail(),
                ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Failed to save contact " + aContact.getPhoneNumber());
            return false;
        }
    }

    /**
     * Deletes the contact saved under the phone number.
     *
     * @return {@code true} if a contact was deleted
     */
    public boolean deleteContact(String aPhoneNumber)
    {
        if (TextUtils.isEmpty(aPhoneNumber))
            return false;
        try {
            return contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.SOURCE_ID + " = ?", new String[] { aPhoneNumber }) > 0;
        } catch (Exception ex) {
            FileLogger.warnWithThrowable(TAG, ex, "Failed to delete contact " + aPhoneNumber);
            return false;
        }
    }
}
