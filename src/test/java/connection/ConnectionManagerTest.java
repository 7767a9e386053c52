package connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.encodings.OAEPEncoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.util.PublicKeyFactory;

import app.message.Message2;
import app.model.ActivationState;
import app.model.DeviceUtils;
import app.model.MessageType;
import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.LoopbackServer;
import testing.ManagedDevice;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ConnectionManagerTest {

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.start();
        server = LoopbackServer.start(app);
        // the client's RSA key pair, made as registration makes it
        DeviceUtils.getPublicKeyPem();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static AgentSettings settings() {
        return ServiceLocator.getAgentSettings();
    }

    /** What a server puts in SymmetricKey: the key RSA/OAEP-encrypted under the client's public key, in Base64. */
    private static String encryptForClient(byte[] key) throws Exception {
        AsymmetricBlockCipher cipher = new OAEPEncoding(new RSAEngine());
        cipher.init(true, PublicKeyFactory.createKey(settings().getRsaPublicKey()));
        return Base64.getEncoder().encodeToString(cipher.processBlock(key, 0, key.length));
    }

    private static String hmac(byte[] key, byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(body));
    }

    private static byte[] randomKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    private static String error(int type, int code) {
        return "<Message><ErrorType>" + type + "</ErrorType><ErrorCode>" + code + "</ErrorCode><ErrorMessage>error "
                + code + "</ErrorMessage></Message>";
    }

    @Test
    public void registersFirstAndSignsEachRequestWithTheKeyOfItsStage() throws Exception {
        byte[] registrationKey = "registration-key".getBytes();
        byte[] symmetricKey = randomKey();
        settings().edit().setEnrollmentKey("enrol-1").setRegistrationKey(registrationKey).commit();
        server.reply("REGISTRATION_RESPONSE", "<Message><Status>1</Status><ClientGUID>guid-1</ClientGUID><SymmetricKey>"
                + encryptForClient(symmetricKey) + "</SymmetricKey></Message>");

        Message2 reply = ServiceLocator.getMessageSender().query();

        assertEquals(MessageType.ACKNOWLEDGE, reply.getType());
        assertEquals(2, server.requests.size());
        LoopbackServer.Request register = server.requests.get(0);
        assertEquals("REGISTER", register.type());
        assertEquals("enrol-1", register.header("Android-AuthID"));
        assertEquals(hmac(registrationKey, register.body), register.header("Android-AuthSignature"));
        assertTrue(register.text(), register.text().contains("<EnrollmentKey>enrol-1</EnrollmentKey>")
                && register.text().contains("-----BEGIN PUBLIC KEY-----"));
        LoopbackServer.Request query = server.requests.get(1);
        assertEquals("QUERY", query.type());
        assertEquals("guid-1", query.header("Android-AuthID"));
        assertEquals("guid-1", query.header("Android-ClientGUID"));
        assertEquals(hmac(symmetricKey, query.body), query.header("Android-AuthSignature"));
        assertEquals("guid-1", settings().getClientGuid());
        assertArrayEquals(symmetricKey, settings().getSymmetricKey());
    }

    @Test
    public void anExpiredKeyIsRenewedByAnRsaSignedRequestAndTheRequestSentAgain() throws Exception {
        byte[] newKey = randomKey();
        settings().edit().setClientGuid("guid-1").setSymmetricKey(randomKey()).commit();
        server.reply("ERROR", error(1, 2))
                .reply("RENEW_KEY_RESPONSE", "<Message><SymmetricKey>" + encryptForClient(newKey) + "</SymmetricKey></Message>");

        Message2 reply = ServiceLocator.getMessageSender().query();

        assertEquals(MessageType.ACKNOWLEDGE, reply.getType());
        assertEquals(3, server.requests.size());
        LoopbackServer.Request renew = server.requests.get(1);
        assertEquals("RENEW_KEY", renew.type());
        assertEquals("guid-1", renew.header("Android-AuthID"));
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(settings().getRsaPublicKey())));
        rsa.update(renew.body);
        assertTrue(rsa.verify(Base64.getDecoder().decode(renew.header("Android-AuthSignature"))));
        LoopbackServer.Request resent = server.requests.get(2);
        assertEquals("QUERY", resent.type());
        assertEquals(hmac(newKey, resent.body), resent.header("Android-AuthSignature"));
        assertArrayEquals(newKey, settings().getSymmetricKey());
    }

    @Test
    public void theQueryHandsTheServerTheResetPasswordTokenUntilItIsAcknowledged() throws Exception {
        ComponentName admin = ManagedDevice.makeDeviceOwner(app);
        settings().edit().setClientGuid("guid-1").setSymmetricKey(randomKey())
                .setResetPasswordTokenStatus(ActivationState.INACTIVE).commit();
        MessageSender sender = ServiceLocator.getMessageSender();

        sender.query();
        String first = server.requests.get(0).text();
        Matcher token = Pattern.compile("<PasswordToken><Active>1</Active><Value>([^<]+)</Value></PasswordToken>").matcher(first);
        assertTrue(first, token.find());
        // the token sent is the one the device now holds for resetting its password
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).activateResetToken(admin);
        assertTrue(dpm.resetPasswordWithToken(admin, "1234", Base64.getDecoder().decode(token.group(1)), 0));
        assertEquals(ActivationState.ACTIVE, settings().getResetPasswordTokenStatus());

        sender.query();
        String second = server.requests.get(1).text();
        assertTrue(second, second.contains("<PasswordToken><Active>1</Active></PasswordToken>"));
    }

    @Test
    public void aWorkProfileOnACompanyOwnedDeviceCompletesTheDeliveredResetPasswordToken() throws Exception {
        ManagedDevice.makeProfileOwner(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setOrganizationOwnedDeviceWithManagedProfile(true);
        settings().edit().setClientGuid("guid-1").setSymmetricKey(randomKey())
                .setResetPasswordTokenStatus(ActivationState.ACTIVE_WAITING_FOR_ACK).commit();

        ServiceLocator.getMessageSender().query();

        assertEquals(ActivationState.ACTIVE, settings().getResetPasswordTokenStatus());
    }

    @Test
    public void errorRepliesChangeTheClientStateTheirCodesName() throws Exception {
        MessageSender sender = ServiceLocator.getMessageSender();
        settings().edit().setClientGuid("guid-1").setSymmetricKey(randomKey()).setRetryCount(0)
                .setResetPasswordTokenStatus(ActivationState.ACTIVE).commit();

        // retryable: counted for the retry job; a missing reset token makes the next query carry a new one
        server.reply("ERROR", error(2, 106));
        assertNull(sender.query());
        assertEquals(1, settings().getRetryCount());
        assertEquals(ActivationState.INACTIVE, settings().getResetPasswordTokenStatus());

        // missing identifiers: the client registers again before its next message
        server.reply("ERROR", error(3, 105));
        assertNull(sender.query());
        assertTrue(settings().isMissingIdentifiers());
        settings().edit().setEnrollmentKey("enrol-1").commit();
        server.reply("REGISTRATION_RESPONSE", "<Message><Status>1</Status><ClientGUID>guid-2</ClientGUID><SymmetricKey>"
                + encryptForClient(randomKey()) + "</SymmetricKey></Message>");
        assertEquals(MessageType.ACKNOWLEDGE, sender.query().getType());
        assertEquals("REGISTER", server.requests.get(2).type());
        assertFalse(settings().isMissingIdentifiers());
        assertEquals("guid-2", settings().getClientGuid());

        // duplicate client: settings cleared, flag set, and the app told
        server.reply("ERROR", error(3, 107));
        assertNull(sender.query());
        assertNull(settings().getClientGuid());
        assertTrue(settings().isInvalidClientState());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent invalid = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.welririo.client.INVALID_CLIENT_STATE", invalid.getAction());
        assertEquals("error 107", invalid.getStringExtra("message"));
    }
}
