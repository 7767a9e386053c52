package app.files;

import android.content.Context;

/**
 * Handlers factory.
 *
 */
public abstract class HandlerFactory
{
    /**
     * Creates deployment handler.
     *
     * @param aContext context
     * @return {@link FileDeploymentApi}
     */
    public static FileDeploymentApi createFileDeploymentHandler(Context aContext)
    {
        // Each call returns a new handler; nothing is cached.
        return new FileDeploymentHandler(aContext);
    }

    public static StorageHelper createStorageHelper()
    {
        // Each call returns a new instance.
        return new FileManager();
    }
}
