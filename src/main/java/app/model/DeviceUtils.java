package app.model;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.engine.ARMDeviceAdminService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.util.PrivateKeyInfoFactory;
import org.spongycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemWriter;

import wifi.WifiException;
import wifi.WifiManagerFacade;
import app.data.PositionQuality;
import app.deployment.ApplicationDeploymentStatusTask;
import app.deployment.CertificateDeploymentStatusTask;
import app.deployment.ConfigurationProfileDeploymentStatusTask;
import app.deployment.DeviceStatusReportingTask;
import app.deployment.FileDeploymentStatusTask;
import app.deployment.InventoryTask;
import app.deployment.NotificationMessageStatusTask;
import app.deployment.QueryTask;
import app.deployment.SecurityActionStatusTask;
import app.deployment.SystemClock;
import com.google.android.apps.work.dpcsupport.policy.PolicyExemptionsSetter;
import logging.FileLogger;
import safe.application.KnoxActivator;
import settings.AgentSettings;

/**
 * Device, permission and connection helpers used across the client.
 */
public abstract class DeviceUtils {

    /**
     * Uppercase digits, so every hex string from toHex is uppercase.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final char[] SPECIAL_CHARS = {0x21, 0x22, 0x23, 0x24, 0x25, 0x26};

    /**
     * Adds schedule tasks to the system clock.
     *
     * @param settings               the settings containing last query time.
     * @param forceInventorySending  determines if inventory must be always sent.
     * @param schedulePeriodicQuery  determines if repeating query has to be started in addition to
     *                               a one time query.
     */
    public static void addConnectionTasks(AgentSettings settings,
                                          boolean forceInventorySending,
                                          boolean schedulePeriodicQuery) {

        FileLogger.debug("Utils", "addConnectionTasks(), aForceInventorySending=" + forceInventorySending + ", " +
                "aSchedulePeriodicQuery=" + schedulePeriodicQuery);

        // The query period is clamped to at least 15 minutes. For example, a 60-minute setting
        // gives 3,600,000 ms, so the next query falls between now+30 min and now+60 min. A
        // 5-minute setting is raised to 15 minutes, giving a window of now+7.5 min to now+15 min.
        long period = Math.max(settings.getQueryIntervalMinutes() * 60L * 1000L, 15L * 60L * 1000L);
        long queryTime = new Date().getTime() + period / 2;
        long maxQueryTime = new Date().getTime() + period;

        SystemClock clock = ServiceLocator.getSystemClock();
        clock.addTask(ConfigurationProfileDeploymentStatusTask.getInstance());
        clock.addTask(ApplicationDeploymentStatusTask.getInstance());
        clock.addTask(FileDeploymentStatusTask.getInstance());
        clock.addTask(CertificateDeploymentStatusTask.getInstance());
        clock.addTask(SecurityActionStatusTask.getInstance());
        clock.addTask(NotificationMessageStatusTask.getInstance());
        clock.addTask(InventoryTask.getInstance(forceInventorySending));
        clock.addTask(DeviceStatusReportingTask.getInstance());
        clock.addTask(QueryTask.getInstance(schedulePeriodicQuery));

        FileLogger.debug("Utils", "addConnectionTasks(), setting next query time to " + new Date(queryTime) + " - " +
                new Date(maxQueryTime));

        // The window runs from half the period to the full period, and both ends are stored in one
        // edit.
        ServiceLocator.getAgentSettings().edit().setNextConnection(queryTime).setNextConnectionEnd(maxQueryTime).commit();
    }

