/*
 * Saves, lists, looks up and deletes CertificateRecord entries, keyed by a GUID string.
 */
package app.database;

import app.data.CertificateRecord;

import java.util.List;

public interface PolicyStore extends CloseableStore {
  void savePolicy(CertificateRecord certificate);

  List loadByGuid(String id);

  boolean deleteByGuid(String id);

  List loadAll();
}
