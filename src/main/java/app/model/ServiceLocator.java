/*
 * Gives the rest of the app one static entry point for its collaborators, with each getter
 * delegating to a factory or provider class. Most getters pass the application context from
 * getContext, which reads ARMApplication on every call rather than caching it; the message codecs,
 * authenticator, storage helper and system clock are obtained without a context. Nothing is stored
 * here, so whether a caller gets a shared or a new object depends solely on the factory behind
 * each getter.
 */
package app.model;

import android.content.Context;

import com.welririo.client.application.ARMApplication;

import app.deployment.SystemClock;
import app.deployment.TaskQueue;
import app.deployment2.AppDeployer;
import app.deployment2.ComponentFactory;
import app.deployment2.PackageInspector;
import app.deployment2.ShortcutManager;
import app.files.FileDeploymentApi;
import app.files.HandlerFactory;
import app.files.StorageHelper;
import app.inventory.InventoryCollector;
import app.inventory.InventoryCollectorFactory;
import app.location.LocationTracker;
import app.location.LocationTrackerFactory;
import app.notification.NotificationHandler;
import app.notification.NotificationHandlerFactory;
import app.notification.NotificationSender;
import app.certificate.CertificateComponents;
import app.certificate.CertificateDeployer;
import app.certificate.CertificateService;
import app.message.MessageCodecs;
import app.message.MessageParser;
import app.message.MessageSerializer;
import app.policy2.PolicyManager;
import app.policy2.PolicyManagerFactory;
import app.security.CertificateFactory2;
import app.security.CertificateManager;
import app.storage.ContactSaver;
import app.storage.FileStore;
import app.storage.FileStoreProvider;
import app.sync.SyncStore;
import app.sync.SyncStoreProvider;
import wifi.NetworkHandler;
import wifi.WifiFactory;
import wifi.WifiManagerFacade;
import connection.Authenticator;
import connection.MessageSender;
import connection.SerialProvider;
import device.policy.DevicePolicyCallbacks;
import device.policy.DevicePolicyController2;
import device.policy.PolicyAction;
import device.policy.PolicyControllerFactory;
import device.policy.PolicyEventSink;
import device.policy2.PolicyHandler;
import device.policy2.PolicyHandlerFactory;
import launcher.LauncherController;
import launcher.LauncherControllerProvider;
import logging.LogSender;
import logging.SenderFactory;
import settings.AgentSettings;
import settings.TokenProvider;
import settings.TokenStore;

public abstract class ServiceLocator {
    /**
     * ComponentFactory also backs getAppDeployer and getPackageInspector, each through its own
     * create method.
     */
    public static ShortcutManager getShortcutManager() {
        return ComponentFactory.createShortcutHandler(getContext());
    }

    /**
     * Goes through CertificateFactory2 in app.security, not CertificateComponents, which backs the
     * certificate deployer and service.
     */
    public static CertificateManager getCertificateManager() {
        return CertificateFactory2.create(getContext());
    }

    /**
     * The only getter that calls getInstance rather than a factory method, and it returns
     * TaskQueue under the SystemClock type.
     */
    public static SystemClock getSystemClock() {
        return TaskQueue.getInstance();
    }

    /**
     * PolicyControllerFactory backs four getters, each with a different type: profile owner here,
     * device admin in getDevicePolicyController, profile admin in getDevicePolicyCallbacks and app
     * launcher in getPolicyEventSink.
     */
    public static PolicyAction getPolicyAction() {
        return PolicyControllerFactory.createProfileOwnerPolicy(getContext());
    }

    /**
     * WifiFactory yields both this facade and the network handler below from the same context.
     */
    public static WifiManagerFacade getWifiManagerFacade() {
        return WifiFactory.createWifiManager(getContext());
    }

    public static NetworkHandler getNetworkHandler() {
        return WifiFactory.createNetworkHandler(getContext());
    }

    /**
     * Parser and serializer come from MessageCodecs without a context.
     */
    public static MessageParser getMessageParser() {
        return MessageCodecs.createParser();
    }

    public static MessageSerializer getMessageSerializer() {
        return MessageCodecs.createSerializer();
    }

