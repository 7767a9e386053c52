/*
 * Common base for the store interfaces, declaring only close().
 */
package app.database;

public interface CloseableStore {
  void close();
}
