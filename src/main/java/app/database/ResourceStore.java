/*
 * Keeps three kinds of records behind one closable store: denied accounts, policies and
 * restrictions. Each kind has its own save and load. Deletes and the policy check take a GUID, and
 * removeRestriction also takes a UserRestriction.
 */
package app.database;

import app.data.DeniedAccountRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.model.UserRestriction;

import java.util.List;

public interface ResourceStore extends CloseableStore {
  List loadDeniedAccounts();

  boolean removeRestriction(String id, UserRestriction restriction);

  void saveDeniedAccount(DeniedAccountRecord record);

  void savePolicy(PolicyRecord policyRecord);

  boolean deleteByGuid(String id);

  boolean deleteDeniedAccountTypes(String guid);

  List loadRestrictions();

  List loadPolicies();

  void saveRestriction(RestrictionRecord record);

  boolean hasPolicy(String guid);
}
