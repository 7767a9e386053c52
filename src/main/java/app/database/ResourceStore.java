package app.database;

import app.data.DeniedAccountRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.model.UserRestriction;

import java.util.List;

/**
 * List results are raw Lists, so callers must know each method's element type.
 */
public interface ResourceStore extends CloseableStore {
  List loadFailed();

  boolean updateLogLevel(String id, UserRestriction restriction);

  void setGuid(DeniedAccountRecord record);

  void saveLog(PolicyRecord policyRecord);

  boolean deleteByGuid(String id);

  boolean deleteDeniedAccountTypes(String guid);

  List loadPending();

  List loadCompleted();

  void saveContainer(RestrictionRecord record);

  boolean hasGuid(String guid);
}
