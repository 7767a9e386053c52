package app.database;

import app.data.MailAccount;
import app.model.EmailUtils;

/**
 * E-mail accounts created by the e-mail policy, kept until the mail account API confirms them.
 */
public interface EmailPolicyRepository extends CloseableStore {
  boolean deleteEmailAccount(long id);

  MailAccount loadEmailAccountByGuid(String guid);

  MailAccount loadEmailAccount(String email, String incomingServer, EmailUtils incomingProtocol);

  MailAccount loadFirstEmailAccount();

  void saveEmailAccount(MailAccount account);
}
