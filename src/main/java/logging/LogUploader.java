/*
 * Uploads the two rotated log files to the discovery server as a gzipped multipart POST. send
 * starts one background AsyncTask at a time, guarded by sendingInProgress. The task reads the
 * older file and then the current one into one string, compresses it, posts it with identifying
 * headers and returns the HTTP status. On the main thread deliverResult shows a toast, calls the
 * callback with only status 200 counted as success, and clears the flag so another send can start.
 */
package logging;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dcmglobal.client.testing.R;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.files.DeploymentException;
import app.files.StorageHelper;
import app.model.DeviceUtils;
import app.model.ServiceLocator;

import org.spongycastle.util.encoders.Base64;

class LogUploader implements LogSender {

    /**
     * Used only to open the log files by path; a missing file surfaces as DeploymentException.
     */
    private final StorageHelper transport;
    private final Context context;
    /**
     * Timestamp without colons or spaces, used in the upload file name; logTimeFormat feeds the
     * Date header.
     */
    private final DateFormat fileNameFormat;
    private final DateFormat logTimeFormat;
    /**
     * Set in send and cleared in deliverResult; while it is true, further sends fail at once.
     */
    private boolean sendingInProgress = false;

    public LogUploader(Context context, StorageHelper transport) {
        this.transport = transport;

        this.context = context;

        fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US);
        logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * A null stream adds nothing, and a missing file is logged as a warning and also adds nothing,
     * so the upload goes ahead with whatever was read.
     */
    private void appendLogFile(StringBuilder builder, String logFileName) {
        try {
            InputStream is = transport.openInputStream(logFileName);

            if (is != null) {
                builder.append("****** Log file \"");
                builder.append(logFileName);
                builder.append("\":\n");
                builder.append(DeviceUtils.readStreamToString(is));
            }
        } catch (DeploymentException ex) {
            FileLogger.warn("LoggingService", "Failed to read log file (it doesn't exist?)");
        }
    }

    @Override
    public void send(String description, String contactEmail, SendCallback callback) {
        FileLogger.debug("LoggingService", "sendClientLogs(), sending already in progress: " + sendingInProgress);

        if (!sendingInProgress) {
            sendingInProgress = true;

            // The request is passed as an explicit UploadRequest array so the cast in
            // doInBackground works on its parameter array.
            new UploadTask().execute(new UploadRequest[]{new UploadRequest(description, contactEmail, callback)});
        } else if (callback != null) {
            callback.onFailure(context.getString(R.string.error_log_sending_already_in_progress));
        }
    }

    //------------------------- INNER AND NESTED TYPES ----------------------------//

    private static class UploadResult {

        private final int statusCode;
        private final SendCallback callback;

        UploadResult(int statusCode, SendCallback callback) {
            this.statusCode = statusCode;
            this.callback = callback;
        }

        int getStatusCode() {
            return statusCode;
        }

        SendCallback getCallback() {
            return callback;
        }

    }

    private static class UploadRequest {

        private final String description;
        private final String contactEmail;
        private final SendCallback callback;

        UploadRequest(String description, String contactEmail, SendCallback callback) {
            this.description = description;
            this.contactEmail = contactEmail;
            this.callback = callback;
        }

        String getDescription() {
            return description;
        }

        String getContactEmail() {
            return contactEmail;
        }

        SendCallback getCallback() {
            return callback;
        }
    }

