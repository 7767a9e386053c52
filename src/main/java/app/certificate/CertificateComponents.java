package app.certificate;

import android.content.Context;

/**
 * Each call builds a new instance. Nothing is cached, so repeated calls never share state.
 */
public abstract class CertificateComponents {

    /**
     * {@link CertificateDeployer} constructor.
     *
     * @param aContext Context
     * @return A new {@link CertificateDeployer}
     */
	public static CertificateDeployer createDeploymentHandler(Context aContext) {
		return new CertificateDeploymentHandler(aContext);
	}
	
    /**
     * Returns the default {@link CertificateService}.
     *
     * @param aContext Context
     * @return The default {@link CertificateService} - {@link DevicePolicyCertificateService}.
     */
	 public static CertificateService createCertificateService(Context aContext) {
	        return new DevicePolicyCertificateService(aContext);
	  }

}
