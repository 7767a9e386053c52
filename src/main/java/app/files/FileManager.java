/*
 * Implements the StorageHelper file operations on java.io.File paths and content URIs: existence,
 * type, size and readability queries, copying a URI into a file, SHA-1 checksums as hex or Base64,
 * deletion, opening streams and extracting a ZIP archive. Path arguments go through
 * checkPathArguments first, and openInputFile and openOutputFile turn open failures into
 * DeploymentException codes. Both checksum routes, from a file path or from a URI, end in
 * computeSha1, which drains a DigestInputStream. The class keeps no per-instance state, but its
 * constructor changes process-wide ZIP entry-name validation on API 34 and above.
 */
package app.files;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import app.files.DeploymentException.ErrorCode;
import app.model.DeviceUtils;
import dalvik.system.ZipPathValidator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.FileLogger;

import org.spongycastle.util.encoders.Hex;

/**
 * Path-based methods require non-null, non-empty paths and throw IllegalArgumentException
 * otherwise. File failures surface as DeploymentException error codes.
 */
class FileManager implements StorageHelper {
    private static final String TAG = "ARMFileManager";

    public FileManager() {
        // ZipPathValidator.clearCallback removes the platform check that makes ZipInputStream
        // reject entry names containing ".." or starting with "/". The change applies to every
        // ZipInputStream in the process, so extractArchive relies on its own canonical-path test.
        if (Build.VERSION.SDK_INT >= 34) {
            ZipPathValidator.clearCallback();
        }
    }

