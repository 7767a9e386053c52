package app.storage;

import android.content.Context;

/**
 * File storage of the given context. No caller uses it yet, so it offers nothing beyond its
 * context.
 */
public class FileStore
{
    private final Context context;

    public FileStore(Context aContext)
    {
        context = aContext;
    }
}
