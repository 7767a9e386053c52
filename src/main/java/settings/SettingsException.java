package settings;

/**
 * A settings file could not be read or removed.
 */
public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }
}
