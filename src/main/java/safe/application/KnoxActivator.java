package safe.application;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.welririo.client.admin.AdminReceiver;

import java.util.List;

import app.model.ProvisioningException;
import app.model.ServiceLocator;
import logging.FileLogger;
import safe.listener.EmailAccountListener;
import safe.listener.ExchangeAccountListener;
import settings.AgentSettings;

/**
 * Entry point to the Samsung Knox (SAFE) services. Every service getter throws
 * ProvisioningException on a device without Knox. License activation is asynchronous: its result
 * comes back to SAFEBroadcastReceiver.
 */
public class KnoxActivator
{
    private static final String TAG = "KnoxActivator";

    private static KnoxActivator instance;

    private final Context context;

    private KnoxActivator(Context aContext)
    {
        context = aContext;
    }

    /**
     * @return {@code true} on a Samsung device that offers the Knox API.
     */
    public static boolean isKnoxAvailable()
    {
        try {
            return EnterpriseDeviceManager.getAPILevel() > 0;
        }
        catch (Throwable t) {
            // no Knox SDK on the device
            return false;
        }
    }

    public static synchronized KnoxActivator getInstance() throws ProvisioningException
    {
        if (!isKnoxAvailable())
            throw new ProvisioningException("Samsung Knox is not supported on this device");
        if (instance == null)
            instance = new KnoxActivator(ServiceLocator.getContext());
        return instance;
    }

    /**
     * Knox refuses its policy calls until a license is activated for this admin.
     */
    public static boolean isLicenseActivated() throws ProvisioningException
    {
        KnoxActivator knox = getInstance();
        try {
            EnterpriseDeviceManager.getInstance(knox.context).getRestrictionPolicy().isCameraEnabled(false);
            return true;
        }
        catch (SecurityException ex) {
            return false;
        }
    }

    /**
     * @return {@code true} when SAFE may be used: Knox is not switched off in the settings and the
     *         license is activated.
     */
    public static boolean isEnabled() throws ProvisioningException
    {
        return !ServiceLocator.getAgentSettings().isKnoxDisabled() && isLicenseActivated();
    }

    /**
     * SAFE kiosk mode needs Knox with SAFE enabled; a device without Knox simply has none.
     */
    public static boolean isKioskModeAvailable() throws ProvisioningException
    {
        return isKnoxAvailable() && isEnabled();
    }

    /**
     * Asks Knox to activate the license key received from the server; without a Knox license key
     * the backwards compatible key is used.
     */
    public static void activate(Context aContext) throws ProvisioningException
    {
        getInstance();
        AgentSettings settings = ServiceLocator.getAgentSettings();
        String key = settings.getEnterpriseKey();
        String backwardsCompatibleKey = settings.getBackwardsCompatibleEnterpriseKey();
        if (!TextUtils.isEmpty(key)) {
            FileLogger.debug(TAG, "activate(), activating Knox license");
            KnoxEnterpriseLicenseManager.getInstance(aContext).activateLicense(key, aContext.getPackageName());
        }
        else if (!TextUtils.isEmpty(backwardsCompatibleKey)) {
            FileLogger.debug(TAG, "activate(), activating backwards compatible Knox license");
            EnterpriseLicenseManager.getInstance(aContext).activateLicense(backwardsCompatibleKey, aContext.getPackageName());
        }
        else
            throw new ProvisioningException("No Knox license key received");
    }

    /**
     * Activates the license unless Knox is switched off in the settings or already activated.
     */
    public static void initialize(Context aContext) throws ProvisioningException
    {
        if (ServiceLocator.getAgentSettings().isKnoxDisabled() || isLicenseActivated())
            return;
        activate(aContext);
    }

    public boolean grantRuntimePermissions(List<String> aPermissions)
    {
        return new ApplicationServiceImpl(context).grantRuntimePermissions(aPermissions);
    }

    public String getSerialNumber() throws ServiceException
    {
        return new InventoryService(context).getSerialNumber();
    }

    /**
     * Whether the device owner or profile owner hid the package; false when this agent is neither.
     */
    public static boolean isPackageHidden(String aPackageName)
    {
        Context context = ServiceLocator.getContext();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            // the device reports a package it does not have as hidden; hidden packages are still present
            context.getPackageManager().getPackageInfo(aPackageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        try {
            return dpm.isApplicationHidden(AdminReceiver.getComponentName(context), aPackageName);
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            return false;
        }
    }

    public static void setPackageHidden(boolean aHidden, String aPackageName)
    {
        Context context = ServiceLocator.getContext();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            dpm.setApplicationHidden(AdminReceiver.getComponentName(context), aPackageName, aHidden);
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
        }
    }

    public static RestrictionsManager getRestrictionsManager() throws ProvisioningException
    {
        return new SafeRestrictionService(getInstance().context);
    }

    public static AppPolicyManager getAppPolicyManager() throws ProvisioningException
    {
        return new ApplicationServiceImpl(getInstance().context);
    }

    public static KioskModeServiceApi getKioskManager() throws ProvisioningException
    {
        return new KioskModeService(getInstance().context);
    }

    public static InventoryServiceApi getDeviceApi() throws ProvisioningException
    {
        return new InventoryService(getInstance().context);
    }

    public static ExchangeAccountService getExchangeAccountManager() throws ProvisioningException
    {
        Context context = getInstance().context;
        return new ExchangeAccountHandler(context, new ExchangeAccountListener(context));
    }

    public static EmailAccountService getEmailAccountManager() throws ProvisioningException
    {
        Context context = getInstance().context;
        return new EmailAccountHandler(context, new EmailAccountListener(context));
    }
}
