package settings;

/**
 * The configuration files the client reads its initial settings from.
 */
public interface TokenStore {

    /**
     * Deletes the configuration files from shared storage, so that a new enrollment does not load
     * the old settings again.
     */
    void removeSettingsFiles() throws SettingsException;
}
