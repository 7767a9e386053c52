/*
 * Checks enrollment credentials against the discovery service on a background AsyncTask and saves
 * the settings the server returns. authenticate packs the user name and password into an array
 * that doInBackground reads by position. doInBackground sends them Base64-encoded in a Credentials
 * header of an HTTPS GET, and on HTTP 200 it passes the response headers to parseAndSaveHeaders.
 * The OperationResult reaches the callback through onPostExecute, which AsyncTask runs on the main
 * thread. OK needs all three required headers, 403 gives FAILED, and any other status or an
 * IOException leaves OTHER_ERROR.
 */
package connection;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.model.OperationResult;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import logging.FileLogger;

import settings.AgentSettings;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.spongycastle.util.encoders.Base64;

/**
 * Authentication using enrollment credentials
 */
public class EnrollmentAuthenticator implements Authenticator {
    private static final String TAG = "EnrollmentAuthenticator";

    @Override
    public void authenticate(final AuthenticationCallback aCallback,
                               final String aUserName,
                               final String aPassword) {
        // Only the user name is logged; the password stays out of the log.
        FileLogger.debug(TAG, "authenticate(), aUserName=" + aUserName);
        final AuthenticationTask task = new AuthenticationTask(aCallback);
        // Order matters: doInBackground reads the user name from index 0 and the password from
        // index 1.
        String[] credentials = { aUserName, aPassword };
        task.execute(credentials);
    }

    /**
     * Task that tries to authenticate with server and fetch initial settings returned by the server.
     */
    private static class AuthenticationTask extends AsyncTask<String, Void, OperationResult> {
        private final AuthenticationCallback callback;

        private AuthenticationTask(final AuthenticationCallback aCallback) {
            callback = aCallback;
        }

        /**
         * Turns the Base64 company name header into text by reading the decoded bytes as UTF-8.
         */
        private String decodeCompanyName(final String aEncoded) {
            final String result = new String(Base64.decode(aEncoded), StandardCharsets.UTF_8);
            FileLogger.debug(TAG, "decodeCompanyName(), decoded: " + result);
            return result;
        }

        /**
         * Returns true only when the enrollment key, site identifier and registration key are all
         * non-empty, and only then writes anything; optional values that are empty leave the
         * stored settings untouched.
         */
        private boolean parseAndSaveHeaders(final String aEnrollmentKey,
                                              final String aSiteIdentifier,
                                              final String aRegistrationKey,
                                              final String aDeviceAdminNeeded,
                                              final String aCompanyNameB64) {
            // Keys are not written to the log
            FileLogger.verboseFormat(TAG, "AuthenticationTask#parseAndSaveHeaders(), aEnrollmentKey=" + (TextUtils.isEmpty(aEnrollmentKey) ? "<empty>" : "<hidden>") + ", aSiteIdentifier=" + aSiteIdentifier + ", aRegistrationKey=" + (TextUtils.isEmpty(aRegistrationKey) ? "<empty>" : "<hidden>"),
                    ", aDeviceAdminNeeded=" + aDeviceAdminNeeded, "aCompanyNameB64=" + aCompanyNameB64);
            boolean result = !TextUtils.isEmpty(aEnrollmentKey)
                    && !TextUtils.isEmpty(aSiteIdentifier)
                    && !TextUtils.isEmpty(aRegistrationKey);

            // Save the values needed
            if (result) {
                final AgentSettings.SettingsEditor editor = ServiceLocator.getAgentSettings().edit();
                // The enrollment key and site identifier are stored as received, the registration
                // key as decoded bytes; ConnectionManager later registers the client with this
                // enrollment key.
                editor.setEnrollmentKey(aEnrollmentKey)
                        .setServerGuid(aSiteIdentifier)
                        .setRegistrationKey(Base64.decode(aRegistrationKey));

                if (!TextUtils.isEmpty(aDeviceAdminNeeded)) {
                    editor.setDeviceAdminEnabled(Boolean.parseBoolean(aDeviceAdminNeeded));
                }

                if (!TextUtils.isEmpty(aCompanyNameB64)) {
                    editor.setCompanyName(decodeCompanyName(aCompanyNameB64));
                }

                // One commit writes the required and optional values together.
                editor.commit();
            }

            FileLogger.debug(TAG, "AuthenticationTask#parseAndSaveHeaders(), success=" + result);
            return result;
        }

        @Override
        protected OperationResult doInBackground(final String... aParams) {
            final String aUserName = aParams[0];
            final String aPassword = aParams[1];
            // Stays OTHER_ERROR unless the status is 200 with valid headers, or 403.
            OperationResult result = OperationResult.OTHER_ERROR;

            // Joined with a colon before encoding, so user u and password p travel as the header
            // value dTpw.
            final String credentials = aUserName + ":" + aPassword;
            HttpsURLConnection connection = null;
            try {
                String discoveryUrl = DeviceUtils.getDiscoveryUrl();
                FileLogger.debug(TAG, "authenticate(), using discovery service URL " + discoveryUrl);
                final URL url = new URL(discoveryUrl);
                connection = (HttpsURLConnection) url.openConnection();
                // A 30 s read timeout, as for the management server connection.
                connection.setReadTimeout(30000);
                connection.setRequestMethod("GET");
                connection.addRequestProperty("Credentials", Base64.toBase64String(credentials.getBytes()));
                // The management mode is sent as its enum ordinal, so reordering that enum changes
                // the value the server sees.
                connection.addRequestProperty("Android-DeviceOwnerType",
                        String.valueOf(DeviceUtils.getManagementType(ServiceLocator.getContext()).ordinal()));
                connection.addRequestProperty("User-Agent", DeviceUtils.getUserAgent(ServiceLocator.getContext()));

                // Reading the status code sends the request; network failures here surface as
                // IOException.
                final int statusCode = connection.getResponseCode();
                FileLogger.debug(TAG, "authenticate(), response status code " + statusCode);

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    // Parse and save values we're interested in from the response
                    final String enrollmentKey = connection.getHeaderField("EnrollmentKey");
                    // InstanceGuid is the value later saved as the server GUID.
                    final String siteIdentifier = connection.getHeaderField("InstanceGuid");
                    final String registrationKey = connection.getHeaderField("RegistrationKey");
                    final String deviceAdminNeeded = connection.getHeaderField("Android-DeviceAdminNeeded");
                    final String companyName = connection.getHeaderField("Android-CompanyName");

                    if (parseAndSaveHeaders(enrollmentKey, siteIdentifier, registrationKey, deviceAdminNeeded, companyName)) {
                        result = OperationResult.OK;
                    }
                } else if (statusCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                    // 403 marks the credentials as rejected, as distinct from other failures.
                    result = OperationResult.FAILED;
                }
            } catch (final IOException ex) {
                FileLogger.warnWithThrowable(TAG, ex, "Error when authenticating enrollment credentials");
            } finally {
                // Connection stays null when the URL or openConnection threw, so only an opened
                // connection is disconnected.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            FileLogger.debug(TAG, "authenticate(), returning result code " + result);
            return result;
        }

        /**
         * Hands the result to the callback given at construction.
         */
        protected void deliverResult(final OperationResult aResult) {
            callback.onAuthenticationComplete(aResult);
        }

        /**
         * Delivers the authentication result to the callback.
         *
         * @param aResult Result of the authentication
         */
        @Override
        protected void onPostExecute(final OperationResult aResult) {
            deliverResult(aResult);
        }
    }
}
