/*
 * Builds a query message whose request flags are stored as sub-nodes of the message root, each
 * boolean written as 1 or 0; copy() duplicates it through the private constructor.
 */
package device.management;

import app.message.AbstractMessage;
import app.model.MessageType;

import org.spongycastle.util.encoders.Base64;

public class AuthQuery extends AbstractMessage {
  public AuthQuery() {
    super(MessageType.QUERY);
  }

  @Override
  protected AuthQuery copy() {
    return new AuthQuery(this);
  }

  public void setAuthenticationTokenRequested(boolean requested) {
    root.setSubNodeValue3("AFWAuthenticationTokenRequested", requested ? 1 : 0);
  }

  public void setPasswordToken(byte[] passwordToken, boolean active) {
    // A null token skips the Base64 Value node, yet the Active flag is still written.
    if (passwordToken != null) {
      root.setSubNodeValue("PasswordToken/Value", Base64.toBase64String(passwordToken));
    }
    root.setSubNodeValue3("PasswordToken/Active", active ? 1 : 0);
  }

  public void setSafeKeyRequested(boolean requested) {
    root.setSubNodeValue3("SAFEKeyRequested", requested ? 1 : 0);
  }

  private AuthQuery(AuthQuery s) {
    super(s);
  }
}
