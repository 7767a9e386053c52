package settings;

import android.content.Context;

/**
 * Creates the settings store and the configuration file store.
 */
public abstract class TokenProvider {

    /**
     * The agent settings in the default preferences of the application.
     */
    public static AgentSettings createAgentSettings(Context aContext) {
        return SettingsManagerImpl.getInstance(aContext);
    }

    /**
     * A separate settings store on the preferences of aContext, e.g. device-protected storage,
     * which stays readable in direct boot. It is not the shared instance.
     */
    public static AgentSettings getSettings(Context aContext) {
        return new SettingsManagerImpl(aContext);
    }

    public static TokenStore createTokenStore(Context aContext) {
        return new ConfigurationFiles();
    }

    public static TokenStore createTokenSettingsStore(Context aContext) {
        return new ConfigurationFiles();
    }
}
