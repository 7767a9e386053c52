/*
 * Sends client messages to one server URL as signed HTTP POST requests with XML bodies, and parses
 * the server's XML reply into a Message2. Apart from the constructor, sendMessage is the only
 * entry point. It checks roaming, opens a POST connection and hands it to
 * sendMessageOverConnection. That method serializes the message, adds headers through
 * addRequestHeaders (which calls addAuthHeaders to sign the exact body bytes), then calls
 * sendRawMessage to write the body and read the reply. Keys and identifiers are read from the
 * shared AgentSettings on every request, so changes there apply to the next message.
 */
package connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;

import app.message.AbstractMessage;
import app.message.Message2;
import app.message.MessageFactory;
import app.message.MessageNode;
import app.message.RestrictionException;

import device.management.DeploymentTarget;

import settings.AgentSettings;

import app.model.DeviceUtils;
import app.model.MessageType;
import app.model.ServiceLocator;

import logging.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.UUID;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

class ServerConnection {
    private final Context context;
    /**
     * Parsed once in the constructor; every message goes to this same URL.
     */
    private URL serverUrl;
    /**
     * Computed once at construction and reused as the User-Agent header of every request.
     */
    private final String userAgent;

    public ServerConnection(Context context, String serverUrlString) {
        this.context = context;
        this.userAgent = DeviceUtils.getUserAgent(context);
        try {
            this.serverUrl = new URL(serverUrlString);
        } catch (MalformedURLException urlException) {
            // A malformed URL is rethrown as an unchecked IllegalArgumentException, so
            // construction fails instead of leaving serverUrl null.
            throw new IllegalArgumentException("Invalid server URL: " + serverUrlString);
        }
    }

    // RENEW_KEY messages are signed with the RSA private key, all others with an HMAC key
    private void addAuthHeaders(MessageType messageType, byte[] bytesToSign, HttpURLConnection connection) {
        byte[] signature;
        String clientGuid;
        String authId;
        AgentSettings settings = ServiceLocator.getAgentSettings();
        // Branch order decides the key. RENEW_KEY uses the RSA key even when a symmetric key is
        // stored. Otherwise a stored symmetric key wins, and only when it is null does the
        // registration key sign.
        if (messageType == MessageType.RENEW_KEY) {
            signature = rsaSign(settings.getRsaPrivateKey(), bytesToSign);
            clientGuid = settings.getClientGuid();
            authId = clientGuid;
        } else if (settings.getSymmetricKey() != null) {
            signature = computeHmac(settings.getSymmetricKey(), bytesToSign);
            clientGuid = settings.getClientGuid();
            authId = clientGuid;
        } else {
            // Fallback before any symmetric key exists: the body is signed with the registration
            // key, and the enrollment key is sent as the auth ID instead of the client GUID.
            signature = computeHmac(settings.getRegistrationKey(), bytesToSign);
            String authId2 = settings.getEnrollmentKey();
            authId = authId2;
        }
        String debugString = signature != null ? "Adding authentication headers to " + messageType + " message, signatureLength=" + signature.length + ", authId=" + authId : "Failed to get a usable signature for authentication of " + messageType + " message, authId=" + authId;
        FileLogger.debug("ServerConnection", debugString);
        // When the chosen key is null or RSA signing fails, signature is null and the request goes
        // out with neither auth header; only the debug log records this.
        if (signature != null) {
            // Flag 0 is Android's DEFAULT Base64, which wraps output with newlines, so all
            // whitespace is stripped to keep the header value on one line.
            String base64sig = Base64.encodeToString(signature, 0).replaceAll("\\s+", "");
            connection.addRequestProperty("Android-AuthSignature", base64sig);
            connection.addRequestProperty("Android-AuthID", authId);
        }
    }

