package app.certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

import device.policy.PolicyException;
import logging.FileLogger;

/**
 * Manages certificates via the DevicePolicyManager API.
 */
public class DevicePolicyCertificateService
	implements CertificateService {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final Context context;

    /**
     * All calls act for AdminReceiver as the admin component. DevicePolicyManager raises
     * SecurityException unless this app is device or profile owner, and each method turns that
     * into PolicyException.
     */
    DevicePolicyCertificateService(final Context aContext) {
        context = aContext;
        devicePolicyManager = aContext.getSystemService(DevicePolicyManager.class);
        adminComponent = new ComponentName(aContext, AdminReceiver.class);
    }
	
    
    /**
     * Installs an X.509 certificate in the key store.
     *
     * @param aCertificate an X.509 certificate.
     * @param aKey         the private key of the certificate.
     * @param aAlias       alias of the certificate.
     * @return <code>true</code> if the certificate was installed successfully.
     */
    @Override
	public boolean installKeyPair(final Certificate aCertificate, final PrivateKey aKey, final String aAlias) throws PolicyException {
        // Logs only the type and format, never the key or certificate contents.
        FileLogger.debug("CertificateService", "installKeyPair(), aCertificate.type=" + (aCertificate == null ? "null" : aCertificate.getType()) + ", aKey.format=" + (aKey == null ? "null" : aKey.getFormat()));
        boolean installed = false;
        // A null certificate or key returns false without calling the device policy manager.
        if (aCertificate != null && aKey != null) {
            try {
                // The manager's own result is returned. False means it declined without throwing.
                installed = devicePolicyManager.installKeyPair(adminComponent, aKey, aCertificate, aAlias);
            } catch (SecurityException ex) {
                FileLogger.debug("CertificateService", "installKeyPair(), not Work Profile or Fully Managed");
                // The SecurityException is dropped, and only the localized owner error text
                // reaches the caller.
                throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
            }
        }
        return installed;
    }
	
    /**
     * Returns the installed Certificate Authority certificates.
     *
     * @return list of X.509 certificates in byte format.
     * @throws PolicyException if the certificates couldn't be fetched (e.g. lack of permissions).
     */
    @Override
	public List getInstalledCaCertificates() throws PolicyException {
        FileLogger.debug("CertificateService", "getInstalledCaCertificates()");
        try {
            // The list holds each CA certificate as encoded bytes, and callers cast the entries to
            // byte[].
            return devicePolicyManager.getInstalledCaCerts(adminComponent);
        } catch (SecurityException ex) {
            FileLogger.debug("CertificateService", "getInstalledCaCertificates(), not Work Profile or Fully Managed");
            throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
        } 
        
    }
    
    /**
     * Installs an X.509 certificate from an encoded format as a Certificate Authority certificate in the device's trust store.
     *
     * @param aCertificate an X.509 certificate encoded.
     * @return <code>true</code> if the certificate was installed successfully.
     */
    @Override
	public boolean installCaCertificate(final byte[] aCertificate) throws PolicyException {
        FileLogger.debug("CertificateService", "installCaCertificate(), aCertificate.length=" + (aCertificate == null ? "null" : String.valueOf(aCertificate.length)));
        boolean installed = false;
        // A null certificate returns false without reaching the manager.
        if (aCertificate != null) {
            try {
                installed = devicePolicyManager.installCaCert(adminComponent, aCertificate);
            } catch (SecurityException ex) {
                FileLogger.debug("CertificateService", "installCaCertificate(), not Work Profile or Fully Managed");
                throw new PolicyException(context.getString( R.string.error_not_profile_owner_or_device_owner));
            }
        }
        return installed;
    }
    
    /**
     * Uninstalls an X.509 Certificate Authority certificate from the device's trust store.
     *
     * @param aCertificate an X.509 certificate in encoded format.
     */
    @Override
	public void uninstallCaCertificate(final byte[] aCertificate) throws PolicyException {
        FileLogger.debug("CertificateService", "uninstallCaCertificate(), aCertificate.length=" + (aCertificate == null ? "null" : String.valueOf(aCertificate.length)));
        // Null input is ignored. uninstallCaCert returns nothing, so a certificate that was not
        // installed goes unreported.
        if (aCertificate != null) {
            try {
                devicePolicyManager.uninstallCaCert(adminComponent, aCertificate);
            } catch (SecurityException ex) {
                FileLogger.debug("CertificateService", "uninstallCaCertificate(), not Work Profile or Fully Managed");
                throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
            }
        }
    }
    
    
    /**
     * Tries to remove a certificate from the key store. The alias identifies the certificate.
     *
     * @param aAlias alias of the certificate.
     * @return <code>true</code> if the certificate was removed successfully.
     */
    @Override
	public boolean removeKeyPair(final String aAlias) throws PolicyException {
        FileLogger.debug("CertificateService", "removeKeyPair(), aAlias=" + aAlias);
        boolean removed = false;
        // A null alias returns false without reaching the manager.
        if (aAlias != null) {
            try {
                removed = devicePolicyManager.removeKeyPair(adminComponent, aAlias);
            } catch (SecurityException ex) {
                FileLogger.debug("CertificateService", "removeKeyPair(), not Work Profile or Fully Managed");
                throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
            }
        }
        return removed;
    }
    
}
