package app.certificate;

/**
 * Public facade for deploying certificates.
 */
public interface CertificateDeployer {
	
    /**
     * Installs aContents under the file GUID. A null or empty password selects a certificate
     * chain, otherwise a key store.
     */
    void installCertificates(byte[] aContents, String aDeploymentGuid, String aPassword, String aFileGuid);
    /**
     * Uninstalls/removes a deployed certificate.
     *
     * @param aDeploymentGuid GUID of deployment
     * @param aFileGuid       GUID of file
     */
    void uninstallCertificate(String aDeploymentGuid, String aFileGuid);

    /**
     * Removes all deployed certificates.
     */
    void removeDeployedCertificates();

}//End interface.
