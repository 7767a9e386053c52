/*
 * Builds a key-renewal message holding one public-key string under the message root; copy()
 * duplicates it through the protected constructor.
 */
package device.management;

import app.message.AbstractMessage;
import app.model.MessageType;

public class RenewKeyRequest extends AbstractMessage {

  public RenewKeyRequest() {
    super(MessageType.RENEW_KEY);
  }

  @Override
  protected AbstractMessage copy() {
    return new RenewKeyRequest(this);
  }

  public void setPublicKey(String publicKey) {
    root.setSubNodeValue("PublicKey", publicKey);
  }

  protected RenewKeyRequest(AbstractMessage s) {
    super(s);
  }
}
