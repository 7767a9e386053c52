/*
 * Reads a WiFi network's settings from a MessageNode, including SSID, hidden flag, EAP settings,
 * identities and certificates. Secret strings arrive as Base64 and are decoded to UTF-8 text,
 * while certificates decode to raw bytes. Validation requires only a non-null SSID.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.EapType;
import app.model.MessageType;
import app.model.VpnAuthProtocol;

/**
 * Represents a WiFi network policy
 */
public class WifiPolicy2 extends PolicyData {

	WifiPolicy2(final MessageNode data) {
		super(data);
	}

	/**
	 * Returns null for an absent or empty value. Otherwise it decodes Base64 with default flags
	 * and reads the bytes as UTF-8, and malformed Base64 makes Base64.decode throw
	 * IllegalArgumentException.
	 */
	private String readBase64Setting(final String name) {
		final String encoded = this.data.getSubValue(name);
		if (!TextUtils.isEmpty(encoded)) {
			return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
		}
		return null;
	}

	@Override
	public void validate() throws MissingItemException {
		// Only null fails, so an empty SSID string passes validation.
		if (this.getSsid() == null) {
			throw new MissingItemException("SSID", MessageType.POLICY_DEPLOYMENT);
		}
	}

	public byte[] getCaCertificate() {
		final String encoded = this.data.getSubValue("CACertificate");
		// Only null is checked, so an empty string decodes to an empty array rather than null.
		if (encoded == null) {
			return null;
		}
		return Base64.decode(encoded, Base64.DEFAULT);
	}

	public String getDomains() {
		return this.data.getSubValue("Domains");
	}

	public VpnAuthProtocol getPhase2Method() {
		final Integer i = this.data.getInteger("Phase2Method");
		return i == null ? null : VpnAuthProtocol.fromCode(i);
	}

	public EapType getEapType() {
		final Integer i = this.data.getInteger("EAPType");
		// A missing EAP type defaults to EapType.NONE, whereas a missing phase-2 method yields
		// null.
		return i == null ? EapType.NONE : EapType.fromCode(i);
	}

	public String getOuterIdentity() {
		return this.data.getSubValue("OuterIdentity");
	}

	public String getPassword() {
		return this.readBase64Setting("Password");
	}

	public String getPresharedKey() {
		return this.readBase64Setting("PresharedKeyEncoded");
	}

	public String getSsid() {
		return this.data.getSubValue("SSID");
	}

	public String getSubjects() {
		return this.data.getSubValue("Subjects");
	}

	public byte[] getUserCertificate() {
		final String encoded = this.data.getSubValue("UserCertificate");
		if (encoded == null) {
			return null;
		}
		return Base64.decode(encoded, Base64.DEFAULT);
	}

	public String getUserCertificatePassword() {
		return this.readBase64Setting("UserCertificatePassword");
	}

	public String getIdentity() {
		return this.data.getSubValue("Identity");
	}

	public boolean isHidden() {
		return this.data.getBoolean("Hidden");
	}

}
