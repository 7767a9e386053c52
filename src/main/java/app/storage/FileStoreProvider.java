package app.storage;

import android.content.Context;

/**
 * Builds the storage helpers handed out by ServiceLocator. Each call returns a new instance.
 */
public abstract class FileStoreProvider
{
    public static FileStore createFileStore(Context aContext)
    {
        return new FileStore(aContext);
    }

    public static ContactSaver createContactSaver(Context aContext)
    {
        return new ContactSaver(aContext);
    }
}
