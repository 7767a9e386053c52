package app.certificate;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

/**
 * Access to the device trust store and key store. Every method may throw PolicyException when the
 * device refuses the call. CA certificates are passed and matched as encoded bytes. Key pairs are
 * addressed only by alias, so removing one needs the alias given at install.
 */
public interface CertificateService {

   /**
    * Installs an X.509 certificate from an encoded format as a Certificate
    * Authority certificate in the device's trust store.
    * 
    * @param aCertificate
    *           an X.509 certificate encoded.
    * @return <code>true</code> if the certificate was installed successfully.
    */
   boolean installCaCertificate(byte[] aCertificate) throws device.policy.PolicyException;

   /**
    * Returns the installed Certificate Authority certificates.
    * 
    * @return list of X.509 certificates in byte format.
    * 
    * @throws device.policy.PolicyException
    *            if the certificates couldn't be fetched (e.g. lack of
    *            permissions).
    */
   List getInstalledCaCertificates() throws device.policy.PolicyException;

   /**
    * Uninstalls an X.509 Certificate Authority certificate from the device's
    * trust store.
    * 
    * @param aCertificate
    *           an X.509 certificate in encoded format.
    */
   public void uninstallCaCertificate(byte[] aCertificate) throws device.policy.PolicyException;

   /**
    * Installs an X.509 certificate in the key store.
    * 
    * @param aCertificate
    *           an X.509 certificate.
    * @param aKey
    *           the private key of the certificate.
    * @param aAlias
    *           alias of the certificate.
    * 
    * @return <code>true</code> if the certificate was installed successfully.
    */
   boolean installKeyPair(Certificate aCertificate, PrivateKey aKey, String aAlias) throws device.policy.PolicyException;

   /**
    * Tries to remove a certificate from the key store. The alias identifies the
    * certificate.
    * 
    * @param aAlias
    *           alias of the certificate.
    * 
    * @return <code>true</code> if the certificate was removed successfully.
    */
   boolean removeKeyPair(String aAlias) throws device.policy.PolicyException;
}
