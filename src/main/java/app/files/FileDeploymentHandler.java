/*
 * Tracks file deployments as database rows and moves each one from download, through placement
 * under the storage root, to a final status. installFile and addFileToWaiting create rows that are
 * in progress with a download manager ID, already failed, or waiting for permission.
 * processDeploymentsWaitingForPermission later starts downloads for waiting rows, and
 * processIncompleteDeployments polls the download manager and hands finished downloads to
 * installDownloadedFile, which checks the checksum and copies or extracts the file. uninstallFile
 * and removeDeployedFiles delete files, each path first checked to stay inside the root. Later
 * failures and completions go through updateDeploymentStatus, which finds rows by deployment ID,
 * so a row must be saved before its status can change.
 */
package app.files;

import app.data.FileDownload;
import app.database.DatabaseFactory;
import app.database.FileDeploymentStore;
import app.model.DeploymentType;
import app.model.ResultCode;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import logging.FileLogger;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class handles deployment and removal of files downloaded by the download manager.
 */

public class FileDeploymentHandler implements FileDeploymentApi
{
    private final static String TAG = "FileDeploymentHandler";

    /**
     * Used for the download manager service, the deployment database and the localized error
     * strings; the constructor requires it to be non-null so later calls can dereference it
     * without checks.
     */
    private final Context context;