    /**
     * Removes a list of package names from a list of allowed or blocked packages.
     *
     * @param context  the context, with device admin enabled.
     * @param packages  the IDs of the packages to removed from the lists
     */
    public static void removeBlacklistedInstallers(Context context, List<String> packages) {
        ComponentName adminComponent = new ComponentName(context.getApplicationContext(), AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without an active admin, the lists are left untouched and only a log entry is written.
        if (dpm.isAdminActive(adminComponent)) {
            PolicyExemptionsSetter setter = new PolicyExemptionsSetter(context, adminComponent);

            setter.removeBlacklisted(packages);
        } else {
            FileLogger.debug("Utils", "Admin is not enabled for client, cannot cleanup blacklisted installers.");
        }
    }

    /**
     * Resolves if the given aPackage name is the same as some of the packages that the MDM client 
     * has a dependency on.
     *
     * @param  apPckg a package name
     * @return <code>boolean</code> indicates if aPackage name is some of the packages the MDM
     *                              client has dependencies on.
     */
    public static boolean isWhitelistedPackage(String apPckg) {
        Set<String> whitelist = new HashSet<>(Arrays.asList(
                "com.dcmglobal.client.testing",
                "com.google.android.gms"
        ));

        // A null package name is never matched.
        return apPckg != null && whitelist.contains(apPckg);
    }

    /**
     * Returns the name of the first Google work account on the device, or null if there is none
     * or the accounts cannot be read.
     */
    public static String getWorkAccountName(Context context) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) ==
                PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google.work");
            // When several work accounts exist, only the first one's name is returned.
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        }
        return null;
    }

    /**
     * Resolves how the client manages the device.
     */
    public static ManagementMode getManagementType(Context context) {
        ManagementMode type = ManagementMode.NORMAL;
        // Without a policy manager, the mode stays NORMAL.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null) {
            String packageName = context.getPackageName();
            // The organization-owned managed profile check must come first. The client is also
            // profile owner in that mode, so checking profile owner first would report
            // PROFILE_OWNER instead.
            if (isOrgOwnedWithManagedProfile(context)) {
                type = ManagementMode.WORK_PROFILE_ON_COD;
            } else if (dpm.isProfileOwnerApp(packageName)) {
                type = ManagementMode.PROFILE_OWNER;
            } else if (dpm.isDeviceOwnerApp(packageName)) {
                type = ManagementMode.DEVICE_OWNER;
            }
        }
        return type;
    }

    /**
     * Find all imeis/MEIDS on the device.
     */
    public static String getAllImeis(Context context) {

        AgentSettings settings = ServiceLocator.getAgentSettings();
        String allIMEIs = settings.getAllImeis();
        // The joined list is cached, so slots are read only while no non-empty value is stored. An
        // empty result is not cached and is resolved again on the next call.
        if (TextUtils.isEmpty(allIMEIs)) {

            ManagementMode type = getManagementType(context);
            FileLogger.verbose("Utils", "Resolving every IMEI/MEID (management type " + type + ", API level " +
                    Build.VERSION.SDK_INT + ")");

            // From Android 10 on, the IDs of all slots are only read when the client manages the device;
            //  otherwise, and below Android 8, only the single device ID is resolved.
            if ((type == ManagementMode.DEVICE_OWNER || type == ManagementMode.WORK_PROFILE_ON_COD ||
                    type == ManagementMode.PROFILE_OWNER || Build.VERSION.SDK_INT < 29) &&
                    Build.VERSION.SDK_INT >= 26) {

                // Without READ_PHONE_STATE, no telephony manager is obtained and the result stays
                // empty.
                boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED;
                TelephonyManager telephonyManager = null;
                if (permissionGranted) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                }

                if (telephonyManager != null) {
                    List<String> resolvedImeis = new ArrayList<String>();
                    int devicesSupported = DeviceUtils.getPhoneCount(telephonyManager);

                    for (int i = 0; i < devicesSupported; i++) {
                        String imei = getDeviceIdForSlot(telephonyManager, i);
                        if (!TextUtils.isEmpty(imei)) {
                            resolvedImeis.add(normalizeImei(imei));
                        }
                    }

                    if (!resolvedImeis.isEmpty()) {
                        // Slot IDs are joined with commas and no spaces, for example "A,B" for two
                        // slots.
                        allIMEIs = TextUtils.join(",", resolvedImeis);
                    }
                }
            } else {
                // getImei applies its own management mode and API level checks and its own cache.
                allIMEIs = getImei(context);
            }

            if (!TextUtils.isEmpty(allIMEIs)) {
                FileLogger.debug("Utils", "getAllIMEIs(), all devices IMEIs: '" + allIMEIs + "'");
                settings.edit().setAllImeis(allIMEIs).commit();
            }
        }

        return allIMEIs;
    }

    public static int getPhoneCount(TelephonyManager telephonyManager) {
        // getActiveModemCount replaces getPhoneCount from API 30 on. Both give the number of slots
        // to iterate.
        if (Build.VERSION.SDK_INT >= 30) {
            return telephonyManager.getActiveModemCount();
        } else {
            return telephonyManager.getPhoneCount();
        }
    }

    /**
     * Returns the stored public key in PEM format, generating and storing a new key pair first
     * if none is stored.
     * @return the public key, or null on failure
     */
    public static String getPublicKeyPem() {
        AgentSettings settings = ServiceLocator.getAgentSettings();

        byte[] publicKey = settings.getRsaPublicKey();
        // When no key is stored, a new pair is generated and stored first. Failure to generate
        // returns null without writing a PEM.
        if (publicKey == null && !storeNewRsaKeyPair(settings.edit())) {
            return null;
        }

        PemWriter writer = null;
        try {
            StringWriter stringWriter = new StringWriter();
            writer = new PemWriter(stringWriter);
            // The key is read from settings again because the local variable is still null after a
            // fresh pair was stored.
            writer.writeObject(new PemObject("PUBLIC KEY", settings.getRsaPublicKey()));
            writer.flush();

            return stringWriter.toString();
        } catch (IOException ignored) {
            FileLogger.warn("Utils", "Failed to get public key in PEM format");
        } finally {
            closeQuietly(writer);
        }
        return null;
    }

    /**
     * Generate a random lowercase alphabets including values between a and z.
     * @return character from order of lowercase alphabet
     */
    public static String randomLowercaseLetter() {
        // nextInt(26) gives 0 to 25, so adding 97 yields 'a' to 'z'.
        return String.valueOf((char) (new SecureRandom().nextInt(26) + 97));
    }

    /**
     * Generate a random number.
     * @return random number
     */
    public static String randomDigit() {
        return String.valueOf(new SecureRandom().nextInt(10));
    }

    /**
     * Generate a random special character.
     * @return a special character
     */
    public static String randomSpecialChar() {
        Random random = new SecureRandom();
        // Each entry of SPECIAL_CHARS is picked with equal chance.
        return String.valueOf(SPECIAL_CHARS[random.nextInt(SPECIAL_CHARS.length)]);
    }

    /**
     * Generate a random uppercase alphabets including values between A and Z.
     * @return character from order of uppercase alphabet
     */
    public static String randomUppercaseLetter() {
        // nextInt(26) gives 0 to 25, so adding 65 yields 'A' to 'Z'.
        return String.valueOf((char) (new SecureRandom().nextInt(26) + 65));
    }

    /**
     * Retrieves the permissions requested by a package whose protection level is dangerous,
     * i.e. the runtime permissions.
     *
     * @param  packageInfo the package manager
     * @param  packageName the package name to look up
     *
     * @return a list of the requested runtime permissions
     */
    private static List getNormalPermissions(PackageManager packageInfo,
                                             String packageName) {
        List<String> declaredPermissions = new ArrayList<>();

        String[] manifestPermissions;
        PackageInfo packageInformation;

        try {
            packageInformation = packageInfo.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // An unknown package or one without requested permissions gives an empty list, not
            // null.
            if (packageInformation != null && packageInformation.requestedPermissions != null) {
                manifestPermissions = packageInformation.requestedPermissions;

                for (String permission : manifestPermissions) {
                    if (isNormalPermission(packageInfo, permission)) {
                        declaredPermissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            FileLogger.errorWithThrowable("Utils", ex, "Could not retrieve info about the package: " + packageName);
        }

        return declaredPermissions;
    }

    /**
     * Checks whether the base protection level of a permission is dangerous.
     */
    private static boolean isNormalPermission(PackageManager packageManager, String permission) {
        boolean result = false;
        try {
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
            // PROTECTION_MASK_BASE strips added flags, so a dangerous permission with extra flags
            // still matches.
            if (permissionInfo != null
                    && (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            FileLogger.info("Utils", "Could not retrieve info about the aPermission: " + permission);
        }
        return result;
    }

    public static String sha1Hex(byte[] source, int length) {
        // The limit is 40 because a SHA-1 digest is 20 bytes, or 40 hex characters.
        if (length > 40) {
            throw new IllegalArgumentException("aResultLength can't be more than SHA1 maximum length");
        } else if (length < 0) {
            throw new IllegalArgumentException("aResultLength can't be less than zero");
        }

        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(source, 0, source.length);
            // The character count is halved into a byte count, so 40 gives all 20 digest bytes and
            // an odd count drops the last character. For example, 7 gives 3 bytes and 6
            // characters.
            return toHex(sha1.digest(), length / 2);
        } catch (NoSuchAlgorithmException ex) {
            FileLogger.error("Utils", "SHA1 is not available");
            FileLogger.errorThrowable("Utils", ex);
        }

        return null;
    }

    public static String getSerialNumber(Context context) {
        // A profile owner without an organization-owned device gets null from API 29 on.
        ManagementMode type = getManagementType(context);
        // From Android 10 on, the serial is only read when the client is device owner or manages
        //  an organization-owned work profile.
        if (ManagementMode.DEVICE_OWNER.equals(type) || type == ManagementMode.WORK_PROFILE_ON_COD || Build.VERSION.SDK_INT < 29) {
            try {
                // Up to API 27, Build.SERIAL is used. From API 28, getSerial requires
                // READ_PHONE_STATE, so the method returns null without it.
                if (Build.VERSION.SDK_INT <= 27) {
                    return Build.SERIAL;
                } else if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return Build.getSerial();
                }
            } catch (SecurityException ex) {
                FileLogger.debugWithThrowable("Utils", ex, "Could not retrieve serial number due to security exception");
            }
        }

        return null;
    }

    public static String getGatewayUrl() {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        return settings.getServerAddress() + "/" + settings.getServerGuid() + "/android.ashx";
    }

    public static String getSystemUpdatePolicyDescription(Context context) {
        // Below API 26, or when not device owner, the text is a fixed "N/A" and the policy manager
        // is never queried.
        if (Build.VERSION.SDK_INT < 26 || !ManagementMode.DEVICE_OWNER.equals(getManagementType(context))) {
            // The system update policy is only reported on API 26 and higher, and when in Device Owner mode
            return "N/A";
        }

        try {
            StringBuilder descriptionBuilder = new StringBuilder();

            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            SystemUpdatePolicy policy = dpm.getSystemUpdatePolicy();
            if (policy == null) {
                descriptionBuilder.append("Not set");
            } else {
                // A windowed policy with a start of 120 and an end of 240 is described as
                // "Windowed (02:00-04:00)".
                switch (policy.getPolicyType()) {
                    case SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC:
                        descriptionBuilder.append("Automatic");
                        break;
                    case SystemUpdatePolicy.TYPE_INSTALL_WINDOWED:
                        descriptionBuilder.append("Windowed (");
                        descriptionBuilder.append(formatMinutesOfDay(policy.getInstallWindowStart()));
                        descriptionBuilder.append("-");
                        descriptionBuilder.append(formatMinutesOfDay(policy.getInstallWindowEnd()));
                        descriptionBuilder.append(")");
                        break;
                    case SystemUpdatePolicy.TYPE_POSTPONE:
                        descriptionBuilder.append("Postpone");
                        break;
                    default:
                        descriptionBuilder.append("Unknown");
                }
            }

            return descriptionBuilder.toString();
        } catch (Exception ignored) {
            return "Could not be determined";
        }
    }

    public static int getVersionCode(Context context) {
        // 0 is returned if the package info cannot be read.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            FileLogger.errorThrowable("Utils", ex);
        }

        return versionCode;
    }


    public static String getVersionName(Context context) {
        // An empty string is returned if the package info cannot be read.
        String version = "";
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            FileLogger.errorThrowable("Utils", ex);
        }

        return version;
    }

    public static String getWifiMacAddress(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String macAddress;
        // The device owner reads the MAC through the policy manager. Other modes go through the
        // Wi-Fi facade.
        if (dpm != null && dpm.isDeviceOwnerApp((context.getPackageName()))) {
            // Use the dpm to obtain the mac address
            macAddress = dpm.getWifiMacAddress(AdminReceiver.getComponentName(context));
        } else {
            WifiManagerFacade wifiManagerFacade = ServiceLocator.getWifiManagerFacade();
            boolean isWifiHotspotEnabled;
            try {
                isWifiHotspotEnabled = wifiManagerFacade.isWifiApEnabled();
            } catch (WifiException ex) {
                FileLogger.warn("Utils", "Could not retrieve WiFi hotspot status");
                // A failed hotspot check is treated as disabled, so the MAC is still read.
                isWifiHotspotEnabled = false;
            }

            if (isWifiHotspotEnabled) {
                FileLogger.info("Utils", "WiFi hostpot is enabled, skipping MAC collection");
                macAddress = null;
            } else {
                macAddress = wifiManagerFacade.getMacAddress();
            }
        }

        return macAddress;
    }

    public static boolean hasAllFilesAccess() {
        // Below API 30 there is no all-files access permission, so access is reported as granted.
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }

        return true;
    }

    
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        // A null context or an empty permission gives false without a lookup.
        if (context != null && !TextUtils.isEmpty(permission)) {
            hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        FileLogger.debug("Utils", "hasPermission(), aPermission=" + permission + ", result=" + hasPermission);

        return hasPermission;
    }

    /**
     * Returns the passed string if it is not empty, otherwise returns the given default 
     * value.
     *
     * @param  aValue The value to be passed through
     * @param  defValue the default value which is returned if aValue is empty
     *
     * @return <code>String</code> aValue if it is not empty, otherwise defValue
     */
    public static String firstNonEmpty(String aValue, String defValue) {
        // Both null and "" fall back to the default.
        return TextUtils.isEmpty(aValue) ? defValue : aValue;
    }

    /**
     * Returns the passed object if it is not null, otherwise returns the given default 
     * object.
     *
     * @param  aValue The value to be passed through
     * @param  defValue the default value which is returned if aValue is null
     *
     * @return aValue if it is not null, otherwise defValue
     */
    public static <T> T firstNonNull(T aValue, T defValue) {
        return aValue == null ? defValue : aValue;
    }

    /**
     * Reads a InputStream to a String.
     *
     * @param  stream InputStream to read
     *
     * @return <code>String</code> result of the successful read or null if an error occured
     */
    public static String readStreamToString(InputStream stream) {
        String result = null;
        try {
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            // The stream is read to its end but not closed here, so the caller keeps ownership.
            // The bytes are decoded as UTF-8.
            while ((length = stream.read(buffer)) != -1) {
                bufferStream.write(buffer, 0, length);
            }
            result = new String(bufferStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Failed to read stream contents");
        }
        return result;
    }

    /**
     * Determines if an application is installed on the device.
     *
     * @param  context the current context
     * @param  packageName the package name to ask for
     *
     * @return <code>boolean</code> indicating if the application is installed
     */
    public static boolean isApplicationInstalled(Context context, String packageName) {
        boolean applicationInstalled;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            applicationInstalled = true;
        } catch (PackageManager.NameNotFoundException notFound) {
            applicationInstalled = false;
        }

        FileLogger.debug("Utils", "isApplicationInstalled(), aPackage=" + packageName + ", result: " +
                applicationInstalled);
        return applicationInstalled;
    }

    /** Tests if a string is base64 encoded. */
    public static boolean isBase64(String base64) {
        // Every accepted group is four characters long, including padding. The length must
        // therefore be a multiple of four, and an empty string never matches.
        Pattern Base64 = Pattern.compile(
                "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
        );

        return Base64.matcher(base64).matches();
    }

    /**
     * Returns whether the device is in direct boot mode based on the storage encryption status of 
     * the device.
     *
     * @param  context the current context
     *
     * @return <code>boolean</code> indicating the device is in direct boot mode
     */
    public static boolean isInDirectBootMode(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        int storageEncryptionStatus = devicePolicyManager.getStorageEncryptionStatus();
        boolean isUserUnlocked = isUserUnlocked(context);
        // Both conditions must hold. A locked user on a device without per-user (file-based)
        // encryption is not reported as being in direct boot.
        FileLogger.debug("Utils", "isInDirectBootMode(), user unlocked: " + isUserUnlocked + ", storage " +
                "encryption status: " + storageEncryptionStatus);

        return (!isUserUnlocked) && storageEncryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
    }

    /**
     * Returns whether the user is unlocked.
     *
     * @param  context the current context
     *
     * @return <code>boolean</code> indicating whether the user is unlocked.
     */
    public static boolean isUserUnlocked(Context context) {
        return androidx.core.os.UserManagerCompat.isUserUnlocked(context);
    }

    /**
     * Returns whether some Google account of type work has been added to the device.
     *
     * @param  context the current context
     *
     * @return <code>boolean</code> indicating whether some work account is added to the device.
     */
    public static boolean hasWorkAccount(Context context) {
        boolean hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) ==
                PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.google.work");
            return accounts.length > 0;
        }

        return false;
    }

    public static String getUserAgent(Context context) {
        String versionRelease = Build.VERSION.RELEASE;
        String deviceModel = Build.MODEL;
        String mdmClientVersionName = getVersionName(context);

        // The version name comes from getVersionName, so it is empty when the package info cannot
        // be read.
        String userAgentPrefix = "MDOnline/" + mdmClientVersionName + " (Android " + versionRelease +
                "; " + deviceModel + ")";

        return userAgentPrefix;
    }

    /**
     *  Wait for aSeconds seconds.
     *
     *  @param aSeconds number of seconds to wait for
     */
    public static void sleepSeconds(int aSeconds) {
        FileLogger.debug("Utils", "sleep(), aSeconds=" + aSeconds);

        try {
            // The seconds are widened to long before multiplying, so large values do not overflow
            // int. An interrupt ends the wait early and is only logged.
            Thread.sleep(aSeconds * 1000L);
        } catch (InterruptedException ite) {
            FileLogger.warn("Utils", "sleep() interrupted");
        }
    }

    /**
     * Closes a Closeable, ignoring any IOException that occur.
     *
     * @param aCloseable Closeable to close
     */
    public static void closeQuietly(Closeable aCloseable) {
        try {
            if (aCloseable != null) {
                aCloseable.close();
            }
        } catch (IOException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Failed to close stream");
        }
    }

    /**
     * Checks if a service is running
     *
     * @param aCx context of the application
     * @param aServiceClass the class of the service
     *
     * @return a boolean indicating if the service is running
     */
    public static boolean isServiceRunning(Context aCx, Class aServiceClass) {
        boolean isRunning = false;

        ActivityManager manager = (ActivityManager) aCx.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26, getRunningServices reports only the caller's own services. Matching is done
        // by fully qualified class name.
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (aServiceClass.getName().equals(serviceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        FileLogger.debug("Utils", "isServiceRunning(), result=" + isRunning);
        return isRunning;
    }

    /**
     * Creates a gzip compressed version of a string
     *
     * @param aString string to compress
     *
     * @return a gzipped version of the string
     */
    public static byte[] gzipCompress(String aString) {
        byte[] gzippedBytes = null;
        if (aString != null) {
            ByteArrayOutputStream os = null;
            GZIPOutputStream gzipOS = null;

            try {
                os = new ByteArrayOutputStream();
                gzipOS = new GZIPOutputStream(os);
                // getBytes uses the platform default charset. A null input returns null without
                // compressing.
                gzipOS.write(aString.getBytes());

                // The gzip stream must be closed before the bytes are read, because closing writes
                // the trailer. Without it the output is truncated.
                closeQuietly(gzipOS);
                // Fields set to null after closing keep the finally block from closing them a
                // second time.
                gzipOS = null;

                gzippedBytes = os.toByteArray();

                closeQuietly(os);
                os = null;
            } catch (IOException io) {
                FileLogger.warnWithThrowable("Utils", io, "Failed to compress source string");
            } finally {
                closeQuietly(os);
                closeQuietly(gzipOS);
            }
        }

        return gzippedBytes;
    }

    public static boolean isSimPinPromptActive(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mgr.getSimState();
        // Both a PIN and a PUK request count as an active prompt.
        boolean isActive = simState == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                simState == TelephonyManager.SIM_STATE_PUK_REQUIRED;

        FileLogger.debug("Utils", "isSimPinCodePromptActive(): " + isActive);

        return isActive;
    }

    /**
     *  Counts how many satellites partook in a fix.
     *
     *  This information is found in the NMEA message, at the positions 3 to 14.
     *  Each part is a satellite identification.
     *  Depending on if there is any IDs in these 12 positions, the count is resolved.
     *
     *  @param aParts The NMEA message, split
     *
     *  @return the number of satellites contained in the aParts
     */
    private static int countSatellites(String[] aParts) {
        int count = 0;

        // Fields 3 to 14 are the twelve satellite ID slots of a GSA sentence. Each non-empty slot
        // counts as one satellite.
        if (aParts.length > 14) {
            for (int i = 3; i < 15; i++) {
                if (!"".equals(aParts[i]) && !android.text.TextUtils.isEmpty(aParts[i])) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Parses a NMEA message an returns info relevant for quality of a fix.
     *
     * @param aTimeStamp Timestamp of NMEA message
     * @param aNmeaSentence NMEA message to parse
     *
     * @return a <code>PositionQuality</code> object if parsing was successful, otherwise null
     */
    public static PositionQuality parseNmeaMessage(long aTimeStamp, String aNmeaSentence) {
        PositionQuality quality = null;

        // String.split drops trailing empty fields, so the optional fields are guarded by length
        // checks before being read.
        String[] parts = aNmeaSentence.split(",");
        // parts[0] is message type
        // parts[2] is 2D or 3D, '3' is 3D, '2' is 2D, '1' means not available
        if (parts[0].length() == 6 && parts[0].charAt(0) == '$' &&
                parts[0].endsWith("GSA") && !"1".equals(parts[2])) {

            quality = new PositionQuality();
            quality.setNmeaTimestamp(aTimeStamp);

            // Position 16 is HDOP
            quality.setHdop((parts.length > 16 && !android.text.TextUtils.isEmpty(parts[16])) ? parts[16] : null);

            // Strip out checksum from last piece in string
            quality.setVdop((parts.length > 17 && !android.text.TextUtils.isEmpty(parts[17])) ? parts[17].split("\\*")[0] : null);

            quality.setSatelliteCount(countSatellites(parts));

            FileLogger.verbose("Utils", "parseNmeaMessage(), parsing successful: HDOP=" + quality.getHdop() +
                    ", VDOP=" + quality.getVdop() + ", timestamp=" + quality.getNmeaTimestamp() + ", satellites=" +
                    quality.getSatelliteCount());
        }

        return quality;
    }

    /**
     * Attempts to resolve a imei using all available APIs.
     *  
     * @param telephonyManager the manager the use for resolving ID
     */
    private static String forceResolveDeviceId(TelephonyManager telephonyManager) {
        String deviceId = null;
        int devicesSupported = DeviceUtils.getPhoneCount(telephonyManager);

        if (devicesSupported > 0) {
            // The loop stops at the first slot that yields a non-empty ID, so later slots are
            // never read.
            for (int i = 0; i < devicesSupported && android.text.TextUtils.isEmpty(deviceId); i++) {
                deviceId = getDeviceIdForSlot(telephonyManager, i);
            }
        }
        FileLogger.debug("Utils", "Tried to forcefully resolve device ID: " + deviceId);

        return deviceId;
    }

    public static void reinstallSelf(Context context) {
        FileLogger.debug("Utils", "reInstallSelf()");
        // The installed package is streamed from storage into a package installer session.
        PackageInstaller.Session session = null;
        int sessionId = 0;
        InputStream in = null;
        OutputStream out = null;

        try {
            // Get input stream for reading the installed package
            in = new FileInputStream(context.getApplicationInfo().publicSourceDir);

            // Attach installer to this session
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            // Dangerous permissions requested by the package are passed as allowlisted restricted
            // permissions for the new install.
            Set<String> exemptedPermissions = new HashSet<String>(getNormalPermissions(
                    context.getPackageManager(),
                    "com.dcmglobal.client.testing"));

            sessionParams.setWhitelistedRestrictedPermissions(exemptedPermissions);

            sessionParams.setAppPackageName("com.dcmglobal.client.testing");

            sessionId = packageInstaller.createSession(sessionParams);
            session = packageInstaller.openSession(sessionId);
            out = session.openWrite("com.dcmglobal.client.testing", 0, -1);

            byte[] buffer = new byte[65536];
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // fsync persists the written bytes to the session before it is committed.
            session.fsync(out);

        } catch (IOException other) {
            FileLogger.warnWithThrowable("Utils", other, "Error while re-installing client");
            sessionId = 0;
        } finally {
            closeQuietly(in);
            closeQuietly(out);

            if (sessionId > 0) {
                // Create a pending intent
                FileLogger.debug("Utils", "reInstallSelf(), committing intent");
                Intent intent = new Intent("com.example.client.REINSTALL_COMPLETE");
                // The session ID serves as the request code, so each session gets its own
                // PendingIntent.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                        PendingIntent.FLAG_IMMUTABLE);

                // Commit and flush current transaction.
                session.commit(pIntent.getIntentSender());
            } else if (session != null) {
                session.abandon();
            }
        }
    }

    public static String getDeviceIdForSlot(TelephonyManager telephonyManager, int index) {
        String deviceId = null;
        try {
            deviceId = telephonyManager.getImei(index);
        } catch (Exception ex) {}

        // Each lookup falls through to the next when it returns empty or throws. IMEI is tried
        // first, then MEID, then the legacy device ID. Any exception, including SecurityException,
        // is swallowed, so the result is null when all three fail.
        if (android.text.TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = telephonyManager.getMeid(index);
            } catch (Exception ex) {}
        }

        if (android.text.TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = telephonyManager.getDeviceId(index);
            } catch (Exception ex) {}
        }

        return deviceId;
    }

    public static boolean isRoamingOnMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        FileLogger.debug("Utils", "Device is currently connected to a network: " +
                (activeNetwork != null && activeNetwork.isConnected()));

        boolean isRoaming = false;
        // Only an active network of the mobile type counts. Wi-Fi use while the SIM is roaming
        // returns false, and no active network also returns false.
        if (activeNetwork != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean isRoamingOnMobile = telephonyManager.isNetworkRoaming();

            boolean isMobileNetwork = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

            FileLogger.debug("Utils", "Current network type is mobile: " + isMobileNetwork +
                    ", current network is roaming: " + isRoamingOnMobile);

            isRoaming = isMobileNetwork && isRoamingOnMobile;
        }

        return isRoaming;
    }

    /**
     * Cancels the scheduled query jobs.
     */
    public static void cancelQueryJobs() {
        androidx.work.WorkManager.getInstance().cancelAllWorkByTag("PeriodicQueryJob");
        androidx.work.WorkManager.getInstance().cancelAllWorkByTag("InitialQueryJob");
        androidx.work.WorkManager.getInstance().cancelAllWorkByTag("RetryQueryJob");
    }

    /**
     * Returns whether the device brand is "generic".
     */
    public static boolean isEmulator() {
        // Only the brand is compared, case-insensitively.
        return Build.BRAND.equalsIgnoreCase("generic");
    }

    /**
     * Performs a single connection by cancelling existing query jobs and scheduling the connection
     * tasks, unless the device is roaming and roaming is not allowed.
     *
     * @param aForceInventorySending A boolean indicating whether inventory is always sent
     */
    private static void startSingleConnection(AgentSettings settings, boolean aForceInventorySending)
    {
        FileLogger.debug("Utils", "startSingleConnection(), aForceInventorySending= " + aForceInventorySending);

        // The roaming check runs before any cancellation, so when roaming is not allowed the
        // existing query jobs remain scheduled.
        if (!settings.isRoamingAllowed() && isRoamingOnMobile(ServiceLocator.getContext()))
        {
            FileLogger.debug("Utils", "startSingleConnection(), device is roaming and roaming is not allowed " +
                    "-> not querying");
            return;
        }

        // Cancel potential existing jobs
        DeviceUtils.cancelQueryJobs();

        // The periodic query is always requested here. Only the inventory flag differs between
        // callers.
        DeviceUtils.addConnectionTasks(settings, aForceInventorySending, true);
    }

    public static boolean isProvisioningAllowed(Context context, String action) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isProvisioningAllowed(action);
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        byte[] bytes = null;

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100. A null bitmap returns null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
        }

        return bytes;
    }

    public static String getDeviceIdentifier(Context context) {
        String imei = getImei(context);
        // The IMEI is preferred. The Wi-Fi MAC is used only when no IMEI resolves, and it may also
        // be null.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return getWifiMacAddress(context);
    }

    /**
     * Checks whether the device is organization-owned with a managed profile.
     *
     * @return true on API 30 and higher if the device is organization-owned with a managed profile,
     *         false otherwise.
     */
    public static boolean isOrgOwnedWithManagedProfile(Context context) {
        DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The API level is checked before the call, because
        // isOrganizationOwnedDeviceWithManagedProfile only exists from API 30. Short-circuiting
        // keeps older devices from reaching it.
        return dpm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && dpm.isOrganizationOwnedDeviceWithManagedProfile();
    }

    private static boolean storeNewRsaKeyPair(AgentSettings.SettingsEditor editor) {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        try {
            // The public exponent is 0x10001 (65537), with a 2048-bit modulus and prime certainty
            // 80.
            generator.init(new RSAKeyGenerationParameters(
                    new BigInteger("10001", 16), SecureRandom.getInstance("SHA1PRNG"), 2048, 80));

            AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();

            byte[] privateKey = PrivateKeyInfoFactory.createPrivateKeyInfo(keyPair.getPrivate()).getEncoded();
            byte[] publicKey = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keyPair.getPublic()).getEncoded();
            // The private and public keys are written in one edit, so one is never stored without
            // the other.
            editor.setRsaPrivateKey(privateKey).setRsaPublicKey(publicKey).commit();
            return true;
        } catch (NoSuchAlgorithmException ex) {
            // The method returns false on either failure, and nothing is stored.
            FileLogger.warnWithThrowable("Utils", ex, "Could not create RSA key pair");
        } catch (IOException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Could not store new RSA key pair");
        }
        return false;
    }

    public static String listToString(List list) {
        StringBuilder sb = new StringBuilder();
        if (list == null) {
            sb.append("null");
        } else {
            for (Object item : list) {
                // Items are separated by ", ", so [a, null] gives "a, null". A null list gives
                // "null" and an empty list gives "".
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(item == null ? "null" : item.toString());
            }
        }
        return sb.toString();
    }

    public static byte[] decryptAes(byte[] secret, byte[] data) {
        byte[] decrypted = null;
        try {
            // The key length must be a valid AES size. Otherwise init throws InvalidKeyException
            // and the method returns null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret, "AES");
            // The plain "AES" transformation uses the provider's default mode and padding, so data
            // must be encrypted with the same defaults.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decrypted = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                 | BadPaddingException | IllegalBlockSizeException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "decryptAes(), decryption failed");
        }
        return decrypted;
    }

    public static void logGrantedRuntimePermissions(Context context) {
        FileLogger.debug("Utils", "logCurrentRuntimePermissionsAndLocationTracking()");
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            List grantedRuntimePermissions = new ArrayList();

            if (pi != null && pi.requestedPermissions != null) {
                for (String p : pi.requestedPermissions) {
                    // Background location is always included, whatever its protection level. Only
                    // permissions currently granted are logged.
                    boolean isNormalPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION.equalsIgnoreCase(p) || isNormalPermission(pm, p);
                    if (isNormalPermission && androidx.core.content.ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                        grantedRuntimePermissions.add(p);
                    }
                }
            }

            FileLogger.debug("Utils", "List of granted runtimepermissions and location tracking: " + TextUtils.join(", ", grantedRuntimePermissions));
        } catch (Exception e) {
            FileLogger.errorWithThrowable("Utils", e, "Error logging current runtime permissions and location tracking.");
        }
    }

    public static long enqueueDownload(Context context, Uri uri, boolean visibleInDownloadsUi, boolean meteredNetworksAllowed) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setVisibleInDownloadsUi(visibleInDownloadsUi);
        request.setAllowedOverMetered(meteredNetworksAllowed);

        // The returned ID identifies the download in later DownloadManager queries.
        return downloadManager.enqueue(request);
    }

    private static String formatMinutesOfDay(int minutes) {
        // Accepted minutes run from 0 to 1440 inclusive, so 90 gives "01:30" and 1440 gives
        // "24:00". Anything outside gives "N/A".
        if (minutes < 0 || minutes > 24 * 60) {
            return "N/A";
        }

        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Converts a given device-independent pixel value to an absolute pixel value for the current
     * device.
     *
     * @param context the application context.
     * @param dp the value to convert.
     *
     * @return the converted absolute value for the current device.
     */
    public static int dpToPx(Context context, int dp) {
        // The density scales dp to pixels and rounds half up. For example, 16 dp at density 2.0 is
        // 32 px, and 3 dp at 1.5 is 4.5, which rounds to 5 px.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Split a duration in milliseconds into days, hours, minutes and seconds.
     *
     * @param duration duration in milliseconds
     * @return an array of int with days, hours, minutes and seconds at position 0 to 3
     */
    public static int[] splitDuration(long duration) {
        int[] retVal = new int[4];

        // A non-positive duration returns all zeros, since a new int array starts zeroed.
        if (duration <= 0) {
            retVal[0] = 0;
            retVal[0] = 0;
        } else {
            // Whole units are taken in turn and the remainder passed on. For example, 90,061,000
            // ms gives 1 day, 1 hour, 1 minute and 1 second. Leftover milliseconds are dropped.
            retVal[0] = (int) (duration / 86400000L);
            duration %= 86400000L;

            retVal[1] = (int) (duration / 3600000L);
            duration %= 3600000L;

            retVal[2] = (int) (duration / 60000L);
            duration %= 60000L;

            retVal[3] = (int) (duration / 1000);
        }

        return retVal;
    }

    public static String dpiToDensity(int dpi) {
        // A known density gets its bucket name, so 320 gives "320 (xhdpi)". Any other value is
        // returned as the bare number, for example "400", and logged.
        String density = String.valueOf(dpi);
        switch (dpi) {
            case 120:
                density += " (ldpi)";
                break;
            case 160:
                density += " (mdpi)";
                break;
            case 240:
                density += " (hdpi)";
                break;
            case 213:
                density += " (tvdpi)";
                break;
            case 320:
                density += " (xhdpi)";
                break;
            case 480:
                density += " (xxhdpi)";
                break;
            case 640:
                density += " (xxxhdpi)";
                break;
            default:
                FileLogger.warn("Utils", "dpiToDensity(), non standard screen density: " + dpi);
        }

        return density;
    }

    /**
     * Transforms an IMEI into a normalized form.
     *
     * This means that the string is trimmed from spaces,
     * and validates that the IMEI is not the 'template' IMEI.
     *
     * @param imei the IMEI to normalize
     *
     * @return the normalized IMEI or null, if it was invalid
     */
    public static String normalizeImei(String imei) {
        // The template IMEI is treated as invalid
        String testImei = "012345678912345";

        // The template check runs on the raw value, before spaces are removed. A null input
        // returns null.
        if (imei == null || imei.equals(testImei)) {
            return null;
        }

        return imei.replace(" ", "");
    }

    /**
     * Ensure that the MDM client service, if needed, is running.
     *
     * On API 26 and higher the service is started in the foreground when it is needed
     * and not already running.
     */
    public static void ensureServiceRunning(Context context) {
        // The service is only started when it is needed and not already running. Below API 26
        // nothing is started here.
        if (Build.VERSION.SDK_INT >= 26 && (ARMDeviceAdminService.isServiceNeeded(context) &&
                !isServiceRunning(context, ARMDeviceAdminService.class))) {
            FileLogger.debug(
                    "Utils",
                    "ensureServiceRunning(), API level is at least 26 and service is not running, starting " +
                            "foreground service"
            );
            try {
                // From API 26, a service started this way must promote itself to the foreground
                // soon after starting. Start failures are logged and not rethrown.
                context.startForegroundService(new Intent(context, ARMDeviceAdminService.class));
            } catch (Exception e) {
                FileLogger.warnWithThrowable("Utils", e, "Foreground service could not be started.");
            }
        } else {
            FileLogger.debug(
                    "Utils",
                    "ensureServiceRunning(), API level is lower than 26 or Work Profile/Fully Managed or " +
                            "service is already running, ignoring"
            );
        }
    }

    /**
     * Deletes the current Firebase token in the background and requests a new one.
     */
    public static void refreshFirebaseToken() {
        // The delete and fetch calls run on a background thread and not on the caller's thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FirebaseMessaging.getInstance().deleteToken();
                DeviceUtils.getFirebaseToken();
                FileLogger.debug("Utils", "Refreshed Firebase token");
                return null;
            }
        }.execute();
    }

    /**
     * Generates 32 random bytes, or returns null if the generator is not available.
     */
    public static byte[] generateRandomToken() {
        byte[] token;
        try {
            // generateSeed returns exactly 32 bytes. A missing SHA1PRNG provider yields null.
            token = SecureRandom.getInstance("SHA1PRNG").generateSeed(32);
        } catch (NoSuchAlgorithmException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Failed to generate random password token");
            token = null;
        }
        return token;
    }

    /**
     * Registers a receiver, marking it exported on API 33 and higher.
     */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the exported flag is passed explicitly, so other apps can send to the
        // receiver. Older levels use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            // The receiver is registered as exported, so broadcasts from other apps reach it.
            return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Rounds a value half up to the given number of decimals.
     */
    public static double roundDecimals(double value, int decimals) {
        // A negative number of decimals is rejected before any rounding.
        if (decimals < 0) {
            throw new IllegalArgumentException("aDecimals can't have a negative value");
        }
        // new BigDecimal(double) uses the exact binary value, so 2.675 rounded to 2 decimals gives
        // 2.67, because the stored value lies just below 2.675.
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Grants the runtime permissions of the client to itself, either through the device policy
     * manager when owning the device or profile, or through Knox when available.
     */
    public static void setRuntimePermissionsForSelf(Context context) {
        FileLogger.debug("Utils", "setRuntimePermissionsForSelf()");
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = context.getPackageName();
        if (dpm != null && (dpm.isProfileOwnerApp(packageName) || dpm.isDeviceOwnerApp(packageName))) {
            ComponentName adminComponent = new ComponentName(context.getApplicationContext(), AdminReceiver.class);
            // Each dangerous permission requested by the client is granted on its own. One failure
            // flags the settings but does not stop the remaining grants.
            for (String permission : (List<String>) getNormalPermissions(context.getPackageManager(), packageName)) {
                if (dpm.setPermissionGrantState(adminComponent, packageName, permission,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED)) {
                    FileLogger.debug("Utils", "Successfully auto granted permission to self: " + permission);
                    // On API 29 a background location grant may not stick; re-installing is the workaround
                    if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equalsIgnoreCase(permission)
                            && Build.VERSION.SDK_INT == 29
                            && dpm.getPermissionGrantState(adminComponent, packageName, permission)
                            != DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED) {
                        AgentSettings settings = ServiceLocator.getAgentSettings();
                        // The flag is set before the reinstall, so the workaround runs at most
                        // once even if the grant keeps failing afterwards.
                        if (settings.isReinstallHackExecuted()) {
                            FileLogger.info("Utils",
                                    "Failed to grant background location permission, but re-install hack already flagged");
                        } else {
                            FileLogger.warn("Utils",
                                    "Failed to grant background location permission, re-installing self as a workaround");
                            settings.edit().setReinstallHackExecuted(true).commit();
                            reinstallSelf(context);
                        }
                    }
                } else {
                    FileLogger.error("Utils", "Failed to auto grant permission to self: " + permission);
                    // This flag records that at least one grant did not succeed.
                    ServiceLocator.getAgentSettings().edit().setRuntimePermissionsFailed(true).commit();
                }
            }
        } else if (KnoxActivator.isKnoxAvailable()) {
            try {
                if (KnoxActivator.isLicenseActivated()) {
                    List permissions = getNormalPermissions(context.getPackageManager(), packageName);
                    if (!KnoxActivator.getInstance().grantRuntimePermissions(permissions)) {
                        ServiceLocator.getAgentSettings().edit().setRuntimePermissionsFailed(true).commit();
                    }
                } else {
                    // An unactivated Knox license clears the failure flag instead of setting it.
                    ServiceLocator.getAgentSettings().edit().setRuntimePermissionsFailed(false).commit();
                }
            } catch (ProvisioningException ignored) {
                // Knox is not usable, nothing to grant
            }
        } else {
            FileLogger.debug("Utils", "Not Work Profile or Fully Managed, skipping");
        }
    }

    /**
     * Parses X.509 certificates from the given bytes.
     *
     * @return the certificates, or null if there is no data or parsing failed
     */
    public static Collection parseCertificates(byte[] data) {
        Collection certificates = null;
        ByteArrayInputStream stream = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            stream = new ByteArrayInputStream(data);
            // Empty input yields null, and no certificates are parsed.
            if (stream.available() > 0) {
                certificates = factory.generateCertificates(stream);
            }
        } catch (CertificateException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Could not parse certificates");
        } finally {
            closeQuietly(stream);
        }
        return certificates;
    }

    /**
     * Returns the SHA1 thumbprint of a certificate as a hex string.
     */
    public static String getCertificateThumbprint(Certificate certificate) {
        String thumbprint;
        try {
            // Forty characters is the full 20-byte SHA-1 digest, so the thumbprint is never
            // truncated.
            thumbprint = sha1Hex(certificate.getEncoded(), 40);
        } catch (CertificateEncodingException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Failed to calculate certificate thumbprint");
            thumbprint = null;
        }
        return thumbprint;
    }

    /**
     * Wakes up the client to sync inventory and location, and query the server.
     */
    public static void wakeUpForSync() {
        FileLogger.debug("Utils", "Waking up the client to sync inventory and location, and query server");
        AgentSettings settings = ServiceLocator.getAgentSettings();
        if (settings.isClientConfigured()) {
            // The client state is set to WORKING before the location update and the connection are
            // started.
            settings.edit().setSyncStatus(ClientStatus.WORKING).commit();
            ServiceLocator.getLocationTracker().requestSingleUpdate();
            // Inventory is forced on a sync wake-up, unlike wakeUpForQuery.
            startSingleConnection(settings, true);
        } else {
            FileLogger.debug("Utils", "Cannot sync client, the client is not configured (unenrolled?)");
        }
    }

    public static String getDiscoveryUrl() {
        return ServiceLocator.getAgentSettings().getServerAddress() + "/DiscoveryService/android.ashx";
    }

    /**
     * Converts the first bytes of an array to an uppercase hex string.
     *
     * @param bytes the bytes to convert
     * @param length the number of bytes to convert
     */
    private static String toHex(byte[] bytes, int length) {
        if (bytes == null) {
            FileLogger.error("Utils", "Cannot convert null to hex");
            throw new IllegalArgumentException("Cannot convert null to hex");
        }
        // The length counts bytes, not hex characters, and must not exceed the array. The output
        // is always twice this length.
        if (bytes.length < length) {
            FileLogger.error("Utils", "Result length can't be more than the length of the array");
            throw new IllegalArgumentException("Result length can't be more than the length of the array");
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < length; i++) {
            // A byte is sign-extended before the shift, so the mask keeps only the high nibble.
            // For example, 0xAB (-85) >> 4 is -6, and -6 & 0xf is 0xA.
            sb.append(HEX_DIGITS[bytes[i] >> 4 & 0xf]);
            sb.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    public static String getFirebaseToken() {
        String token;
        try {
            token = (String) com.google.android.gms.tasks.Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (ExecutionException | InterruptedException | IllegalStateException ex) {
            FileLogger.warnWithThrowable("Utils", ex, "Could not get Firebase token");
            token = null;
        }
        return token;
    }

    /**
     * Wakes up the client to query the server.
     */
    public static void wakeUpForQuery() {
        FileLogger.debug("Utils", "Waking up the client to query server");
        AgentSettings settings = ServiceLocator.getAgentSettings();
        if (settings.isClientConfigured()) {
            startSingleConnection(settings, false);
        } else {
            FileLogger.debug("Utils", "Cannot wake up client, the client is not configured (unenrolled?)");
        }
    }

    /**
     * Reads the Google services framework Android ID as a hex string.
     */
    public static String getGsfAndroidId(Context context) {
        Uri uri = Uri.parse("content://com.google.android.gsf.gservices");
        String[] selectionArgs = {"android_id"};
        Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
        if (cursor != null) {
            // The value is read from the second column. A decimal ID is returned as lowercase hex,
            // for example "255" becomes "ff".
            if (cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
                try {
                    return Long.toHexString(Long.parseLong(cursor.getString(1)));
                } catch (NumberFormatException ex) {
                    return null;
                } finally {
                    // The cursor is closed on every return path inside the try. The close below
                    // covers the case where no row or column is read.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Resolves the IMEI/MEID of the device and caches it in the settings.
     */
    public static String getImei(Context context) {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        String imei = settings.getImei();
        // The IMEI is cached once resolved. Until a non-empty value is stored, every call queries
        // telephony again.
        if (TextUtils.isEmpty(imei)) {
            ManagementMode type = getManagementType(context);
            int apiLevel = Build.VERSION.SDK_INT;
            FileLogger.verbose("Utils", "Resolving IMEI/MEID (management type " + type + ", API level " + apiLevel + ")");
            if (type == ManagementMode.DEVICE_OWNER || type == ManagementMode.WORK_PROFILE_ON_COD
                    || type == ManagementMode.PROFILE_OWNER || apiLevel < 29) {
                boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED;
                String deviceId = null;
                TelephonyManager telephonyManager = null;
                if (permissionGranted) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                }

                if (telephonyManager != null) {
                    try {
                        // Slot-indexed getImei and getMeid exist only from API 26. Older levels
                        // use the legacy getDeviceId.
                        if (apiLevel >= 26) {
                            switch (telephonyManager.getPhoneType()) {
                                case TelephonyManager.PHONE_TYPE_GSM:
                                    FileLogger.verbose("Utils", "Phone type is GSM, resolving IMEI");
                                    deviceId = telephonyManager.getImei(0);
                                    break;
                                case TelephonyManager.PHONE_TYPE_CDMA:
                                    FileLogger.verbose("Utils", "Phone type is CDMA, resolving MEID");
                                    deviceId = telephonyManager.getMeid(0);
                                    break;
                                default:
                                    FileLogger.verbose("Utils", "Unknown phone type '" + telephonyManager.getPhoneType() + "'");
                                    // For an unknown phone type, each slot is tried in turn until
                                    // one yields an ID.
                                    deviceId = forceResolveDeviceId(telephonyManager);
                            }
                        } else {
                            FileLogger.verbose("Utils", "SDK is older than Q, retrieving device ID from legacy API");
                            deviceId = telephonyManager.getDeviceId(0);
                        }
                    } catch (SecurityException ex) {
                        FileLogger.debug("Utils", "Security exception when retrieving device id");
                    }

                    FileLogger.verbose("Utils", "Resolved device ID: '" + deviceId + "'");
                    // Spaces are stripped and the template value is rejected, so an invalid ID is
                    // never cached.
                    imei = normalizeImei(deviceId);
                    FileLogger.debug("Utils", "getIMEI(), normalized device ID: '" + imei + "'");
                    if (!TextUtils.isEmpty(imei)) {
                        settings.edit().setImei(imei).commit();
                    }
                } else {
                    FileLogger.verbose("Utils", "TelephonyManager is null (READ_PHONE_STATE permission granted: " +
                            permissionGranted + ")");
                }
            }
        }
        return imei;
    }
}
