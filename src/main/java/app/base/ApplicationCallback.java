package app.base;

import com.welririo.client.application.ARMApplication;

/**
 * BaseListener implements this together with its flag supplier and registry roles.
 */
public interface ApplicationCallback {

    /**
     * Called with the application instance.
     */
    void onApplicationReady(ARMApplication aContext);
}
