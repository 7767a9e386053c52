/*
 * Installs and removes certificates that arrive as file contents and records each one so it can be
 * found again for removal. installCertificates picks a format by password. With no password the
 * contents are read as concatenated X.509 certificates, and each is installed as a CA certificate.
 * With a password they are read as a PKCS#12 key pair plus extra certificates. Every installed
 * item gets a CertificateRecord in the policy store, keyed by file GUID. Key pairs are recorded
 * with their alias and CA certificates with their thumbprint, and uninstall uses these to remove
 * items through the CertificateService. Install and uninstall each save a DeploymentStatusRecord
 * to the action store, close both stores and then call DeviceUtils.wakeUpForQuery.
 */
package app.certificate;

import app.data.CertificateRecord;
import app.data.DeploymentStatusRecord;
import app.model.DeploymentStatus;
import app.model.DeploymentType;
import app.model.DeviceUtils;
import app.model.Pkcs12Credentials;
import app.model.ServiceLocator;
import app.database.ActionStore;
import app.database.DatabaseFactory;
import app.database.PolicyStore;
import device.policy.PolicyException;
import logging.FileLogger;

import android.content.Context;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CertificateDeploymentHandler 	implements CertificateDeployer {

	/**
	 * Used to open both stores and to resolve error strings for status records.
	 */
	private final Context context;
	
	public CertificateDeploymentHandler(Context aContext) {
        // A null context is rejected here, so the field is never null afterwards.
        if (aContext == null) {
            throw new IllegalArgumentException("Parameters can't be NULL");
        }
       
        context = aContext;
	}

    
    /**
     * Entry-point method to the deployment handler.
     *
     * @param aContents       File contents
     * @param aPassword       File password
     * @param aFileGuid       GUID of file 
     */
    @Override
    public void installCertificates(final byte[] aContents, final String aDeploymentGuid, final String aPassword, final String aFileGuid) {

        // aContents.length is read here, so null contents throw NullPointerException before any
        // store is opened or any status is saved.
        FileLogger.debug("CertificateDeploymentHandler", "installCertificates(), aContents.length=" + aContents.length + ", aDeploymentGuid=" + aDeploymentGuid + ", aFileGuid=" + aFileGuid);
        // Both stores are opened for this call only and closed at the end of the method. The
        // action store receives the status record and the policy store receives one record per
        // installed item.
        ActionStore actionStore = DatabaseFactory.createCertificateDeploymentDatabase(context);
        PolicyStore policyStore = DatabaseFactory.createCertificateDatabase(context);
        // Get dependencies
        CertificateService certificateService = ServiceLocator.getCertificateService();
        
        // Init deployment status
        DeploymentStatusRecord deploymentStatus = new DeploymentStatusRecord();
        deploymentStatus.setCurrentStatusReported(false);
        // The timestamp is taken in UTC, not in the device's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        deploymentStatus.setTimestamp(calendar);
        deploymentStatus.setDeploymentGuid(aDeploymentGuid);
        deploymentStatus.setDeploymentType(DeploymentType.DEPLOYMENT);

        // The status row's GUID is the file GUID and the deployment GUID is kept in its own field.
        // uninstallCertificate sets them the same way, so install and uninstall rows for one file
        // share a GUID.
        deploymentStatus.setGuid(aFileGuid);

        try {
            // TextUtils.isEmpty is true for both null and "", so either value means a plain
            // certificate chain. Any other password means PKCS#12 contents.
            if (TextUtils.isEmpty(aPassword)) {
                boolean success = installCaChain(policyStore, certificateService, aContents, aFileGuid);
                if (success) {
                    FileLogger.debug("CertificateDeploymentHandler", "CA chain installed successfully");
                    deploymentStatus.setStatus(DeploymentStatus.COMPLETED);
                } else {
                    FileLogger.debug("CertificateDeploymentHandler", "Failed to install CA chain");
                    deploymentStatus.setStatus(DeploymentStatus.FAILED);
                    deploymentStatus.setErrorDescription(context.getString(R.string.certificate_deployment_error_install_failed));
                    // Both install-failure branches report code 4 with the same string. The
                    // policy-exception path below reports code 2 with a different string.
                    deploymentStatus.setErrorCode(4);
                }
            } else {
                boolean success = installKeyStore(policyStore, certificateService, aContents, aPassword, aFileGuid);
                if (success) {
                    FileLogger.debug("CertificateDeploymentHandler", "Key store saved successfully");
                    deploymentStatus.setStatus(DeploymentStatus.COMPLETED);
                } else {
                    FileLogger.debug("CertificateDeploymentHandler", "Failed to save key store");
                    deploymentStatus.setStatus(DeploymentStatus.FAILED);
                    deploymentStatus.setErrorDescription(context.getString(R.string.certificate_deployment_error_install_failed));
                    deploymentStatus.setErrorCode(4);
                }
            }
        } catch (PolicyException ex) {
            // The CertificateService throws PolicyException when the device policy call is
            // refused. Such a failure ends the install at that point with code 2.
            FileLogger.debug("CertificateDeploymentHandler", "Failed to install certificate, client not in Work Profile/Fully Managed mode");
            deploymentStatus.setStatus(DeploymentStatus.FAILED);
            deploymentStatus.setErrorDescription(context.getString(R.string.deployment_error_not_device_or_profile_owner));
            deploymentStatus.setErrorCode(2);
        }

        // Persists the deployment status
        actionStore.saveEntry(deploymentStatus);
        // The status is saved on every path before the stores are closed, so a failed deployment
        // is also recorded.
        actionStore.close();
        policyStore.close();
        // Runs only after the status row is saved and both stores are closed.
        DeviceUtils.wakeUpForQuery();


    }



    /**
     * Removes deployed certificates.
     * <p/>
     * Removes certificates from device's key store or certificate authority certificate storage.
     */
    @Override
    public void removeDeployedCertificates() {
        FileLogger.debug("CertificateDeploymentHandler", "removeDeployedCertificates()");
        PolicyStore policyStore = DatabaseFactory.createCertificateDatabase(context);
        CertificateService certificateService = ServiceLocator.getCertificateService();

        // Loads every record, whatever file or deployment it came from.
        List<CertificateRecord> policyList = policyStore.loadAll();

        try {
            // One file can produce several records, for example a chain of three CA certificates.
            // The set makes each file GUID appear once, so each is deleted once.
            Set<String> fileGuids = new HashSet<>();
            // The installed CA list is fetched once and reused for every thumbprint lookup in the
            // loop.
            List caCerts = certificateService.getInstalledCaCertificates();
            for (CertificateRecord policy : policyList) {
                fileGuids.add(policy.getFileGuid());
                // Records with a private key are removed by alias. The others are found among the
                // installed CA certificates by thumbprint.
                if (policy.hasPrivateKey()) {
                    certificateService.removeKeyPair(policy.getAlias());
                } else {
                    // CA certificates are looked up by thumbprint among the installed ones
                    this.uninstallMatchingCaCert(certificateService, caCerts, policy.getThumbprint());
                }
            }

            // Deletion runs only after the whole loop finishes. A PolicyException in the loop
            // skips all deletions and leaves every record stored.
            for (String fileGuid : fileGuids) {
                policyStore.deleteByGuid(fileGuid);
            }
        } catch (PolicyException e) {
            FileLogger.errorWithThrowable("CertificateDeploymentHandler", e, "Failed to uninstall certificate");
        }

        policyStore.close();
    }

    
    /**
     * Install certificate chain.
     *
     * @param aPolicyStore         Policy store
     * @param aCertificateService  Device certificate service
     * @param aContents            Certificate chain contents
     * @param aFileGuid            GUID of file
     * @return <code>true</code> if certificate chain was installed successfully
     */
    private boolean installCaChain(final PolicyStore aPolicyStore, final CertificateService aCertificateService, final byte[] aContents, final String aFileGuid) throws PolicyException {
        // Starts false, so empty contents never enter the loop and the method returns false. The
        // caller then reports FAILED with code 4.
        boolean success = false;
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(aContents);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // Each pass consumes one certificate from the concatenated bytes until none remain.
            // For example, two certificates back to back take two passes.
            while (stream.available() > 0) {
                // Malformed bytes throw CertificateException, which ends the loop. success then
                // keeps the value from the previous pass: true if an earlier certificate
                // installed, false if this is the first.
                Certificate certificate = certificateFactory.generateCertificate(stream);

                CertificateRecord policy = new CertificateRecord();
                policy.setFileGuid(aFileGuid);
                policy.setHasPrivateKey(false);
                // The thumbprint is what later removal compares against the installed CA
                // certificates, so it must be saved with each record.
                policy.setThumbprint(DeviceUtils.getCertificateThumbprint(certificate));

                // A record is saved only after its certificate installs. A failed install stops
                // the loop and returns false, while certificates installed on earlier passes stay
                // installed and recorded.
                success = aCertificateService.installCaCertificate(certificate.getEncoded());
                if (success) {
                    aPolicyStore.savePolicy(policy);
                } else {
                    break;
                }
            }

        } catch (CertificateException e) {
            FileLogger.warnWithThrowable("CertificateDeploymentHandler", e, "Could not load CA chain");
        } finally {
            // Runs on every path, including after a parse failure.
            DeviceUtils.closeQuietly(stream);
        }

        return success;
    }
    
    /**
     * Store PKCS#12 key store.
     *
     * @param aPolicyStore         Policy store
     * @param aCertificateService  Device certificate service
     * @param aContents            PKCS#12 file contents
     * @param aPassword            PKCS#12 file password
     * @param aFileGuid            GUID of file
     * @return <code>true</code> if key store was saved successfully
     */
    private boolean installKeyStore(final PolicyStore aPolicyStore, final CertificateService aCertificateService, final byte[] aContents, final String aPassword, final String aFileGuid) throws PolicyException {
        boolean success = false;
        // The alias, main certificate, private key and extra certificates used below are all read
        // from this object.
        Pkcs12Credentials pkcs12Credentials = new Pkcs12Credentials(aContents, aPassword);

        try {
            // Save private key entry
            FileLogger.debug("CertificateDeploymentHandler", "saveKeyStore(), saving a private key entry with alias " + pkcs12Credentials.getAlias());
            CertificateRecord record = new CertificateRecord();
            record.setAlias(pkcs12Credentials.getAlias());
            record.setFileGuid(aFileGuid);
            record.setHasPrivateKey(true);
            // The record holds the main certificate's thumbprint, but removal of this record goes
            // by alias because it is flagged as having a private key.
            record.setThumbprint(DeviceUtils.getCertificateThumbprint(pkcs12Credentials.getCertificate()));
            // The key pair is installed before its record is saved, so a refused install leaves no
            // record for it.
            if (!aCertificateService.installKeyPair(pkcs12Credentials.getCertificate(), pkcs12Credentials.getPrivateKey(), pkcs12Credentials.getAlias())) {
                return false;
            }
            aPolicyStore.savePolicy(record);

            // Save certificate entries
            for (Map.Entry<String, X509Certificate> certificateEntry : ((Map<String, X509Certificate>) pkcs12Credentials.getCertificates()).entrySet()) {
                FileLogger.debug("CertificateDeploymentHandler", "saveKeyStore(), saving a certificate entry with alias " + certificateEntry.getKey());
                record = new CertificateRecord();
                record.setAlias(certificateEntry.getKey());
                record.setFileGuid(aFileGuid);
                record.setHasPrivateKey(false);
                record.setThumbprint(DeviceUtils.getCertificateThumbprint(certificateEntry.getValue()));
                if (!aCertificateService.installCaCertificate(certificateEntry.getValue().getEncoded())) {
                    // Returning here skips the assignment of true below. Records saved for entries
                    // before this one remain in the store.
                    return false;
                }
                aPolicyStore.savePolicy(record);
            }

            // Reached only when every entry was installed and encoded.
            success = true;
        } catch (CertificateException e) {
            // getEncoded failures land here and leave success false.
            FileLogger.warnWithThrowable("CertificateDeploymentHandler", e, "Could not get encoded certificate");
        }


        return success;
    }
    
    /**
     * Uninstalls the installed CA certificate matching the thumbprint, if any.
     *
     * @param aCertificateService  Device certificate service
     * @param aTrustedCerts        Certificate authority certificates
     * @param aThumbprint          Thumbprint of the certificate
     * @return <code>false</code> if an installed certificate couldn't be loaded, otherwise <code>true</code>
     */
    private boolean uninstallMatchingCaCert(final CertificateService aCertificateService, List aTrustedCerts, final String aThumbprint) throws PolicyException {
        // Ends true unless an installed certificate fails to parse.
        boolean success = false;

        try {
            // The installed list is untyped and is read as encoded certificates, one byte array
            // each.
            for (byte[] trustedCert : (List<byte[]>) aTrustedCerts) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream stream = new ByteArrayInputStream(trustedCert);
                // Empty byte arrays are skipped without parsing.
                if (stream.available() > 0) {
                    Certificate certificate = certificateFactory.generateCertificate(stream);

                    String thprt = DeviceUtils.getCertificateThumbprint(certificate);
                    // Thumbprints are compared ignoring case.
                    if (aThumbprint.equalsIgnoreCase(thprt)) {
                        aCertificateService.uninstallCaCertificate(trustedCert);
                        // Stops at the first match, so at most one installed certificate is
                        // removed per call.
                        break;
                    }
                }
            }

            // Reached whether or not a match was found. An absent certificate therefore counts as
            // removed, and only a CertificateException yields false.
            success = true;
        } catch (CertificateException e) {
            FileLogger.warnWithThrowable("CertificateDeploymentHandler", e, "Could not load CA chain");
        }

        return success;
    }
    
    /**
     * Removes every recorded item for the file GUID and saves an UNDEPLOYMENT status. Records are
     * deleted only when all removals succeed.
     */
    @Override
	public void uninstallCertificate(final String aDeploymentGuid, final String aFileGuid) {
        FileLogger.debug("CertificateDeploymentHandler", "uninstallCertificate(), aDeploymentGuid=" + aDeploymentGuid + ", aFileGuid=" + aFileGuid);
        ActionStore actionStore = DatabaseFactory.createCertificateDeploymentDatabase(this.context);
        PolicyStore policyStore = DatabaseFactory.createCertificateDatabase(this.context);
        DeploymentStatusRecord deploymentStatus = new DeploymentStatusRecord();
        deploymentStatus.setGuid(aFileGuid);
        deploymentStatus.setCurrentStatusReported(false);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        deploymentStatus.setTimestamp(calendar);
        deploymentStatus.setDeploymentGuid(aDeploymentGuid);
        deploymentStatus.setDeploymentType(DeploymentType.UNDEPLOYMENT);
        CertificateService certificateService = ServiceLocator.getCertificateService();
        // If the file GUID has no records, the loop does nothing, success stays true, and the
        // status is COMPLETED.
        List<CertificateRecord> policyList = policyStore.loadByGuid(aFileGuid);
        try {
        List caCerts = certificateService.getInstalledCaCertificates();
            boolean success = true;
            for (CertificateRecord policy : policyList) {
                if (policy.hasPrivateKey()) {
                    // The && short-circuits, so after the first failure no further removals are
                    // attempted. For example, with a key pair that removes, then a CA certificate
                    // that fails, then another key pair, the last key pair is left installed.
                    success = success && certificateService.removeKeyPair(policy.getAlias());
                } else {
                    success = success && this.uninstallMatchingCaCert(certificateService, caCerts, policy.getThumbprint());
                }
            }

            if (success) {
                deploymentStatus.setStatus(DeploymentStatus.COMPLETED);
                // Records are deleted only on full success. On failure they all remain stored
                // under this GUID.
                policyStore.deleteByGuid(aFileGuid);
            } else {
                FileLogger.debug("CertificateDeploymentHandler", "Failed to remove keypair from keystore");
                deploymentStatus.setStatus(DeploymentStatus.FAILED);
                deploymentStatus.setErrorDescription(this.context.getString(R.string.certificate_deployment_error_uninstall_failed));
                // Code 3 with the uninstall string marks removals that returned false. The catch
                // below uses code 0 for a refused policy call.
                deploymentStatus.setErrorCode(3);
            }
            
        } catch (PolicyException e) {
            FileLogger.errorWithThrowable("CertificateDeploymentHandler", e, "Failed to uninstall certificate");
            deploymentStatus.setStatus(DeploymentStatus.FAILED);
            deploymentStatus.setErrorDescription(this.context.getString( R.string.deployment_error_unknown));
            // Code 0 with the generic error text covers a refusal here.
            deploymentStatus.setErrorCode(0);
        }

        // Saved on every path, including after a PolicyException.
        actionStore.saveEntry(deploymentStatus);
       
        actionStore.close();
        policyStore.close();
        DeviceUtils.wakeUpForQuery();
    }


    
	
}
