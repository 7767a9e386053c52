/*
 * Builds the LogSender callers use: an uploader backed by a storage helper from HandlerFactory.
 */
package logging;

import android.content.Context;

import app.files.HandlerFactory;

public abstract class SenderFactory {

    public static LogSender createSender(Context context) {
        return new LogUploader(context, HandlerFactory.createStorageHelper());
    }

}