    /**
     * Rejects a null context up front with IllegalArgumentException rather than failing later
     * inside a database or system-service call.
     */
    public FileDeploymentHandler(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Parameters can't be NULL");
        }
        this.context = context;
    }

    /**
     * Returns downloaded file URI.
     * <p>
     * Updates deployment status if needed.
     *
     * @param downloadId   a download id.
     * @param deploymentId deployment ID in database.
     * @param fileName     file name, for logging purpose only.
     * @return Uri of downloaded file, {@code null} if there are error(s) during downloading.
     */
    private Uri getDownloadedUri(long downloadId, long deploymentId, String fileName)
    {
        // Stays null unless the download finished successfully, so callers treat null as nothing
        // to install.
        Uri uri = null;

        DownloadManager dlm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = dlm.query(query);

        // An unknown download ID yields an empty cursor; the method then returns null without
        // touching the deployment row, leaving its status as it was.
        if (c.moveToFirst())
        {
            int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            int columnSize = c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            // The total size is read only for the debug log below and has no effect on the result.
            int size = c.getInt(columnSize);

            if (status == DownloadManager.STATUS_SUCCESSFUL)
            {
                int uriIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                String downloadsUri = c.getString(uriIndex);
                uri = Uri.parse(downloadsUri);
                FileLogger.debug(TAG, "getDownloadedUri(), uri=" + uri + ", size=" + size);
            }
            else
            {
                int columnReason = c.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
                int errorReason = c.getInt(columnReason);
                FileLogger.warn(TAG, "Download not successful, aFileName=" + fileName + ", status=" + status + ", reason=" + errorReason);
                // Any non-successful status, including still pending or paused, marks the
                // deployment FAILED here with error code 4 and a message carrying the raw status
                // and reason numbers.
                updateDeploymentStatus(ResultCode.FAILED, DeploymentType.DEPLOYMENT, deploymentId, fileName, 4, context.getString(R.string.file_deployment_error_download_error, status, errorReason));
            }
        }
        // The cursor is closed on every path, including when no row matched.
        if (!c.isClosed())
        {
            c.close();
        }
        return uri;
    }

    /**
     * Returns true when path, once canonicalized (resolving '..', '.' and symbolic links), lies
     * inside rootDirectory or is the root itself. With root /sdcard, /sdcard/docs/a.txt gives
     * true, while /sdcard/../etc/x canonicalizes to /etc/x and gives false.
     */
    private static boolean isInsideRootDirectory(String rootDirectory, String path)
    {
        try
        {
            String basePath = new File(rootDirectory + "/").getCanonicalPath();
            // The trailing separator makes the prefix test match whole path segments; without it
            // /sdcardX/a would start with /sdcard and be accepted.
            if (!basePath.endsWith(File.separator))
            {
                basePath += File.separator;
            }
            String targetPath = new File(path).getCanonicalPath();
            // The second clause accepts the root directory itself, whose canonical form lacks the
            // separator added to basePath.
            return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
        }
        catch (IOException e)
        {
            // A path that cannot be canonicalized counts as outside the root, so callers refuse
            // the operation.
            return false;
        }
    }

    /**
     * Turns a stored folder path into the '/.../' form appended to the root directory: null or
     * empty becomes '/', 'docs' becomes '/docs/', and '/docs/' is returned unchanged.
     */
    private String normalizeFolderPath(String filePath)
    {
        if (filePath == null)
            filePath = "/";
        // path does not contain the absolute root
        if (!filePath.startsWith("/"))
        {
            filePath = "/" + filePath;
        }
        if (!filePath.endsWith("/"))
        {
            filePath += "/";
        }
        return filePath;
    }

    /**
     * Checks whether downloads of incomplete deployments have finished.
     *
     * @return true if some file status has changed, false otherwise.
     */
    @Override
    public boolean processIncompleteDeployments()
    {
        FileLogger.debug(TAG, "processIncompleteDeployments()");

        boolean fileStatusChanged = false;

        // This connection stays open across the loop while installDownloadedFile and
        // updateDeploymentStatus open and close their own connections from the same factory.
        FileDeploymentStore deploymentDb = DatabaseFactory.createFileDeploymentDatabase(context);
        DownloadManager dlm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // load package install in progress
        List<FileDownload> packagesInDownloading = deploymentDb.loadIncompleteDeployments();
        for (FileDownload pdbLocal : packagesInDownloading)
        {
            FileLogger.debug(TAG, "processIncompleteDeployments(), checking incomplete deployment of file " + pdbLocal.getFileName());

            DownloadManager.Query query = new DownloadManager.Query();
            // Each row is looked up by the download manager ID stored when its download was
            // queued.
            query.setFilterById(pdbLocal.getDownloadId());

            // check status of downloaded file
            Cursor c = dlm.query(query);
            // A download the manager no longer knows about returns no row and is skipped, so that
            // deployment stays incomplete.
            if (c.moveToFirst())
            {
                int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);

                // Only the two terminal states are handed on; pending, running and paused
                // downloads are left for a later call to poll again.
                if ((status == DownloadManager.STATUS_SUCCESSFUL)
                        || (status == DownloadManager.STATUS_FAILED))
                {
                    FileLogger.debug(TAG,
                            "processIncompleteDeployments(), downloading of file " + pdbLocal.getFileName() + " has finished"
                                    + ", installing it");
                    // The install puts the file in place, or stores the download failure, and
                    // updates the status itself.
                    installDownloadedFile(pdbLocal.getDownloadId());
                    fileStatusChanged = true;
                }
            }
            c.close();
        }
        deploymentDb.close();

        // One wake-up call per pass however many files changed; updateDeploymentStatus may already
        // have made its own call for each terminal status.
        if (fileStatusChanged)
        {
            DeviceUtils.wakeUpForQuery();
        }

        FileLogger.debug(TAG, "processIncompleteDeployments(), statusChanged=" + fileStatusChanged);
        return fileStatusChanged;
    }

    /**
     * Starts downloading of a file to deploy and stores the deployment.
     *
     * @param aFileName                      the file name.
     * @param aPathName                      a path name.
     * @param aDeploymentId                  deployment ID.
     * @param aFileUrl                       Address of the file.
     * @param aChecksum                      File checksum.
     * @param aExtract                       If {@code true} then received file is archive and should be extracted on device.
     * @param aFileGuid                      File GUID.
     * @param aFileSize                      File size.
     */
    @Override
    public void installFile(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aChecksum, String aFileGuid, long aFileSize, boolean aExtract)
    {
        FileLogger.debug(TAG, "installFile(), aFileName=" + aFileName + ", aPathName=" + aPathName + ", aDeploymentId=" + aDeploymentId + ", aFileUrl=" + aFileUrl + ", aFileSize=" + aFileSize + ", aExtract=" + aExtract);

        // Stays -1 when enqueueing throws, so the row below is then stored as FAILED just as when
        // the download manager returns -1.
        long downloadId = -1;
        String errorDescription = "";
        try
        {
            // Parsing and enqueueing sit inside the try, so an exception from either is caught and
            // recorded instead of reaching the caller.
            downloadId = DeviceUtils.enqueueDownload(context, Uri.parse(aFileUrl), false, true);
            if (downloadId == -1)
            {
                FileLogger.warn(TAG, "Unable to install file, downloadWithDownloadManager returned " + downloadId);
                errorDescription = "Download operation failed";
            }
        }
        catch (Exception e)
        {
            FileLogger.warnWithThrowable(TAG, e, "Unable to install file");
            // The exception message, which may be null, becomes the stored error description.
            errorDescription = e.getMessage();
        }

        // The deployment row is written in every case, so the outcome is recorded whether or not
        // the download started.
        FileDeploymentStore deploymentDatabase = DatabaseFactory.createFileDeploymentDatabase(context);
        FileDownload packageLocal = new FileDownload();
        packageLocal.setFileName(aFileName);
        packageLocal.setFilePath(aPathName);
        packageLocal.setFileUrl(aFileUrl);
        packageLocal.setFileSize(aFileSize);
        packageLocal.setChecksum(aChecksum);
        packageLocal.setExtractArchive(aExtract);
        packageLocal.setCurrentStatusReported(false);
        packageLocal.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        packageLocal.setDeploymentId(aDeploymentId);
        packageLocal.setDownloadId(downloadId);
        packageLocal.setDeploymentType(DeploymentType.DEPLOYMENT);
        // A started download is saved IN_PROGRESS with its download ID so the row can later be
        // matched by that ID; a failed enqueue is saved FAILED at once.
        packageLocal.setStatus((downloadId != -1) ? ResultCode.IN_PROGRESS : ResultCode.FAILED);
        packageLocal.setFileGuid(aFileGuid);

        if (downloadId == -1)
        {
            packageLocal.setErrorDescription(errorDescription);
            // Error code 4 is the same value getDownloadedUri and
            // processDeploymentsWaitingForPermission use for download failures.
            packageLocal.setErrorCode(4);
        }
        deploymentDatabase.saveDeployment(packageLocal);
        deploymentDatabase.close();
    }

    /**
     * Installs the file behind a finished download: finds the row by download ID, checks the
     * destination and checksum, then copies the file or extracts the archive under the storage
     * root and records COMPLETED or FAILED. Does nothing when no row has that download ID.
     */
    @Override
    public void installDownloadedFile(long aDownloadId)
    {
        FileLogger.debug(TAG, "installDownloadedFile(), aDownloadId=" + aDownloadId);

        FileDeploymentStore deploymentDb = DatabaseFactory.createFileDeploymentDatabase(context);
        FileDownload packageLocal = deploymentDb.loadDeploymentByDownloadId(aDownloadId);
        // Closed before the file work; updateDeploymentStatus opens its own connection for each
        // update.
        deploymentDb.close();

        if (packageLocal != null)
        {
            // ensure the file path ends with "/"
            String filePath = normalizeFolderPath(packageLocal.getFilePath());
            String fileName = packageLocal.getFileName();
            // Null means the failure was already stored inside getDownloadedUri, or the download
            // ID was unknown.
            Uri uri = getDownloadedUri(aDownloadId, packageLocal.getDeploymentId(), fileName);

            if (uri != null)
            {
                StorageHelper fileManager = ServiceLocator.getStorageHelper();
                // Target file path, also used as the name in status updates; root /sdcard, folder
                // 'docs' and name 'a.txt' give /sdcard/docs/a.txt.
                String pathName = fileManager.getRootDirectory() + filePath + fileName;
                try
                {
                    // An archive is extracted into the folder, so only the folder is checked; a
                    // single file is checked at its full path, which also catches a name such as
                    // '../x' that climbs out of the root.
                    String destination = packageLocal.isExtractArchive() ? fileManager.getRootDirectory() + filePath : pathName;
                    if (!isInsideRootDirectory(fileManager.getRootDirectory(), destination))
                    {
                        // Thrown rather than handled inline so the catch below records FAILED with
                        // error code 5 and this code's description.
                        throw new DeploymentException(DeploymentException.ErrorCode.DESTINATION_UNWRITABLE);
                    }
                    // checksum validation
                    String checksum = fileManager.calculateChecksum(context, uri);
                    // A null expected checksum skips validation; otherwise the computed value must
                    // match ignoring case. A mismatch records FAILED with error code 6 and neither
                    // copies nor extracts.
                    if (packageLocal.getChecksum() != null && !checksum.equalsIgnoreCase(packageLocal.getChecksum()))
                    {
                        // checksum doesn't match
                        updateDeploymentStatus(ResultCode.FAILED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), pathName, 6, context.getString(R.string.file_deployment_error_checksum_mismatch, checksum, packageLocal.getChecksum()));
                    }
                    else
                    {
                        // Checked on the target file path even when extracting; an existing
                        // directory at that path fails the deployment with error code 5 instead of
                        // being replaced.
                        if (fileManager.exists(pathName) && fileManager.isDirectory(pathName))
                        {
                            // a folder with the target name already exists
                            updateDeploymentStatus(ResultCode.FAILED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), pathName, 5, context.getString(R.string.file_deployment_error_copy_error, "destination already exists and it is a folder"));
                        }
                        else
                        {
                            if (packageLocal.isExtractArchive())
                            {
                                // Extraction targets the normalized folder under the root, the
                                // same value that passed the containment check.
                                fileManager.extractArchive(context, uri, fileManager.getRootDirectory() + filePath);
                            }
                            else
                            {
                                fileManager.copyFile(context, uri, pathName, packageLocal.getFileName(), true);
                            }
                            // COMPLETED is recorded only after the copy or extraction returned;
                            // updateDeploymentStatus then removes the download manager entry,
                            // which deletes the downloaded source, so the copy must come first.
                            updateDeploymentStatus(ResultCode.COMPLETED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), pathName, 0, "");
                        }
                    }
                }
                catch (DeploymentException e)
                {
                    // A DeploymentException from the containment check, checksum calculation, copy
                    // or extraction ends here as FAILED with error code 5; getDescription prefers
                    // the exception's own message over its code's text.
                    updateDeploymentStatus(ResultCode.FAILED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), pathName, 5, e.getDescription());
                }
            }
        }
    }

    /**
     * Starts downloads for rows saved by addFileToWaiting once all-files access is granted on
     * Android R or later, returning true if any waiting row was processed, successfully or not.
     * Below Android R, or without that access, the database is not opened and false is returned.
     */
    @Override
    public boolean processDeploymentsWaitingForPermission()
    {
        boolean fileStatusChanged = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if (Environment.isExternalStorageManager())
            {
                FileLogger.debug(TAG, "processDeploymentsWaitingForPermission(), Android R or newer and all files access granted -> processing");

                FileDeploymentStore deploymentDb = DatabaseFactory.createFileDeploymentDatabase(context);
                List<FileDownload> packages = deploymentDb.loadWaitingPermissionsDeployments();
                for (FileDownload pdbLocal : packages)
                {
                    try
                    {
                        FileLogger.debug(TAG, "processDeploymentsWaitingForPermission(), processing file " + pdbLocal.getFileName());
                        // Parsing and enqueueing sit inside the try, so an exception fails only
                        // this row and the loop goes on.
                        long downloadId = DeviceUtils.enqueueDownload(context, Uri.parse(pdbLocal.getFileUrl()), false, true);
                        if (downloadId == -1)
                        {
                            // A -1 download ID is turned into an exception so it takes the same
                            // FAILED path, with error code 4, as any other enqueue error.
                            throw new InvalidParameterException("Downloading failed");
                        }
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);

                        // On success the row moves to IN_PROGRESS with the new download ID, which
                        // installDownloadedFile later uses to find it.
                        pdbLocal.setStatus(ResultCode.IN_PROGRESS);
                        pdbLocal.setDownloadId(downloadId);
                        pdbLocal.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                        pdbLocal.setCurrentStatusReported(false);
                        // Saved through the connection opened above, not through
                        // updateDeploymentStatus, so no wake-up call or download cleanup happens
                        // for this change.
                        deploymentDb.saveDeployment(pdbLocal);
                    }
                    catch (Exception e)
                    {
                        FileLogger.warnWithThrowable(TAG, e, "Downloading URL " + pdbLocal.getFileUrl() + " failed: " + e.getMessage());
                        // Downloading failed for some reason
                        updateDeploymentStatus(ResultCode.FAILED, DeploymentType.DEPLOYMENT, pdbLocal.getDeploymentId(), pdbLocal.getFileName(), 4, e.getMessage());
                    }
                    // Set for every row, including failed ones, so even a pass over a single
                    // failing row returns true and triggers the wake-up call.
                    fileStatusChanged = true;
                }
                deploymentDb.close();
            }
        }

        if (fileStatusChanged)
        {
            DeviceUtils.wakeUpForQuery();
        }
        FileLogger.debug(TAG, "processDeploymentsWaitingForPermission(), " + "fileStatusChanged=" + fileStatusChanged);
        return fileStatusChanged;
    }

    /**
     * Removes a deployed file.
     *
     * @param aFileName                      the file name.
     * @param aPathName                      a path name.
     * @param aDeploymentId                  deployment ID.
     * @param aFileUrl                       Address of the file, stored with the deployment data.
     * @param aFileGuid                      File GUID.
     * @param aExtract                       If {@code true} then received file is an archive and should be extracted on
     *                                       device.
     */
    @Override
    public void uninstallFile(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aFileGuid, boolean aExtract)
    {
        FileLogger.debug(TAG, "uninstallFile(), aFileName=" + aFileName + ", aPathName=" + aPathName + ", aDeploymentId=" + aDeploymentId + ", aFileUrl=" + aFileUrl + ", aExtract=" + aExtract);

        FileDeploymentStore deploymentDatabase = DatabaseFactory.createFileDeploymentDatabase(context);
        FileDownload packageLocal = new FileDownload();
        packageLocal.setFileName(aFileName);
        packageLocal.setFilePath(aPathName);
        packageLocal.setFileUrl(aFileUrl);
        packageLocal.setCurrentStatusReported(false);
        packageLocal.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        packageLocal.setDeploymentId(aDeploymentId);
        packageLocal.setDeploymentType(DeploymentType.UNDEPLOYMENT);
        packageLocal.setStatus(ResultCode.IN_PROGRESS);
        packageLocal.setFileGuid(aFileGuid);
        // updateDeploymentStatus looks rows up by deployment ID, so this row must be saved before
        // any status update below.
        deploymentDatabase.saveDeployment(packageLocal);
        deploymentDatabase.close();

        if (aExtract)
        {
            // archive remove operation is not implemented
            updateDeploymentStatus(ResultCode.FAILED, DeploymentType.UNDEPLOYMENT, aDeploymentId, aFileName, 9, context.getString(R.string.file_deployment_error_removing_file, context.getString(R.string.file_deployment_error_reason_archive)));
        }
        else
        {
            StorageHelper fileManager = ServiceLocator.getStorageHelper();

            String filePath = normalizeFolderPath(packageLocal.getFilePath()); // ensure the file path ends with "/"
            // Same path scheme as installDownloadedFile: root, normalized folder, file name; root
            // /sdcard, folder null and name a.txt give /sdcard/a.txt.
            String oldFile = fileManager.getRootDirectory() + filePath + packageLocal.getFileName();
            // A path that escapes the root is refused with error code 7 and the DELETION_FAILED
            // description, without checking whether the file exists.
            if (!isInsideRootDirectory(fileManager.getRootDirectory(), oldFile))
            {
                updateDeploymentStatus(ResultCode.FAILED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), packageLocal.getFileName(), 7, context.getString(R.string.file_deployment_error_removing_file, DeploymentException.ErrorCode.DELETION_FAILED.getDescription()));
            }
            // Checks whether file exists
            else if (fileManager.exists(oldFile))
            {
                // Removes file
                try
                {
                    // The delete result and an exception map to different codes: false gives 8
                    // with an empty description, a DeploymentException gives 7 with its
                    // description.
                    boolean success = fileManager.delete(oldFile);

                    if (success)
                    {
                        updateDeploymentStatus(ResultCode.COMPLETED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), packageLocal.getFileName(), 0, "");
                    }
                    else
                    {
                        updateDeploymentStatus(ResultCode.FAILED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), packageLocal.getFileName(), 8, "");
                    }
                }
                catch (DeploymentException e)
                {
                    updateDeploymentStatus(ResultCode.FAILED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), packageLocal.getFileName(), 7, context.getString(R.string.file_deployment_error_removing_file, e.getDescription()));
                }
            }
            else
            {
                // A file that is already absent counts as removed and the row is marked COMPLETED.
                updateDeploymentStatus(ResultCode.COMPLETED, packageLocal.getDeploymentType(), packageLocal.getDeploymentId(), packageLocal.getFileName(), 0, "");
            }
        }
    }

    /**
     * Adds file into DB as waiting for permission.
     *
     * @param aFileName                      the file name.
     * @param aPathName                      a path name.
     * @param aDeploymentId                  deployment ID.
     * @param aFileUrl                       Address of the file.
     * @param aChecksum                      File checksum.
     * @param aExtract                       If {@code true} then received file is archive and should be extracted on device.
     * @param aFileGuid                      File GUID.
     * @param aFileSize                      File size.
     */
    @Override
    public void addFileToWaiting(String aFileName, String aPathName, Long aDeploymentId, String aFileUrl, String aChecksum, String aFileGuid, long aFileSize, boolean aExtract)
    {
        FileLogger.debug(TAG, "addFileToWaiting(), aFileName=" + aFileName + ", aPathName=" + aPathName + ", aDeploymentId=" + aDeploymentId + ", aFileUrl=" + aFileUrl + ", aFileSize=" + aFileSize + ", aExtract=" + aExtract);

        FileDeploymentStore deploymentDatabase = DatabaseFactory.createFileDeploymentDatabase(context);
        FileDownload packageLocal = new FileDownload();
        packageLocal.setFileName(aFileName);
        packageLocal.setFilePath(aPathName);
        packageLocal.setFileUrl(aFileUrl);
        packageLocal.setFileSize(aFileSize);
        packageLocal.setChecksum(aChecksum);
        packageLocal.setExtractArchive(aExtract);
        packageLocal.setCurrentStatusReported(false);
        packageLocal.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        packageLocal.setDeploymentId(aDeploymentId);
        packageLocal.setDeploymentType(DeploymentType.DEPLOYMENT);
        // Picked up by processDeploymentsWaitingForPermission once all-files access is granted.
        packageLocal.setStatus(ResultCode.WAITING_FOR_PERMISSION);
        packageLocal.setFileGuid(aFileGuid);
        // No download ID is set here; processDeploymentsWaitingForPermission assigns one when it
        // enqueues the download.
        deploymentDatabase.saveDeployment(packageLocal);
        deploymentDatabase.close();
    }

    /**
     * Deletes the files of the rows returned by loadCompletedDeployments(false, false) and then
     * deletes those rows, in one pass over a single database connection.
     */
    @Override
    public void removeDeployedFiles()
    {
        FileLogger.debug(TAG, "removeDeployedFiles()");
        FileDeploymentStore deploymentDb = DatabaseFactory.createFileDeploymentDatabase(context);
        List<FileDownload> packages = deploymentDb.loadCompletedDeployments(false, false);
        StorageHelper fileManager = ServiceLocator.getStorageHelper();
        for (FileDownload pdb : packages)
        {
            // Builds the path without normalizeFolderPath: a null or empty folder gives root/name,
            // otherwise root/folder/name, so /sdcard, 'docs' and 'a.txt' give /sdcard/docs/a.txt.
            String oldFile = fileManager.getRootDirectory() + "/" + (TextUtils.isEmpty(pdb.getFilePath()) ? "" : pdb.getFilePath() + "/") + pdb.getFileName();
            try
            {
                // An out-of-root path raises DELETION_FAILED, which the catch below only logs.
                if (!isInsideRootDirectory(fileManager.getRootDirectory(), oldFile))
                {
                    throw new DeploymentException(DeploymentException.ErrorCode.DELETION_FAILED);
                }
                if (!fileManager.exists(oldFile))
                {
                    FileLogger.debug(TAG, "file " + oldFile + " not found");
                }
                else
                {
                    // A false result is only logged; there is no retry and no status change.
                    boolean success = fileManager.delete(oldFile);
                    FileLogger.debug(TAG, "remove " + oldFile + ", " + (success ? "success" : "failed"));
                }
            }
            catch (DeploymentException e)
            {
                FileLogger.debug(TAG, "remove " + oldFile + ", failed (reason: " + e.getDescription());
            }
            // The row is deleted whatever happened to the file: missing, refused, failed or
            // removed.
            deploymentDb.deleteDeployment(pdb.getDeploymentId());
        }
        deploymentDb.close();
    }

    /**
     * Updates the deployment status stored in the database.
     *
     * @param aStatus           Status code to save to the DB. It is used to determine current status of file deployment.
     * @param aDeploymentType   Deployment type of file.
     * @param aDeploymentId     Deployment id for DB query.
     * @param aFileName         File name of deployment, for logging purpose only.
     * @param aErrorCode        Error code of file deployment.
     * @param aErrorDescription Error description.
     */
    public void updateDeploymentStatus(ResultCode aStatus, DeploymentType aDeploymentType, long aDeploymentId, String aFileName, int aErrorCode, String aErrorDescription)
    {
        FileLogger.debug(TAG, "updateDeploymentStatus(), aDeploymentId=" + aDeploymentId + ", aFileName=" + aFileName + ", aStatus=" + aStatus + ", aErrorDescription=" + aErrorDescription);

        FileDeploymentStore deploymentDb = DatabaseFactory.createFileDeploymentDatabase(context);
        // Looks the row up by deployment ID only; the type argument serves just the log and the
        // download-cleanup decision below. Without a matching row nothing is saved.
        FileDownload pdbLocal = deploymentDb.loadDeploymentByDeploymentId(aDeploymentId);
        if (pdbLocal != null)
        {
            pdbLocal.setStatus(aStatus);
            pdbLocal.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            pdbLocal.setCurrentStatusReported(false);
            pdbLocal.setErrorCode(aErrorCode);
            pdbLocal.setErrorDescription(aErrorDescription);
            deploymentDb.saveDeployment(pdbLocal);
            FileLogger.debug(TAG, "Successfully updated deployment status of file " + aFileName + " to " + aStatus + " (id " + aDeploymentId + ", type " + aDeploymentType + ")");

            // Only terminal statuses trigger the wake-up call and download cleanup; other statuses
            // are just saved.
            if (aStatus == ResultCode.FAILED || aStatus == ResultCode.COMPLETED)
            {
                DeviceUtils.wakeUpForQuery();

                if (aDeploymentType == DeploymentType.DEPLOYMENT)
                {
                    // remove download from Download Manager
                    try
                    {
                        Long downloadId = pdbLocal.getDownloadId();
                        DownloadManager dlm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // A null ID or the -1 stored after a failed enqueue is skipped, so only
                        // real download manager entries are removed.
                        if (downloadId != null && downloadId > 0L)
                        {
                            // DownloadManager.remove also deletes the downloaded file; an
                            // exception here is logged and leaves the saved status in place.
                            long removeCount = dlm.remove(downloadId);
                            FileLogger.debug(TAG, "Removed " + removeCount + " finished downloads");
                        }
                    }
                    catch (Exception e)
                    {
                        FileLogger.warnWithThrowable(TAG, e, "Unable to remove download from download manager");
                    }
                }
            }
        }
        else
        {
            FileLogger.debug(TAG, "Failed to update deployment status of package " + aFileName + " to " + aStatus);
        }
        // Closed on both branches, after the save and any download cleanup.
        deploymentDb.close();
    }
}
