/*
 * File-system operations that deployment code performs relative to one root directory: existence
 * and type checks, checksums over content URIs or paths, copying from a URI, archive extraction,
 * stream opening and deletion. Methods that can fail declare DeploymentException, whose code and
 * description callers turn into a stored status. FileDeploymentHandler builds the paths it passes
 * from getRootDirectory.
 */
package app.files;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.net.URI;

public interface StorageHelper
{
    boolean isAvailable();

    String getRootDirectory();

    String getDataPath();

    boolean isExternalStorageMounted();

    long getFileSize(String aFileName) throws DeploymentException;

    boolean canRead(String aAbsolutePath);

    boolean exists(String aFilePath);

    boolean isFile(String aAbsolutePath);

    boolean isDirectory(String aAbsolutePath);

    String getBase64Checksum(Context aContext, Uri aUri, int aFlags) throws DeploymentException;

    void copyFile(Context aContext, Uri aSourceUri, String aTagetFilePath, String aTempFilePath, boolean aReplaceExisting)
            throws DeploymentException;

    InputStream openStream(URI aUri) throws DeploymentException;

    InputStream openInputStream(String aUri) throws DeploymentException;

    String calculateChecksum(Context aContext, Uri aUri) throws DeploymentException;

    String getFileChecksum(String aFilePathName) throws DeploymentException;

    void extractArchive(Context aContext, Uri aZipUri, String aDestPath) throws DeploymentException;

    boolean delete(String aDir) throws DeploymentException;
}