    private class UploadTask extends AsyncTask
    {
        private UploadResult upload(byte[] bytes, Date currentTime, UploadRequest request, String zipName)
        {
            // Stays -1 when an IOException occurs before a response, and deliverResult reports
            // that as a failure.
            int statusCode = -1;

            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            try {
                InputStream is = new ByteArrayInputStream(bytes);

                String urlServer = DeviceUtils.getDiscoveryUrl();
                int bytesRead, bufferSize;
                byte[] buffer;
                int maxBufferSize = 1024*1024;

                URL url = new URL(urlServer);
                connection = (HttpURLConnection) url.openConnection();
                // A 30 s read timeout, as for the management server connection.
                connection.setReadTimeout(30000);

                connection.setDoInput(true);

                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary matches the "*****" delimiter written into the body below.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                if (!TextUtils.isEmpty(request.getDescription())) {
                    // Base64 keeps line breaks and other characters of free text out of the raw
                    // header value; the bytes use the platform default charset.
                    connection.setRequestProperty("Description", Base64.toBase64String(request.getDescription().getBytes()));
                }
                if (!TextUtils.isEmpty(request.getContactEmail())) {
                    connection.setRequestProperty("Contact-Email", request.getContactEmail());
                }
                connection.setDoOutput(true);

                // The same server GUID also appears in the upload file name.
                connection.setRequestProperty("InstanceID", ServiceLocator.getAgentSettings().getServerGuid());
                connection.setRequestProperty("DeviceID", DeviceUtils.getDeviceIdentifier(context));
                connection.setRequestProperty("Date", logTimeFormat.format(currentTime));

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes("--" + "*****" + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data;name=\"uploadedfile\";filename=\"" + zipName +"\"" + "\r\n");
                outputStream.writeBytes("\r\n");

                // Buffer size is the available byte count, at most maxBufferSize
                bufferSize = Math.min(is.available(), maxBufferSize);
                buffer = new byte[bufferSize];

                // Read next bytes
                bytesRead = is.read(buffer, 0, bufferSize);

                // The byte array stream reports its remaining count, so chunks of at most 1 MiB go
                // out until none remain: 2,500,000 bytes are sent as 1,048,576, 1,048,576 and
                // 402,848, then available is 0, read returns 0 and the loop ends. An empty array
                // sends no file bytes.
                while (bytesRead > 0)
                {
                    outputStream.write(buffer, 0, bufferSize);

                    // Read next bytes
                    bufferSize = Math.min(is.available(), maxBufferSize);

                    bytesRead = is.read(buffer, 0, bufferSize);
                }

                outputStream.writeBytes("\r\n");
                // The trailing dashes after the boundary end the multipart body.
                outputStream.writeBytes("--" + "*****" + "--" + "\r\n");

                // Only 200 counts as success later, so other 2xx codes are reported as failures.
                statusCode = connection.getResponseCode();

                DeviceUtils.closeQuietly(is);

                outputStream.flush();
                DeviceUtils.closeQuietly(outputStream);
            } catch (IOException ex) {
                FileLogger.warnWithThrowable("LoggingService", ex, "Failed to send logs to server");
            } finally {
                if (outputStream != null) {
                    DeviceUtils.closeQuietly(outputStream);
                }
                if (connection != null) {
                    // Releases the connection on both success and failure paths.
                    connection.disconnect();
                }
            }

            FileLogger.debug("LoggingService", "Response status code: " + statusCode);

            return new UploadResult(statusCode, request.getCallback());
        }

        protected UploadResult collectAndUpload(UploadRequest... params)
        {
            String myLogPath = FileLogger.getLogFilePath();
            StringBuilder builder = new StringBuilder();

            // After rotation the .1 file holds the older records, so reading it first keeps the
            // combined text in time order.
            appendLogFile(builder, myLogPath + ".1");
            builder.append("\n\n");
            appendLogFile(builder, myLogPath + ".0");

            // Gzip-compressed even though the upload name ends in .txt.
            byte[] bytes = DeviceUtils.gzipCompress(builder.toString());

            FileLogger.verbose("LoggingService", "Sending logs, " + bytes.length + " bytes when compressed");

            Date currentTime = new Date(System.currentTimeMillis());
            // Shape: logs_<server GUID>_<fileNameFormat time>.txt.
            String zipName = "logs_" + ServiceLocator.getAgentSettings().getServerGuid() + "_" + fileNameFormat.format(currentTime) + ".txt";

            // Only the first request is used; send passes exactly one.
            return upload(bytes, currentTime, params[0], zipName);
        }

        protected void deliverResult(UploadResult result)
        {
            super.onPostExecute(result);

            // Any other code, including -1, shows the failure toast and puts the code into the
            // callback's message.
            if (result.getStatusCode() == 200) {
                Toast.makeText(context, R.string.toast_logs_sent, Toast.LENGTH_LONG).show();

                if (result.getCallback() != null) {
                    result.getCallback().onSuccess();
                }

            } else {
                Toast.makeText(context, R.string.toast_log_sending_failed, Toast.LENGTH_LONG).show();

                if (result.getCallback() != null) {
                    result.getCallback().onFailure(context.getString(R.string.error_log_sending_failed, result.getStatusCode()));
                }
            }

            // Cleared after the callback, so a send started from inside the callback is still
            // refused.
            sendingInProgress = false;
        }

        @Override
        protected Object doInBackground(Object[] uploadRequests) {
            // The cast works because send passed an UploadRequest[] to execute.
            return collectAndUpload((UploadRequest[])uploadRequests);
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask runs this on the main thread with the UploadResult that doInBackground
            // returned.
            deliverResult((UploadResult)result);
        }
    }
}
