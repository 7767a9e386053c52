/*
 * Parses each installed CA certificate from its encoded bytes as X.509 and adds its issuer,
 * subject, thumbprint and validity window to the report. A parse failure on any certificate ends
 * the loop, so the remaining certificates are not reported. A PolicyException while listing them
 * ends collection without a log entry.
 */
package app.inventory;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import app.certificate.CertificateService;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import device.management.Inventory;
import device.policy.PolicyException;
import logging.FileLogger;

final class CertificateInventoryTask implements InventoryTask {
  private static final String TAG = "CertificateInventoryTask";

  /**
   * Splits the RFC 2253 issuer name on commas and returns the value of the first part that starts
   * with cn=, matched in any case, keeping the value's own casing. For CN=Example Root,O=Example
   * it returns Example Root, and it returns null when no such part exists.
   */
  private String getIssuerCommonName(final X509Certificate certificate) {
    final String issuerName = certificate.getIssuerX500Principal().getName();

    final String[] issuerPrincipals = issuerName.split(",");
    for (final String principal : issuerPrincipals) {
      if (principal.toLowerCase().startsWith("cn=")) {
        return principal.substring("cn=".length());
      }
    }

    return null;
  }

  @Override
  public void collect(final Inventory report) {
    FileLogger.debug(TAG, "Starting certificate inventory collection...");

    final CertificateService certificateService = ServiceLocator.getCertificateService();

    try {
      for (final byte[] certificateData : (List<byte[]>) certificateService
          .getInstalledCaCertificates()) {

        final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(certificateData));
        final String issuerCommonName = getIssuerCommonName(certificate);
        final String issuerUniqueName = certificate.getIssuerX500Principal().getName();
        final String subject = certificate.getSubjectX500Principal().getName();
        final String thumbprint = DeviceUtils.getCertificateThumbprint(certificate);

        final Date validNotBefore = certificate.getNotBefore();
        final Date validNotAfter = certificate.getNotAfter();
        // Validity times are turned from milliseconds into whole seconds by integer division, so
        // 1500 ms becomes 1.
        final long notBefore = validNotBefore.getTime() / 1000L;
        final long notAfter = validNotAfter.getTime() / 1000L;

        report.addCertificate(issuerCommonName, issuerUniqueName, subject, thumbprint, notBefore,
            notAfter);
      }
    } catch (final CertificateException e) {
      FileLogger.warnWithThrowable(TAG, e, "Error while loading CA certificate");
    } catch (final PolicyException e) {
      // Installed CA certificates could not be read
    }

    FileLogger.debug(TAG, "...finished certificate inventory collection");
  }
}
