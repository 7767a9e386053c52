/*
 * Stand-in for the device-management server that the agent talks to: its discovery service
 * (/DiscoveryService/android.ashx) and its gateway (/<site>/android.ashx). The real server commands
 * other machines, so this plain program on this machine answers the agent's protocol instead:
 * enrollment with user names and passwords, registration with the client's RSA key, signed
 * requests, messages that a user queues as files, and the reports the agent sends back.
 *
 * Start (JDK 17 only, no build needed; loopback, HTTPS):
 *   java stubs/managementserver/ManagementServer.java <port> <data folder> <users file>
 * The users file holds one "user:password" a line (# starts a comment); it is read on each use.
 * On first start the data folder gets server.properties (site GUID, company name, key lifetime),
 * server.p12 (the TLS key, SAN localhost and 127.0.0.1), server.crt and truststore.p12 (the
 * certificate for the client run's trust store, password in server.properties).
 * Per client: clients/<ClientGUID>/client.properties and publickey.pem (what the client sent),
 * queue/ (a user's messages, one *.xml file each, root element = the message type, children = the
 * reply's elements; sent in name order, one per QUERY, then moved to sent/; a bad file goes to
 * rejected/ with a .reason file; write under another name, then rename to *.xml),
 * and one folder per report type holding each report received (<time>-<request id>.xml).
 * Logs uploaded through the discovery service go to logs/<DeviceID>/.
 */
package managementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ManagementServer {
    // Reply types the client's QueryTask handles; a queued file must be one of these.
    static final Set<String> QUERY_REPLY_TYPES = Set.of("SETTINGS", "APP_DEPLOYMENT", "FILE_DEPLOYMENT",
            "CERTIFICATE_DEPLOYMENT", "POLICY_DEPLOYMENT", "SECURITY_ACTION", "AFW_APP_CONFIG", "NOTIFICATION_MESSAGE");
    // Requests that carry a report to keep; each is acknowledged.
    static final Set<String> REPORT_TYPES = Set.of("LOCATION", "INVENTORY", "DEVICE_STATUS",
            "APP_DEPLOYMENT_STATUS", "AFW_APP_DEPLOYMENT_STATUS", "CERTIFICATE_DEPLOYMENT_STATUS",
            "FILE_DEPLOYMENT_STATUS", "POLICY_DEPLOYMENT_STATUS", "SECURITY_ACTION_STATUS", "NOTIFICATION_MESSAGE_STATUS");
    // Request headers kept in client.properties so a user can tell the clients apart.
    static final String[] CLIENT_HEADERS = {"Android-ID", "Android-SerialNumber", "Android-IMEI", "Android-WiFiMAC",
            "Android-GSFAndroidID", "Android-GCMRegistrationID", "Android-SafeMoveRegistrationID", "Android-LocalIP",
            "Android-ClientVersion", "Android-ClientBuild", "Android-DeviceOwnerType", "User-Agent"};

    private final Path data;
    private final Path usersFile;
    private final Properties server = new Properties();
    private final Properties enrollments = new Properties();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/managementserver/ManagementServer.java <port> <data folder> <users file>");
            System.exit(2);
        }
        new ManagementServer(Path.of(args[1]), Path.of(args[2])).start(Integer.parseInt(args[0]));
    }

    ManagementServer(Path data, Path usersFile) throws IOException {
        this.data = data;
        this.usersFile = usersFile;
        Files.createDirectories(data.resolve("clients"));
        load(server, data.resolve("server.properties"));
        server.putIfAbsent("instance.guid", UUID.randomUUID().toString());
        server.putIfAbsent("company.name", "");
        server.putIfAbsent("device.admin.needed", "");
        server.putIfAbsent("key.lifetime.minutes", "0");
        server.putIfAbsent("keystore.password", HexFormat.of().formatHex(randomBytes(16)));
        server.putIfAbsent("truststore.password", "truststore");
        save(server, data.resolve("server.properties"), "Management server stand-in. key.lifetime.minutes: "
                + "0 = symmetric keys never expire; company.name / device.admin.needed: empty = header not sent");
        load(enrollments, data.resolve("enrollments.properties"));
    }

    void start(int port) throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                if (exchange.getResponseCode() == -1) {
                    send(exchange, 500, null);
                }
            } finally {
                exchange.close();
            }
        });
        https.start();
        log("listening on https://localhost:" + port + "/, site " + site() + ", data " + data.toAbsolutePath());
    }

    private String site() {
        return server.getProperty("instance.guid");
    }

    // ---------------------------------------------------------------- TLS

    private SSLContext sslContext() throws Exception {
        Path keyStore = data.resolve("server.p12");
        char[] password = server.getProperty("keystore.password").toCharArray();
        if (!Files.exists(keyStore)) {
            String pw = server.getProperty("keystore.password");
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", pw, "-keypass", pw);
            keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keyStore.toString(), "-storepass", pw,
                    "-file", data.resolve("server.crt").toString());
            Files.deleteIfExists(data.resolve("truststore.p12"));
            keytool("-importcert", "-noprompt", "-alias", "management-server", "-file", data.resolve("server.crt").toString(),
                    "-storetype", "PKCS12", "-keystore", data.resolve("truststore.p12").toString(),
                    "-storepass", server.getProperty("truststore.password"));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }

    // ---------------------------------------------------------------- routing

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[2].equals("android.ashx")) {
            if (parts[1].equals("DiscoveryService")) {
                discovery(exchange);
                return;
            }
            if (parts[1].equals(site())) {
                gateway(exchange);
                return;
            }
        }
        log(exchange.getRequestMethod() + " " + path + ": no such service");
        send(exchange, 404, null);
    }

    // ---------------------------------------------------------------- discovery

    private void discovery(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            enroll(exchange);
        } else if (exchange.getRequestMethod().equals("POST")) {
            receiveLogs(exchange);
        } else {
            send(exchange, 405, null);
        }
    }

    /**
     * Checks the Credentials header (Base64 of "user:password") against the users file and
     * answers the keys the client stores: 403 for wrong credentials.
     */
    private void enroll(HttpExchange exchange) throws IOException {
        String user = null;
        String password = null;
        String credentials = exchange.getRequestHeaders().getFirst("Credentials");
        try {
            String decoded = new String(Base64.getDecoder().decode(credentials.trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            user = decoded.substring(0, colon);
            password = decoded.substring(colon + 1);
        } catch (RuntimeException e) {
            // missing or malformed header: refused below
        }
        String known = user == null ? null : readUsers().get(user);
        if (known == null || !MessageDigest.isEqual(known.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
            log("discovery: refused credentials" + (user == null ? "" : " of user " + user));
            send(exchange, 403, null);
            return;
        }
        if (enrollments.getProperty(user + ".enrollmentKey") == null) {
            enrollments.setProperty(user + ".enrollmentKey", UUID.randomUUID().toString());
            enrollments.setProperty(user + ".registrationKey", Base64.getEncoder().encodeToString(randomBytes(32)));
            save(enrollments, data.resolve("enrollments.properties"), "user -> enrollment key and registration key (Base64)");
        }
        exchange.getResponseHeaders().add("EnrollmentKey", enrollments.getProperty(user + ".enrollmentKey"));
        exchange.getResponseHeaders().add("InstanceGuid", site());
        exchange.getResponseHeaders().add("RegistrationKey", enrollments.getProperty(user + ".registrationKey"));
        if (!server.getProperty("device.admin.needed").isEmpty()) {
            exchange.getResponseHeaders().add("Android-DeviceAdminNeeded", server.getProperty("device.admin.needed"));
        }
        if (!server.getProperty("company.name").isEmpty()) {
            exchange.getResponseHeaders().add("Android-CompanyName",
                    Base64.getEncoder().encodeToString(server.getProperty("company.name").getBytes(StandardCharsets.UTF_8)));
        }
        log("discovery: user " + user + " enrolled (device owner type "
                + exchange.getRequestHeaders().getFirst("Android-DeviceOwnerType") + ")");
        send(exchange, 200, null);
    }

    /**
     * The client's log upload: one multipart/form-data part, headers InstanceID, DeviceID, Date,
     * Description (Base64) and Contact-Email. Kept under logs/<DeviceID>/ with its headers.
     */
    private void receiveLogs(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String instance = exchange.getRequestHeaders().getFirst("InstanceID");
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = contentType.indexOf("boundary=");
        if (!site().equals(instance) || boundaryAt < 0) {
            log("log upload refused: instance " + instance + ", content type " + contentType);
            send(exchange, 403, null);
            return;
        }
        String boundary = contentType.substring(boundaryAt + "boundary=".length()).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--" + boundary + "--");
        if (!text.startsWith("--" + boundary) || headersEnd < 0 || end < headersEnd + 4) {
            log("log upload refused: not a multipart body");
            send(exchange, 400, null);
            return;
        }
        String partHeaders = text.substring(0, headersEnd);
        int nameAt = partHeaders.indexOf("filename=\"");
        String fileName = nameAt < 0 ? "logs-" + stamp() + ".txt"
                : safeName(partHeaders.substring(nameAt + 10, partHeaders.indexOf('"', nameAt + 10)));
        Path folder = data.resolve("logs").resolve(safeName(String.valueOf(exchange.getRequestHeaders().getFirst("DeviceID"))));
        Files.createDirectories(folder);
        Files.write(folder.resolve(fileName), java.util.Arrays.copyOfRange(body, headersEnd + 4, end));
        Properties info = new Properties();
        String description = exchange.getRequestHeaders().getFirst("Description");
        if (description != null) {
            info.setProperty("description", new String(Base64.getDecoder().decode(description.trim()), StandardCharsets.UTF_8));
        }
        for (String header : new String[]{"Contact-Email", "Date", "DeviceID"}) {
            if (exchange.getRequestHeaders().getFirst(header) != null) {
                info.setProperty(header, exchange.getRequestHeaders().getFirst(header));
            }
        }
        save(info, folder.resolve(fileName + ".properties"), "gzip-compressed log text in " + fileName);
        log("log upload stored: " + folder.resolve(fileName));
        send(exchange, 200, null);
    }

    // ---------------------------------------------------------------- gateway

    private void gateway(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, null);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Android-MessageType");
        String requestId = exchange.getRequestHeaders().getFirst("Android-RequestID");
        String authId = exchange.getRequestHeaders().getFirst("Android-AuthID");
        String signatureText = exchange.getRequestHeaders().getFirst("Android-AuthSignature");
        Document request = parse(body);
        if (type == null || request == null || !(type.equals("REGISTER") || type.equals("RENEW_KEY")
                || type.equals("QUERY") || REPORT_TYPES.contains(type))) {
            error(exchange, requestId, "3", "103", "Unknown message type " + type + " or unreadable body");
            return;
        }
        if (authId == null || signatureText == null) {
            error(exchange, requestId, "1", "1", "Missing authentication headers");
            return;
        }
        byte[] signature;
        try {
            signature = Base64.getDecoder().decode(signatureText.trim());
        } catch (IllegalArgumentException e) {
            error(exchange, requestId, "1", "4", "Unreadable signature");
            return;
        }
        if (type.equals("REGISTER")) {
            register(exchange, requestId, authId, signature, body, request);
            return;
        }
        Client client = Client.load(data, authId);
        if (client == null && userOf(authId) != null) {
            // Signed with the registration key: the client has no identity here, so it registers.
            error(exchange, requestId, "3", "105", "Client is not registered");
            return;
        }
        if (client == null) {
            // A ClientGUID this server does not know (removed, or another server's data).
            error(exchange, requestId, "3", "104", "Unknown client " + authId + ": clear the settings and enroll again");
            return;
        }
        if (type.equals("RENEW_KEY")) {
            renewKey(exchange, requestId, client, signature, body, request);
            return;
        }
        byte[] key = Base64.getDecoder().decode(client.props.getProperty("symmetricKey"));
        if (!MessageDigest.isEqual(hmac(key, body), signature)) {
            error(exchange, requestId, "1", "4", "Signature check failed for " + type);
            return;
        }
        long lifetime = Long.parseLong(server.getProperty("key.lifetime.minutes").trim()) * 60_000L;
        if (lifetime > 0 && System.currentTimeMillis() - Long.parseLong(client.props.getProperty("keyIssued")) > lifetime) {
            error(exchange, requestId, "1", "2", "Authentication key has expired");
            return;
        }
        client.remember(exchange);
        if (type.equals("QUERY")) {
            query(exchange, requestId, client, request.getDocumentElement());
        } else {
            Path folder = client.dir.resolve(type);
            Files.createDirectories(folder);
            Path file = folder.resolve(stamp() + "-" + safeName(String.valueOf(requestId)) + ".xml");
            Files.write(file, body);
            client.save();
            log(client.guid + ": " + type + " stored in " + data.relativize(file));
            reply(exchange, "ACKNOWLEDGE", requestId, newMessage());
        }
    }

    /**
     * REGISTER. A new client signs it with the enrollment's registration key (AuthID = enrollment
     * key); a known client told to register again (MISSING_IDENTIFIERS) still signs with its
     * symmetric key (AuthID = ClientGUID) and keeps its GUID. Either way the server keeps the
     * client's public key and answers a symmetric key RSA-OAEP encrypted to it.
     */
    private void register(HttpExchange exchange, String requestId, String authId, byte[] signature,
                          byte[] body, Document request) throws Exception {
        Client client = Client.load(data, authId);
        String signer = userOf(authId);
        if (client == null && signer == null) {
            error(exchange, requestId, "3", "104", "Unknown client " + authId + ": clear the settings and enroll again");
            return;
        }
        byte[] signingKey = Base64.getDecoder().decode(client != null ? client.props.getProperty("symmetricKey")
                : enrollments.getProperty(signer + ".registrationKey"));
        if (!MessageDigest.isEqual(hmac(signingKey, body), signature)) {
            error(exchange, requestId, "1", "4", "Signature check failed for REGISTER");
            return;
        }
        String enrollmentKey = text(request.getDocumentElement(), "EnrollmentKey");
        String user = enrollmentKey == null ? null : userOf(enrollmentKey);
        String pem = text(request.getDocumentElement(), "PublicKey");
        PublicKey publicKey = pem == null ? null : parsePublicKey(pem);
        if (user == null || (client == null && !enrollmentKey.equals(authId)) || publicKey == null) {
            error(exchange, requestId, "3", "103", "REGISTER needs a known EnrollmentKey (the signing one) and an RSA PublicKey");
            return;
        }
        Document reply = newMessage();
        if (!readUsers().containsKey(user)) {
            add(reply, "Status", "2");
            add(reply, "DenyReason", "User " + user + " may no longer enroll devices");
            log("REGISTER denied: user " + user + " is no longer in the users file");
            reply(exchange, "REGISTRATION_RESPONSE", requestId, reply);
            return;
        }
        if (client == null) {
            client = Client.create(data, UUID.randomUUID().toString());
        }
        byte[] key = randomBytes(32);
        client.props.setProperty("user", user);
        client.props.setProperty("enrollmentKey", enrollmentKey);
        client.props.setProperty("registered", new Date().toString());
        client.setKey(key, pem);
        client.remember(exchange);
        client.save();
        add(reply, "Status", "1");
        add(reply, "ClientGUID", client.guid);
        add(reply, "SymmetricKey", Base64.getEncoder().encodeToString(encrypt(publicKey, key)));
        log("REGISTER: user " + user + " registered client " + client.guid);
        reply(exchange, "REGISTRATION_RESPONSE", requestId, reply);
    }

    /** The user an enrollment key was given to, or null. */
    private String userOf(String enrollmentKey) {
        for (String name : enrollments.stringPropertyNames()) {
            if (name.endsWith(".enrollmentKey") && enrollments.getProperty(name).equals(enrollmentKey)) {
                return name.substring(0, name.length() - ".enrollmentKey".length());
            }
        }
        return null;
    }

    /** RENEW_KEY, signed SHA1withRSA with the client's registered key: a new symmetric key. */
    private void renewKey(HttpExchange exchange, String requestId, Client client, byte[] signature, byte[] body,
                          Document request) throws Exception {
        PublicKey registered = parsePublicKey(Files.readString(client.dir.resolve("publickey.pem")));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(registered);
        verifier.update(body);
        boolean valid;
        try {
            valid = verifier.verify(signature);
        } catch (java.security.SignatureException e) {
            valid = false;
        }
        if (!valid) {
            error(exchange, requestId, "1", "4", "Signature check failed for RENEW_KEY");
            return;
        }
        String pem = text(request.getDocumentElement(), "PublicKey");
        PublicKey publicKey = pem == null ? null : parsePublicKey(pem);
        if (publicKey == null) {
            pem = Files.readString(client.dir.resolve("publickey.pem"));
            publicKey = registered;
        }
        byte[] key = randomBytes(32);
        client.setKey(key, pem);
        client.remember(exchange);
        client.save();
        Document reply = newMessage();
        add(reply, "SymmetricKey", Base64.getEncoder().encodeToString(encrypt(publicKey, key)));
        log(client.guid + ": RENEW_KEY, new symmetric key");
        reply(exchange, "RENEW_KEY_RESPONSE", requestId, reply);
    }

    /**
     * QUERY: records the reset password token and flags the client sent, then answers the first
     * queued message (moved to sent/), or ACKNOWLEDGE when nothing is queued (an empty body would
     * count as a failed session on the client).
     */
    private void query(HttpExchange exchange, String requestId, Client client, Element query) throws Exception {
        String active = text(query, "PasswordToken/Active");
        String value = text(query, "PasswordToken/Value");
        if (active != null) {
            client.props.setProperty("passwordToken.active", active);
        }
        if (value != null) {
            client.props.setProperty("passwordToken.value", value);
        }
        // Kept for the user to see; this server has no Knox key or managed-Play token to give.
        client.props.setProperty("query.SAFEKeyRequested", Objects.toString(text(query, "SAFEKeyRequested"), "0"));
        client.props.setProperty("query.AFWAuthenticationTokenRequested", Objects.toString(text(query, "AFWAuthenticationTokenRequested"), "0"));
        client.save();

        List<Path> queued;
        Files.createDirectories(client.dir.resolve("queue"));
        try (Stream<Path> files = Files.list(client.dir.resolve("queue"))) {
            queued = files.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(".xml")).sorted().toList();
        }
        for (Path file : queued) {
            Document queuedDoc = parse(Files.readAllBytes(file));
            String type = queuedDoc == null ? null : queuedDoc.getDocumentElement().getTagName();
            if (type == null || !QUERY_REPLY_TYPES.contains(type)) {
                reject(client, file, type == null ? "not well-formed XML"
                        : "root element " + type + " is not one of " + QUERY_REPLY_TYPES);
                continue;
            }
            Document reply = newMessage();
            for (Node child = queuedDoc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
                reply.getDocumentElement().appendChild(reply.importNode(child, true));
            }
            String actionType = text(reply.getDocumentElement(), "SecurityActionType");
            if (type.equals("SECURITY_ACTION") && ("15".equals(actionType) || "28".equals(actionType))
                    && text(reply.getDocumentElement(), "Passcode") == null
                    && client.props.getProperty("passwordToken.active") != null) {
                // A client that has sent a reset password token needs it back to reset the passcode.
                if (!"1".equals(client.props.getProperty("passwordToken.active"))
                        || client.props.getProperty("passwordToken.value") == null) {
                    log(client.guid + ": " + file.getFileName() + " waits for an active reset password token");
                    error(exchange, requestId, "2", "106", "No active reset password token for the passcode reset");
                    return;
                }
                add(reply, "Passcode", client.props.getProperty("passwordToken.value"));
            }
            Path sent = client.dir.resolve("sent");
            Files.createDirectories(sent);
            Files.move(file, sent.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            log(client.guid + ": QUERY answered with " + type + " from " + file.getFileName());
            reply(exchange, type, requestId, reply);
            return;
        }
        reply(exchange, "ACKNOWLEDGE", requestId, newMessage());
    }

    private void reject(Client client, Path file, String reason) throws IOException {
        Path rejected = client.dir.resolve("rejected");
        Files.createDirectories(rejected);
        Files.move(file, rejected.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(rejected.resolve(file.getFileName() + ".reason"), reason + "\n");
        log(client.guid + ": rejected queued " + file.getFileName() + ": " + reason);
    }

    // ---------------------------------------------------------------- replies

    /** An ERROR reply: HTTP 200, the client reads ErrorType, ErrorCode and ErrorMessage. */
    private void error(HttpExchange exchange, String requestId, String errorType, String errorCode, String message)
            throws Exception {
        Document reply = newMessage();
        add(reply, "ErrorCode", errorCode);
        add(reply, "ErrorMessage", message);
        add(reply, "ErrorType", errorType);
        log("ERROR " + errorType + "/" + errorCode + ": " + message);
        reply(exchange, "ERROR", requestId, reply);
    }

    private void reply(HttpExchange exchange, String type, String requestId, Document reply) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.transform(new DOMSource(reply), new StreamResult(out));
        exchange.getResponseHeaders().add("Android-MessageType", type);
        if (requestId != null) {
            exchange.getResponseHeaders().add("Android-RequestID", requestId);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        send(exchange, 200, out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- XML

    private static Document parse(byte[] xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
            dropBlankText(document.getDocumentElement());
            return document;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whitespace-only text (an indented queue file) and comments are not sent; the client ignores them too. */
    private static void dropBlankText(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()
                    || child.getNodeType() == Node.COMMENT_NODE) {
                node.removeChild(child);
            } else {
                dropBlankText(child);
            }
            child = next;
        }
    }

    private static Document newMessage() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(document.createElement("Message"));
        return document;
    }

    private static void add(Document document, String name, String value) {
        Element element = document.createElement(name);
        element.setTextContent(value);
        document.getDocumentElement().appendChild(element);
    }

    /** Text of the element at a path of child element names ("A/B"), or null. */
    private static String text(Element root, String path) {
        Element current = root;
        for (String name : path.split("/")) {
            Element found = null;
            for (Node child = current.getFirstChild(); child != null && found == null; child = child.getNextSibling()) {
                if (child instanceof Element && ((Element) child).getTagName().equals(name)) {
                    found = (Element) child;
                }
            }
            if (found == null) {
                return null;
            }
            current = found;
        }
        return current.getTextContent().trim();
    }

    // ---------------------------------------------------------------- crypto

    private static byte[] hmac(byte[] key, byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(body);
    }

    /** RSA-OAEP with SHA-1 and MGF1-SHA1, as the client's OAEPEncoding(RSAEngine) decrypts. */
    private static byte[] encrypt(PublicKey publicKey, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(key);
    }

    /** A PEM "PUBLIC KEY" (SubjectPublicKeyInfo) RSA key, or null when it is not one. */
    private static PublicKey parsePublicKey(String pem) {
        try {
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    // ---------------------------------------------------------------- files

    private Map<String, String> readUsers() throws IOException {
        Map<String, String> users = new HashMap<>();
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (!line.startsWith("#") && colon > 0) {
                users.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        return users;
    }

    private static void load(Properties properties, Path file) throws IOException {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
    }

    private static void save(Properties properties, Path file, String comment) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            properties.store(writer, comment);
        }
    }

    private static String safeName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return safe.isEmpty() || safe.startsWith(".") ? "_" + safe : safe;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
    }

    private static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + line);
    }

    /** One registered client: clients/<ClientGUID>/ with client.properties and publickey.pem. */
    static final class Client {
        final String guid;
        final Path dir;
        final Properties props = new Properties();

        private Client(Path data, String guid) {
            this.guid = guid;
            this.dir = data.resolve("clients").resolve(guid);
        }

        static Client load(Path data, String guid) throws IOException {
            try {
                UUID.fromString(guid);
            } catch (IllegalArgumentException e) {
                return null;
            }
            Client client = new Client(data, guid);
            if (!Files.exists(client.dir.resolve("client.properties"))) {
                return null;
            }
            ManagementServer.load(client.props, client.dir.resolve("client.properties"));
            return client;
        }

        static Client create(Path data, String guid) throws IOException {
            Client client = new Client(data, guid);
            Files.createDirectories(client.dir.resolve("queue"));
            return client;
        }

        void setKey(byte[] key, String pem) throws IOException {
            props.setProperty("symmetricKey", Base64.getEncoder().encodeToString(key));
            props.setProperty("keyIssued", String.valueOf(System.currentTimeMillis()));
            Files.writeString(dir.resolve("publickey.pem"), pem);
        }

        /** Keeps the identifying request headers and the time of the last contact. */
        void remember(HttpExchange exchange) {
            for (String header : CLIENT_HEADERS) {
                String value = exchange.getRequestHeaders().getFirst(header);
                if (value != null) {
                    props.setProperty("header." + header, value);
                }
            }
            props.setProperty("lastContact", new Date().toString());
        }

        void save() throws IOException {
            ManagementServer.save(props, dir.resolve("client.properties"), "client " + guid);
        }
    }
}
