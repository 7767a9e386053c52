/*
 * Builds a registration message that carries an enrollment key and a public key, each stored as a
 * string node under the message root; copy() duplicates it through the private constructor.
 */
package device.management;

import app.message.AbstractMessage;
import app.model.MessageType;

public class RegisterRequest extends AbstractMessage {
  public RegisterRequest() {
    super(MessageType.REGISTER);
  }

  @Override
  protected AbstractMessage copy() {
    return new RegisterRequest(this);
  }

	public void setEnrollmentKey(String enrollmentKey) {
		root.setSubNodeValue("EnrollmentKey", enrollmentKey);
	}

	public void setPublicKey(String publicKey) {
		root.setSubNodeValue("PublicKey", publicKey);
	}

  private RegisterRequest(RegisterRequest s) {
    super(s);
  }
}