    private void addRequestHeaders(byte[] bytesToSign, HttpURLConnection connection, MessageType messageType, String uuid) {
        String safeMoveRegistrationId;
        AgentSettings settings = ServiceLocator.getAgentSettings();
        // The signature covers bytesToSign, so the caller must pass the same bytes that
        // sendRawMessage later writes as the body.
        addAuthHeaders(messageType, bytesToSign, connection);
        // This and the following optional headers are added only when their value is non-empty, so
        // a missing identifier is omitted rather than sent blank.
        if (!TextUtils.isEmpty(settings.getClientGuid())) {
            connection.addRequestProperty("Android-ClientGUID", settings.getClientGuid());
        }
        String token = DeviceUtils.getFirebaseToken();
        if (!TextUtils.isEmpty(token)) {
            connection.addRequestProperty("Android-GCMRegistrationID", token);
        }
        if (!TextUtils.isEmpty(settings.getSafeMoveRegistrationId())) {
            connection.addRequestProperty("Android-SafeMoveRegistrationID", settings.getSafeMoveRegistrationId());
        }
        if (!TextUtils.isEmpty(settings.getCompanyName())) {
            // Flag 2 is NO_WRAP, so the UTF-8 company name is encoded on one line, and non-ASCII
            // names stay within header-safe characters.
            String companyBase64 = Base64.encodeToString(settings.getCompanyName().getBytes(StandardCharsets.UTF_8), 2);
            connection.addRequestProperty("Android-CompanyName", companyBase64);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        String localIp = NetworkUtils.getLocalIpAddress(connectivityManager);
        if (TextUtils.isEmpty(localIp)) {
            safeMoveRegistrationId = "0.0.0.0";
        } else {
            safeMoveRegistrationId = localIp;
        }
        connection.addRequestProperty("Android-LocalIP", safeMoveRegistrationId);
        // uuid is chosen in sendMessageOverConnection: a deployment target's ID or a random UUID.
        connection.addRequestProperty("Android-RequestID", uuid);
        connection.addRequestProperty("Android-MessageType", messageType.toHeaderValue());
        connection.addRequestProperty("Android-ClientVersion", DeviceUtils.getVersionName(this.context));
        connection.addRequestProperty("Android-ClientBuild", String.valueOf(DeviceUtils.getVersionCode(this.context)));
        connection.addRequestProperty("Content-Type", "application/xml");
        connection.addRequestProperty("User-Agent", this.userAgent);
        String imei = DeviceUtils.getAllImeis(this.context);
        if (!TextUtils.isEmpty(imei)) {
            connection.addRequestProperty("Android-IMEI", imei);
        }
        String wiFiMacAddress = DeviceUtils.getWifiMacAddress(this.context);
        if (!TextUtils.isEmpty(wiFiMacAddress)) {
            connection.addRequestProperty("Android-WiFiMAC", wiFiMacAddress);
        }
        String androidId = DeviceUtils.getAndroidId(this.context);
        if (!TextUtils.isEmpty(androidId)) {
            connection.addRequestProperty("Android-ID", androidId);
        }
        String serialNumber = DeviceUtils.getSerialNumber(this.context);
        if (!TextUtils.isEmpty(serialNumber)) {
            connection.addRequestProperty("Android-SerialNumber", serialNumber);
        }
        // The GSF Android ID is looked up only when a work account is present, and is still
        // skipped if empty.
        if (DeviceUtils.hasWorkAccount(this.context)) {
            String gsfAndroidId = DeviceUtils.getGsfAndroidId(this.context);
            if (!TextUtils.isEmpty(gsfAndroidId)) {
                connection.addRequestProperty("Android-GSFAndroidID", gsfAndroidId);
            }
        }
        // Sent unconditionally, unlike the device identifier headers above it.
        connection.addRequestProperty("Android-DeviceOwnerType", DeviceUtils.getManagementType(this.context).getValue());
    }

    /**
     * Computes HMAC-SHA256 over the whole message with Spongy Castle. A null key is logged and
     * yields null, which addAuthHeaders treats as no signature.
     */
    private byte[] computeHmac(byte[] signatureKey, byte[] messageToSign) {
        byte[] hmacBytes = null;
        if (signatureKey != null) {
            Digest digest = new SHA256Digest();
            HMac hMac = new HMac(digest);
            hMac.init(new KeyParameter(signatureKey));
            hMac.update(messageToSign, 0, messageToSign.length);
            // The buffer is sized from the digest, 32 bytes for SHA-256, which is exactly what
            // doFinal writes.
            byte[] hmacBytes2 = new byte[digest.getDigestSize()];
            hMac.doFinal(hmacBytes2, 0);
            hmacBytes = hmacBytes2;
        } else {
            FileLogger.warn("ServerConnection", "Signature key was null");
        }
        return hmacBytes;
    }

    /**
     * Signs with SHA1withRSA through the provider registered as "SC", and expects the key bytes as
     * a PKCS#8 DER private key. A null key, or any provider, key-format or signing error, is
     * logged and yields null.
     */
    private byte[] rsaSign(byte[] privateKeyDer, byte[] message) {
        byte[] signature = null;
        if (privateKeyDer != null) {
            try {
                Signature s = Signature.getInstance("SHA1withRSA", "SC");
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyDer);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
                s.initSign(privateKey, new SecureRandom());
                s.update(message);
                signature = s.sign();
            } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException | InvalidKeyException | SignatureException signatureException) {
                FileLogger.warnWithThrowable("ServerConnection", signatureException, "Failed to sign renew message");
            }
        } else {
            FileLogger.warn("ServerConnection", "Signature key was null");
        }
        return signature;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. An empty stream
     * gives a zero-length array, never null.
     */
    private byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int length = inputStream.read(buffer, 0, buffer.length);
            if (length != -1) {
                outputStream.write(buffer, 0, length);
            } else {
                outputStream.flush();
                byte[] byteArray = outputStream.toByteArray();
                outputStream.close();
                return byteArray;
            }
        }
    }

    /**
     * Only configures the connection; no traffic happens until sendRawMessage opens the output
     * stream.
     */
    private HttpURLConnection openPostConnection(URL serverUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
        connection.setRequestMethod("POST");
        // 30000 ms is a 30 s connect timeout and a 30 s read timeout. setDoOutput is required
        // before the request body can be written.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        return connection;
    }

    /**
     * Writes the body, requires HTTP 200 and parses a non-empty reply. Any other status, including
     * other 2xx codes, becomes INVALID_HTTP_RESPONSE_CODE, and any other exception becomes
     * NETWORK_ERROR.
     */
    private Message2 sendRawMessage(HttpURLConnection connection, byte[] rawMessage) throws ConnectionException {
        try {
            // Password token values are masked before logging
            FileLogger.debug("ServerConnection", "sendRawMessage(), message=" + new String(rawMessage).replaceAll("(<PasswordToken>.*<Value>).*(</Value></PasswordToken>)", "$1*****$2"));
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(rawMessage);
            outputStream.flush();
            outputStream.close();
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                FileLogger.verbose("ServerConnection", "Got error response, responseCode=" + responseCode);
                FileLogger.debug("ServerConnection", "Error response: " + connection.getResponseMessage());
                throw new ConnectionException(ConnectionException.ErrorType.INVALID_HTTP_RESPONSE_CODE, "Server responded with HTTP code " + responseCode);
            }
            byte[] rawResponse = readFully(connection.getInputStream());
            Message2 message2 = null;
            // An empty body returns null instead of a message, and sendMessage then logs a null
            // response type.
            if (rawResponse.length > 0) {
                FileLogger.verboseFormat("ServerConnection", "Raw response: %s", new String(rawResponse));
                InputStream rawResponseStream = new ByteArrayInputStream(rawResponse);
                MessageNode rootNode = ServiceLocator.getMessageParser().parse(rawResponseStream);
                rawResponseStream.close();
                // Message type, request ID and the forced re-registration flag come from response
                // headers; a missing Android-GCMRegistrationForced header parses as false.
                message2 = MessageFactory.create(connection.getHeaderField("Android-MessageType"), Boolean.parseBoolean(connection.getHeaderField("Android-GCMRegistrationForced")), rootNode, connection.getHeaderField("Android-RequestID"));
                FileLogger.verboseFormat("ServerConnection", "Parsed message:\n%s", message2);
            }
            return message2;
        } catch (ConnectionException connectionException) {
            throw connectionException;
        } catch (Exception exception) {
            FileLogger.warnThrowable("ServerConnection", exception);
            throw new ConnectionException(ConnectionException.ErrorType.NETWORK_ERROR, "Error during network connection");
        } finally {
            // Runs after success and failure alike, so each connection serves exactly one request.
            connection.disconnect();
        }
    }

    private Message2 sendMessageOverConnection(HttpURLConnection connection, AbstractMessage message) throws ConnectionException {
        // RestrictionException from XML conversion maps to OTHER. A ConnectionException from
        // sendRawMessage passes through unchanged.
        try {
                // For a DeploymentTarget the target ID is sent as the request ID; every other
                // message gets a fresh random UUID.
                String requestUUID = message instanceof DeploymentTarget ? ((DeploymentTarget) message).getTargetId() : UUID.randomUUID().toString();
                String xmlText = ServiceLocator.getMessageSerializer().serialize(message);
                // These bytes are computed once and used both for signing and as the body, so the
                // signed and sent bytes are identical.
                byte[] rawMessage = xmlText.getBytes(StandardCharsets.UTF_8);
                FileLogger.debug("ServerConnection", "Sending message, length=" + rawMessage.length);
                // Headers must be added before sendRawMessage writes the body, because
                // HttpURLConnection rejects request properties once connected.
                addRequestHeaders(rawMessage, connection, message.getType(), requestUUID);
                return sendRawMessage(connection, rawMessage);
        } catch (RestrictionException e2) {
            throw new ConnectionException(ConnectionException.ErrorType.OTHER, "Failed to convert client message to XML");
        }
    }

    /**
     * Returns null without any traffic when roaming is disallowed and the device is roaming on
     * mobile. It also returns null when the server replies with an empty body, so callers must
     * handle null.
     */
    Message2 sendMessage(AbstractMessage message) throws ConnectionException {
        if (!ServiceLocator.getAgentSettings().isRoamingAllowed() && DeviceUtils.isRoamingOnMobile(this.context)) {
            FileLogger.info("ServerConnection", "Device is roaming and connections are not allowed while roaming. Message " + message.getType() + " not delivered.");
            return null;
        }
        FileLogger.info("ServerConnection", "sendMessage(), request type: " + message.getType());
        Message2 messageResponse = null;
        try {
            HttpURLConnection connection = openPostConnection(this.serverUrl);
            messageResponse = sendMessageOverConnection(connection, message);
            // A response with isFlag set triggers a push token refresh before it is returned.
            if (messageResponse != null && messageResponse.isFlag()) {
                FileLogger.debug("ServerConnection", "Firebase re-registration requested");
                DeviceUtils.refreshFirebaseToken();
            }
            FileLogger.info("ServerConnection", "sendMessage(), response type: " + (messageResponse != null ? messageResponse.getType() : null));
            return messageResponse;
        } catch (IOException e) {
            FileLogger.warnThrowable("ServerConnection", e);
            throw new ConnectionException(ConnectionException.ErrorType.NETWORK_ERROR, "IO exception occured when opening connection or transfering message");
        }
    }
}
