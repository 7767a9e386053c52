package app.certificate;

import android.util.Pair;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;

import app.model.EapType;
import app.model.VpnAuthProtocol;

/**
 * Certificate and EAP settings of an enterprise WiFi network: filled from the WiFi policy and read
 * when the WifiEnterpriseConfig is built.
 */
public class CertificateConfig {
    private EapType eapType = EapType.NONE;
    private String password;
    private String domains;
    private VpnAuthProtocol phase2Method;
    private String outerIdentity;
    private String identity;
    private String subjects;
    private Collection<X509Certificate> caCertificates;
    private PrivateKey privateKey;
    private Collection<X509Certificate> userCertificates;

    public EapType getEapType() {
        return eapType;
    }

    public void setEapType(EapType eapType) {
        this.eapType = eapType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The domains are matched as the server certificate's domain suffix.
     */
    public String getDomainSuffixMatch() {
        return domains;
    }

    public void setDomains(String domains) {
        this.domains = domains;
    }

    public VpnAuthProtocol getPhase2Method() {
        return phase2Method;
    }

    public void setPhase2Method(VpnAuthProtocol phase2Method) {
        this.phase2Method = phase2Method;
    }

    /**
     * The outer identity is sent as the anonymous identity.
     */
    public String getAnonymousIdentity() {
        return outerIdentity;
    }

    public void setOuterIdentity(String outerIdentity) {
        this.outerIdentity = outerIdentity;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * The subjects are matched as the server certificate's alternative subject.
     */
    public String getAltSubjectMatch() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public Collection<X509Certificate> getCaCertificates() {
        return caCertificates;
    }

    public void setCaCertificates(Collection caCertificates) {
        this.caCertificates = caCertificates;
    }

    /**
     * Never null: without user certificates both parts of the pair are null.
     */
    public Pair<PrivateKey, Collection<X509Certificate>> getClientKeyEntry() {
        return new Pair<>(privateKey, userCertificates);
    }

    public void setUserCertificates(PrivateKey privateKey, Collection<X509Certificate> certificates) {
        this.privateKey = privateKey;
        this.userCertificates = certificates;
    }
}