    /**
     * The only getter declaring a checked exception, so callers must catch or rethrow
     * ProvisioningException.
     */
    public static PolicyManager getPolicyManager() throws ProvisioningException {
        return PolicyManagerFactory.create(getContext());
    }

    /**
     * FileStoreProvider also builds the contact saver returned by getContactSaver.
     */
    public static FileStore getFileStore() {
        return FileStoreProvider.createFileStore(getContext());
    }

    /**
     * Single source of the context for this class; changing it changes what every context-taking
     * getter passes on.
     */
    public static Context getContext() {
        return ARMApplication.getContext();
    }

    public static AppDeployer getAppDeployer() {
        return ComponentFactory.createDeployer(getContext());
    }

    public static CertificateDeployer getCertificateDeployer() {
        // This getter and getCertificateService both come from CertificateComponents.
        return CertificateComponents.createDeploymentHandler(getContext());
    }

    public static CertificateService getCertificateService() {
        return CertificateComponents.createCertificateService(getContext());
    }

    public static MessageSender getMessageSender() {
        return SerialProvider.createMessageSender(getContext());
    }

    public static ContactSaver getContactSaver() {
        return FileStoreProvider.createContactSaver(getContext());
    }

    /**
     * Returns the device admin variant from PolicyControllerFactory, typed as
     * DevicePolicyController2.
     */
    public static DevicePolicyController2 getDevicePolicyController() {
        return PolicyControllerFactory.createDeviceAdminPolicy(getContext());
    }

    public static SyncStore getSyncStore() {
        return SyncStoreProvider.create(getContext());
    }

    /**
     * Two getters return TokenStore: this one uses createTokenStore and getTokenSettingsStore uses
     * createTokenSettingsStore, so the compiler cannot catch a mix-up between them.
     */
    public static TokenStore getTokenStore() {
        return TokenProvider.createTokenStore(getContext());
    }

    public static Authenticator getAuthenticator() {
        // Built without a context, unlike getMessageSender, which comes from the same provider.
        return SerialProvider.createAuthenticator();
    }

    public static FileDeploymentApi getFileDeploymentApi() {
        return HandlerFactory.createFileDeploymentHandler(getContext());
    }

    public static StorageHelper getStorageHelper() {
        // No context is passed here, unlike getFileDeploymentApi from the same factory.
        return HandlerFactory.createStorageHelper();
    }

    public static InventoryCollector getInventoryCollector() {
        return InventoryCollectorFactory.create(getContext());
    }

    public static LauncherController getLauncherController() {
        // Also builds fresh agent settings through getAgentSettings on every call.
        return LauncherControllerProvider.getController(getContext(), getAgentSettings());
    }

    public static LocationTracker getLocationTracker() {
        return LocationTrackerFactory.create(getContext());
    }

    public static LogSender getLogSender() {
        return SenderFactory.createSender(getContext());
    }

    /**
     * NotificationHandlerFactory serves both this handler and, through createSender,
     * getNotificationSender.
     */
    public static NotificationHandler getNotificationHandler() {
        return NotificationHandlerFactory.createHandler(getContext());
    }

    public static NotificationSender getNotificationSender() {
        return NotificationHandlerFactory.createSender(getContext());
    }

    public static PackageInspector getPackageInspector() {
        return ComponentFactory.createPackageManager(getContext());
    }

    /**
     * Comes from device.policy2, separate from the app.policy2 manager returned by
     * getPolicyManager.
     */
    public static PolicyHandler getPolicyHandler() {
        return PolicyHandlerFactory.createPolicyHandler(getContext());
    }

    public static DevicePolicyCallbacks getDevicePolicyCallbacks() {
        return PolicyControllerFactory.createProfileAdminPolicy(getContext());
    }

    public static PolicyEventSink getPolicyEventSink() {
        return PolicyControllerFactory.createAppLauncherPolicy(getContext());
    }

    public static TokenStore getTokenSettingsStore() {
        return TokenProvider.createTokenSettingsStore(getContext());
    }

    /**
     * Reads settings through TokenProvider, the same provider behind both token store getters.
     */
    public static AgentSettings getAgentSettings() {
        return TokenProvider.createAgentSettings(getContext());
    }
}