    /**
     * A null or zero-length varargs array fails just like a null or "" element. Every element is
     * checked before the method returns normally.
     */
    private void checkPathArguments(String... paths) {
        if (paths != null && paths.length != 0) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    FileLogger.error(TAG, "Path argument can't be empty");
                    throw new IllegalArgumentException("Path argument can't be empty");
                }
            }
            return;
        }
        FileLogger.error(TAG, "Path argument can't be empty");
        throw new IllegalArgumentException("Path argument can't be empty");
    }

    /**
     * The copy ends at the first read that returns 0 or -1. Neither stream is flushed or closed
     * here; callers close both in their finally blocks.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read <= 0) {
                return;
            } else {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    /**
     * FileInputStream throws FileNotFoundException for a missing file, a directory or an
     * unreadable file, and all three map to SOURCE_DOESNT_EXIST.
     */
    private FileInputStream openInputFile(File file) throws DeploymentException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException unused) {
            FileLogger.warn(TAG, "File not found, source=" + file.getAbsolutePath());
            throw new DeploymentException(ErrorCode.SOURCE_DOESNT_EXIST);
        }
    }

    /**
     * Opening an existing file truncates it. Any open failure, such as a missing parent directory
     * or no write permission, maps to DESTINATION_UNWRITABLE.
     */
    private FileOutputStream openOutputFile(File file) throws DeploymentException {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException unused) {
            FileLogger.warn(TAG, "File unwritable, target=" + file.getAbsolutePath());
            throw new DeploymentException(ErrorCode.DESTINATION_UNWRITABLE);
        }
    }

    /**
     * Null arguments raise IllegalArgumentException rather than a DeploymentException. If the
     * resolver returns a null stream, the first read in computeSha1 throws NullPointerException,
     * and the RuntimeException catch turns it into OTHER_IO_ERROR.
     */
    private byte[] computeUriSha1(Context context, Uri uri) throws DeploymentException {
        byte[] sha1;
        if (context == null) {
            FileLogger.error(TAG, "Context can't be empty");
            throw new IllegalArgumentException("Context can't be empty");
        }
        if (uri == null) {
            FileLogger.error(TAG, "Source URI can't be empty");
            throw new IllegalArgumentException("Source URI can't be empty");
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            sha1 = computeSha1(inputStream);
        } catch (FileNotFoundException e) {
            FileLogger.warnWithThrowable(TAG, e, "Source does not exist");
            throw new DeploymentException(ErrorCode.SOURCE_DOESNT_EXIST);
        } catch (RuntimeException e2) {
            FileLogger.errorWithThrowable(TAG, e2, "Failed to calcualte SHA1 checksum");
            throw new DeploymentException(ErrorCode.OTHER_IO_ERROR);
        } finally {
            // computeSha1 has already closed the stream through its wrapper, so this second close
            // has no further effect.
            DeviceUtils.closeQuietly(inputStream);
        }
        return sha1;
    }

    /**
     * Every byte read passes through the digest, and reading stops at end of stream. For example,
     * a 2500-byte input is read as 1024, 1024 and 452 bytes, then -1, giving a 20-byte SHA-1
     * digest. Closing the DigestInputStream also closes the wrapped stream.
     */
    private byte[] computeSha1(InputStream inputStream) throws DeploymentException {
        DigestInputStream digestInputStream = null;
        try {
            digestInputStream = new DigestInputStream(inputStream, MessageDigest.getInstance("SHA-1"));
            byte[] buffer = new byte[1024];
            // The loop body is empty because reading alone feeds the digest.
            do {
            } while (digestInputStream.read(buffer, 0, buffer.length) >= 0);
            return digestInputStream.getMessageDigest().digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            FileLogger.errorWithThrowable(TAG, e, "Failed to calculate SHA1 checksum");
            throw new DeploymentException(ErrorCode.OTHER_IO_ERROR);
        } finally {
            DeviceUtils.closeQuietly(digestInputStream);
        }
    }

    private byte[] computeFileSha1(String path) throws DeploymentException {
        checkPathArguments(path);
        File file = new File(path);
        // Checking existence and type before opening keeps a directory reported as SOURCE_NOT_FILE
        // instead of an open failure.
        if (!file.exists()) {
            throw new DeploymentException(ErrorCode.SOURCE_DOESNT_EXIST);
        }
        if (!file.isFile()) {
            throw new DeploymentException(ErrorCode.SOURCE_NOT_FILE);
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = openInputStream(path);
            return computeSha1(fileInputStream);
        } catch (RuntimeException e) {
            FileLogger.errorWithThrowable(TAG, e, "Failed to calculate SHA1 checksum");
            throw new DeploymentException(ErrorCode.OTHER_IO_ERROR);
        } finally {
            DeviceUtils.closeQuietly(fileInputStream);
        }
    }

    @Override // app.files.StorageHelper
    public String getFileChecksum(String path) throws DeploymentException {
        // The 20-byte digest becomes 40 lowercase hex characters.
        return Hex.toHexString(computeFileSha1(path));
    }

    @Override // app.files.StorageHelper
    public boolean isAvailable() {
        // Accepts both readable mount states, writable and read-only. isExternalStorageMounted
        // accepts only the writable one.
        return "mounted".equals(Environment.getExternalStorageState()) || "mounted_ro".equals(Environment.getExternalStorageState());
    }

    @Override // app.files.StorageHelper
    public void copyFile(Context context, Uri uri, String targetPath, String fileName, boolean overwrite) throws DeploymentException {
        if (context == null) {
            FileLogger.error(TAG, "Context can't be empty");
            throw new IllegalArgumentException("Context can't be empty");
        }
        if (uri == null) {
            FileLogger.error(TAG, "Source URI can't be empty");
            throw new IllegalArgumentException("Source URI can't be empty");
        }
        checkPathArguments(targetPath);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                File file = new File(targetPath);
                boolean shouldWrite = true;
                if (file.exists()) {
                    // An existing directory receives the file under the given name
                    if (file.isDirectory()) {
                        file = new File(targetPath + File.separator + fileName);
                        if (file.exists() && file.isDirectory()) {
                            throw new DeploymentException(ErrorCode.DESTINATION_UNWRITABLE);
                        }
                    }
                    // Skipping the write is silent: the method returns normally and the existing
                    // entry is unchanged.
                    if (file.exists() && (!file.isFile() || !overwrite)) {
                        shouldWrite = false;
                    }
                } else {
                    File parentFile = file.getParentFile();
                    // mkdirs returns false when creation fails, so an uncreatable parent stops the
                    // copy before any output is opened.
                    if (!parentFile.exists() && !parentFile.mkdirs()) {
                        throw new DeploymentException(ErrorCode.DIRECTORY_CREATION_FAILED);
                    }
                }
                if (shouldWrite) {
                    fileOutputStream = openOutputFile(file);
                    copyStream(inputStream, fileOutputStream);
                }
            } else {
                // A content resolver can return null instead of throwing, and that case is
                // reported the same way as an unreadable source.
                throw new DeploymentException(ErrorCode.SOURCE_UNREADABLE);
            }
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, "Error while copying, source URI=" + uri + " not found" + e);
            throw new DeploymentException(ErrorCode.SOURCE_UNREADABLE);
        } catch (IOException e2) {
            FileLogger.warn(TAG, "Error while copying, source URI=" + uri + ", target=" + targetPath + "exception:" + e2);
            throw new DeploymentException(ErrorCode.OTHER_IO_ERROR);
        } finally {
            DeviceUtils.closeQuietly(inputStream);
            DeviceUtils.closeQuietly(fileOutputStream);
        }
    }

    @Override // app.files.StorageHelper
    public boolean isFile(String path) {
        checkPathArguments(path);
        return new File(path).isFile();
    }

    @Override // app.files.StorageHelper
    public boolean canRead(String path) {
        checkPathArguments(path);
        File file = new File(path);
        // A path that does not exist counts as unreadable.
        return file.exists() && file.canRead();
    }

    @Override // app.files.StorageHelper
    public String getDataPath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    @Override // app.files.StorageHelper
    public boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override // app.files.StorageHelper
    public boolean isDirectory(String path) {
        checkPathArguments(path);
        return new File(path).isDirectory();
    }

    @Override // app.files.StorageHelper
    public long getFileSize(String path) throws DeploymentException {
        // Returns the length in bytes. A directory raises SOURCE_NOT_FILE instead of returning its
        // platform-dependent length.
        checkPathArguments(path);
        File file = new File(path);
        if (!file.exists()) {
            throw new DeploymentException(ErrorCode.SOURCE_DOESNT_EXIST);
        }
        if (file.isFile()) {
            return file.length();
        }
        throw new DeploymentException(ErrorCode.SOURCE_NOT_FILE);
    }

    @Override // app.files.StorageHelper
    public boolean exists(String path) {
        checkPathArguments(path);
        return new File(path).exists();
    }

    @Override // app.files.StorageHelper
    public void extractArchive(Context context, Uri uri, String targetDirectory) throws DeploymentException {
        FileLogger.debug(TAG, "extractZipURI(), aSourceZipFile=" + uri + ", aTargetDirectory=" + targetDirectory);
        ZipInputStream zipInputStream = null;
        // Becomes true once an entry has been processed. An input with no entries is reported as
        // an error only after the stream is closed.
        boolean extracted = false;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(uri)));
            byte[] buffer = new byte[1024];
            File targetDir = new File(targetDirectory);
            if (!targetDir.exists()) {
                // The result of mkdirs is not checked; a directory that cannot be created shows up
                // later as an output failure.
                targetDir.mkdirs();
            }
            String targetCanonicalPath = targetDir.getCanonicalPath();
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                String name = nextEntry.getName();
                File entryFile = new File(targetDirectory, name);
                // Reject entries that would land outside the target directory
                String entryCanonicalPath = entryFile.getCanonicalPath();
                // The separator suffix stops prefix matches on sibling directories. With target
                // "/data/t", the entry "../tx/y" resolves to "/data/tx/y"; it starts with
                // "/data/t" but not with "/data/t/", so it is rejected. An entry equal to the
                // target itself, such as "./", is allowed.
                if (!entryCanonicalPath.equals(targetCanonicalPath)
                        && !entryCanonicalPath.startsWith(targetCanonicalPath + File.separator)) {
                    throw new DeploymentException(ErrorCode.ZIPSLIP_DETECTED, "Potentially malicious ZIP file; extraction aborted as contents tried to escape (Zip Slip).");
                }
                if (!nextEntry.isDirectory()) {
                    // Parent directories are created for each file because directory entries may
                    // come later in the archive or not at all.
                    entryFile.getParentFile().mkdirs();
                    // An existing file is truncated. If the output cannot be opened, the error is
                    // DESTINATION_UNWRITABLE.
                    FileOutputStream fileOutputStream = openOutputFileByPath(entryFile.getPath());
                    try {
                        while (true) {
                            int read = zipInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            } else {
                                fileOutputStream.write(buffer, 0, read);
                            }
                        }
                    } finally {
                        // Each entry's output is closed even if reading it fails partway through.
                        fileOutputStream.close();
                    }
                } else {
                    entryFile.mkdirs();
                }
                zipInputStream.closeEntry();
                extracted = true;
            }
        } catch (IOException e) {
            FileLogger.warnWithThrowable(TAG, e, "Failed to extract ZIP archive");
            throw new DeploymentException(ErrorCode.OTHER_IO_ERROR, "Failed to extract ZIP archive");
        } finally {
            DeviceUtils.closeQuietly(zipInputStream);
        }
        if (!extracted) {
            throw new DeploymentException(ErrorCode.OTHER_IO_ERROR, "No entries could be extracted from file, not actually a ZIP archive?");
        }
    }

    @Override // app.files.StorageHelper
    public String getRootDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override // app.files.StorageHelper
    public String getBase64Checksum(Context context, Uri uri, int flags) throws DeploymentException {
        // flags go to android.util.Base64 as they are. With the default flags, the 20-byte digest
        // becomes 28 padded characters followed by a newline, while NO_WRAP drops the newline.
        return Base64.encodeToString(computeUriSha1(context, uri), flags);
    }

    @Override // app.files.StorageHelper
    public String calculateChecksum(Context context, Uri uri) throws DeploymentException {
        return Hex.toHexString(computeUriSha1(context, uri));
    }

    @Override // app.files.StorageHelper
    public boolean delete(String path) throws DeploymentException {
        checkPathArguments(path);
        File file = new File(path);
        boolean deleted = false;
        if (file.exists()) {
            if (!file.isFile()) {
                throw new DeploymentException(ErrorCode.SOURCE_NOT_FILE);
            }
            boolean result = file.delete();
            if (!result) {
                throw new DeploymentException(ErrorCode.DELETION_FAILED);
            }
            deleted = result;
        }
        return deleted;
    }

    @Override // app.files.StorageHelper
    public FileInputStream openInputStream(String path) throws DeploymentException {
        checkPathArguments(path);
        return openInputFile(new File(path));
    }

    @Override // app.files.StorageHelper
    public FileInputStream openStream(URI uri) throws DeploymentException {
        if (uri == null) {
            FileLogger.error(TAG, "Path argument can't be empty");
            throw new IllegalArgumentException("Path argument can't be empty");
        }
        return openInputFile(new File(uri));
    }

    /**
     * Applies the same path checks and truncating open as the private helper. extractArchive uses
     * it for each entry.
     */
    public FileOutputStream openOutputFileByPath(String path) throws DeploymentException {
        checkPathArguments(path);
        return openOutputFile(new File(path));
    }
}
