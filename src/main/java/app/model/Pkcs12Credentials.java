/*
 * Loads a PKCS#12 key store from bytes and keeps its private key with that key's certificate and
 * alias, plus trusted certificate entries keyed by alias. All parsing happens in the constructor;
 * on a listed exception it logs a warning and keeps whatever was set so far, so getters may return
 * null.
 */
package app.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.FileLogger;

public class Pkcs12Credentials {
    private String alias;
    private X509Certificate certificate;
    private final Map certificates = new LinkedHashMap();
    private PrivateKey privateKey;

    public Pkcs12Credentials(byte[] certificateBytes, String password) {
        ByteArrayInputStream stream = null;

        try {
            stream = new ByteArrayInputStream(certificateBytes);
            // One password both opens the store and unlocks key entries; a null password throws
            // NullPointerException here, which the catch does not cover.
            char[] pwd = password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(stream, pwd);
            Enumeration aliasEnum = keyStore.aliases();

            while(aliasEnum.hasMoreElements()) {
                String key = (String)aliasEnum.nextElement();
                KeyStore.Entry entry = keyStore.getEntry(key, keyStore.isCertificateEntry(key) ? null : new KeyStore.PasswordProtection(pwd));
                // Each key entry overwrites the previous one, so with several key entries the last
                // alias enumerated wins.
                if (keyStore.isKeyEntry(key)) {
                    this.privateKey = ((KeyStore.PrivateKeyEntry)entry).getPrivateKey();
                    this.alias = key;
                    this.certificate = (X509Certificate)((KeyStore.PrivateKeyEntry)entry).getCertificate();
                } else if (keyStore.isCertificateEntry(key)) {
                    this.certificates.put(key, (X509Certificate)((KeyStore.TrustedCertificateEntry)entry).getTrustedCertificate());
                }
            }
        } catch (IOException | KeyStoreException | CertificateException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            FileLogger.warnWithThrowable("KeyStore", e, "Could not load key store or parse certificate");
        } finally {
            DeviceUtils.closeQuietly(stream);
        }

    }

    /**
     * Returns a copy holding only trusted entries; changing it leaves this object's map untouched.
     */
    public Map getCertificates() {
        return new LinkedHashMap(this.certificates);
    }

    public Map getAllCertificates() {
        // Key entry first, then trusted entries in stored order; with no key entry this adds a
        // null alias mapped to a null certificate.
        Map all = new LinkedHashMap();
        all.put(this.alias, this.certificate);
        all.putAll(this.certificates);
        return all;
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    public String getAlias() {
        return this.alias;
    }
}
