/*
 * Holds one file-download row as a ContentValues map keyed by column name, with typed accessors
 * over it. Deployment type and status are kept as integers and turned back into enums on read, the
 * archive flag is kept as 0 or 1, and the timestamp as epoch milliseconds read back as a UTC
 * Calendar. Setters given null or UNKNOWN mostly write an explicit null, so the key stays present.
 * Both constructors leave the record with its own map, which getValues hands out live for database
 * calls.
 */
package app.data;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.DeploymentType;
import app.model.ResultCode;

public class FileDownload
{
    /**
     * Backing map for every accessor; the reference is fixed, the entries change.
     */
    private final ContentValues values;

    public ContentValues getValues()
    {
        return values;
    }

    public String getChecksum()
    {
        return values.getAsString("checksum");
    }

    public Long getId()
    {
        return values.getAsLong("_id");
    }

    public Long getDeploymentId()
    {
        return values.getAsLong("deployment_id");
    }

    public DeploymentType getDeploymentType()
    {
        // The integer column is turned into decimal text for fromCode; only a missing key gives
        // UNKNOWN, while a stored null becomes the text "null".
        return values.containsKey("deployment_type") ? DeploymentType.fromCode(String.valueOf(values.getAsInteger("deployment_type"))) : DeploymentType.UNKNOWN;
    }

    public Long getDownloadId()
    {
        return values.getAsLong("download_id");
    }

    public Integer getErrorCode()
    {
        return values.getAsInteger("error_code");
    }

    public String getErrorDescription()
    {
        return values.getAsString("error_description");
    }

    public String getFileGuid()
    {
        return values.getAsString("file_guid");
    }

    public String getFileName()
    {
        return values.getAsString("file_name");
    }

    public String getFilePath()
    {
        return values.getAsString("file_path");
    }

    public String getFileUrl()
    {
        return values.getAsString("file_url");
    }

    public Calendar getTimestamp()
    {
        Calendar res = null;
        // A missing key or stored null leaves res null; otherwise the milliseconds become a UTC
        // Calendar, e.g. 60000 is one minute past the epoch.
        Long value = values.getAsLong("timestamp");
        if (value != null)
        {
            res = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            res.setTimeInMillis(value);
        }
        return res;
    }

    public ResultCode getStatus()
    {
        // Checks the value rather than the key, so a stored null, as setStatus(UNKNOWN) writes,
        // also yields UNKNOWN without calling fromCode.
        return values.getAsInteger("status") != null ? ResultCode.fromCode(values.getAsInteger("status")) : ResultCode.UNKNOWN;
    }

    public String getUuid()
    {
        return values.getAsString("uuid");
    }

    public boolean isExtractArchive()
    {
        // Only an exact stored 1 counts as true; 0, null, a missing key or any other number gives
        // false.
        return Integer.valueOf(1).equals(values.getAsInteger("extract_archive"));
    }

    public void setChecksum(String checksum)
    {
        if (checksum == null)
        {
            values.putNull("checksum");
        }
        else
        {
            values.put("checksum", checksum);
        }
    }

    public void setCurrentStatusReported(boolean currentStatusReported)
    {
        // Stored as a Boolean object, not as 0 or 1 like extract_archive.
        values.put("current_status_reported", currentStatusReported);
    }

    public void setId(Long id)
    {
        if (id == null)
        {
            values.putNull("_id");
        }
        else
        {
            values.put("_id", id);
        }
    }

    public void setDeploymentId(Long deploymentId)
    {
        // put with a null Long stores null, the same result as putNull.
        values.put("deployment_id", deploymentId);
    }

    public void setDeploymentType(DeploymentType deploymentType)
    {
        if (deploymentType == DeploymentType.UNKNOWN)
        {
            values.putNull("deployment_type");
        }
        else
        {
            // Parsed to an int to match getDeploymentType, which converts the integer back to
            // text; a code that is not a decimal integer throws NumberFormatException.
            values.put("deployment_type", Integer.parseInt(deploymentType.getCode()));
        }
    }

    public void setDownloadId(Long downloadId)
    {
        values.put("download_id", downloadId);
    }

    public void setErrorCode(Integer errorCode)
    {
        values.put("error_code", errorCode);
    }

    public void setErrorDescription(String errorDescription)
    {
        values.put("error_description", errorDescription);
    }

    public void setExtractArchive(boolean extractArchive)
    {
        // Written as 1 or 0 so that isExtractArchive, which accepts only 1, reads it back.
        values.put("extract_archive", extractArchive ? 1 : 0);
    }

    public void setFileGuid(String fileGuid)
    {
        if (fileGuid == null)
        {
            values.putNull("file_guid");
        }
        else
        {
            values.put("file_guid", fileGuid);
        }
    }

    public void setFileName(String fileName)
    {
        if (fileName == null)
        {
            values.putNull("file_name");
        }
        else
        {
            values.put("file_name", fileName);
        }
    }

    public void setFilePath(String filePath)
    {
        if (filePath == null)
        {
            values.putNull("file_path");
        }
        else
        {
            values.put("file_path", filePath);
        }
    }

    public void setFileSize(Long fileSize)
    {
        // Written only; this class has no getter for the size, so it is read back only through
        // getValues.
        values.put("file_size", fileSize);
    }

    public void setFileUrl(String fileUrl)
    {
        if (fileUrl == null)
        {
            values.putNull("file_url");
        }
        else
        {
            values.put("file_url", fileUrl);
        }
    }

    public void setTimestamp(Calendar timestamp)
    {
        if (timestamp == null)
        {
            values.putNull("timestamp");
        }
        else
        {
            // Keeps only the instant in milliseconds; the Calendar's own zone is not stored.
            values.put("timestamp", timestamp.getTimeInMillis());
        }
    }

    public void setStatus(ResultCode status)
    {
        if (status == ResultCode.UNKNOWN)
        {
            values.putNull("status");
        }
        else
        {
            // UNKNOWN is kept as null so getStatus maps it back to UNKNOWN through its null check.
            values.put("status", status.getCode());
        }
    }

    public void setUuid(String uuid)
    {
        if (uuid == null)
        {
            values.putNull("uuid");
        }
        else
        {
            values.put("uuid", uuid);
        }
    }

    public FileDownload()
    {
        values = new ContentValues();
    }

    public FileDownload(ContentValues values)
    {
        // Copies the caller's entries, so later setters leave the passed ContentValues unchanged.
        this.values = new ContentValues(values);
    }
}
