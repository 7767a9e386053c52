/*
 * Builds a device inventory report as a tree of named nodes under the message root, with one
 * setter or adder per reported property. Scalar setters write one value at a slash-separated path
 * under root, so calling a setter twice writes the same path again. The add methods instead append
 * a new child under a collection container on every call, so their entries pile up. Booleans are
 * written as 1 or 0, enum values as their codes, and most enum setters write null when given null.
 * The constructor stamps @Version 3, which setVersion can overwrite, and copy() builds a new
 * Inventory from an existing one.
 */
package device.management;

import java.util.List;

import app.message.AbstractMessage;
import app.message.MessageNode;
import app.model.DeviceFeature;
import app.model.DiskType;
import app.model.FeatureState;
import app.model.MessageType;
import app.model.NetworkType;
import app.model.PackageListMode;
import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.PasswordSetState;
import app.model.PolicyState;
import app.model.RestrictionType;
import app.model.SensorType;
import app.model.SettingValue;
import app.model.SimState;
import app.model.SwitchState;
import app.model.LocationSource;
import app.model.SystemUpdateStatus;
import app.model.SecurityPatchLevel;
import app.model.BatteryHealth;
import app.model.ToggleState;
import app.model.UserRestriction;
import app.model.YesNoState;

/**
 * The Inventory message contains inventory information about a device.
 */
public class Inventory extends AbstractMessage {
    /**
     * Initializes a new instance of the Inventory class.
     */
    public Inventory() {
        super(MessageType.INVENTORY);
        // Every new report starts with @Version set to 3. setVersion writes the same path, so a
        // later setVersion(4) replaces this default. The private copy constructor does not run
        // this line.
        root.setSubNodeValue3("@Version", 3);
    }

    /**
     * Sets the battery temperature.
     *
     * @param temperature The battery temperature.
     */
    public void setBatteryTemperature(final Float temperature) {
        // Temperature, voltage, charge level, health and technology all write under the shared
        // Battery path, so these setters fill one Battery element between them.
        root.setSubNodeValue3("Battery/Temperature", temperature);
    }

    /**
     * Sets the level of complexity that shall be enforced by the password.
     *
     * @param complexityRequirement The password complexity code.
     */
    public void setPasswordComplexity(final PasswordComplexity complexityRequirement) {
        // Like most enum setters in this class, a null argument writes null instead of calling
        // getCode, so no NullPointerException is thrown.
        root.setSubNodeValue("Security/PasswordPolicy/ComplexityRequirement", (complexityRequirement == null ? null : complexityRequirement.getCode()));
    }

    /**
     * Sets the battery voltage.
     *
     * @param voltage The battery voltage.
     */
    public void setBatteryVoltage(final Float voltage) {
        root.setSubNodeValue3("Battery/Voltage", voltage);
    }

    /**
     * Sets whether Roaming is enabled.
     *
     * @param roamingEnabled Is roaming enabled?
     */
    public void setRoamingEnabled(final boolean roamingEnabled) {
        // The boolean is stored as a number, true as 1 and false as 0. This path is separate from
        // Telephony/IsRoaming, which setRoaming writes, so the two flags never overwrite each
        // other.
        root.setSubNodeValue3("Telephony/RoamingEnabled", roamingEnabled ? 1 : 0);
    }


    /**
     * Sets the Bluetooth MAC address of the device.
     *
     * @param bluetoothMAC The Bluetooth MAC address of the device.
     */
    public void setBluetoothMac(final String bluetoothMAC) {
        root.setSubNodeValue("Device/BluetoothMAC", bluetoothMAC);
    }

    /**
     * Sets whether the device is rooted.
     *
     * @param rooted Is the device rooted?
     */
    public void setRooted(final boolean rooted) {
        // Uses the same 1/0 encoding as the other boolean setters; for example, setRooted(false)
        // writes 0 at Security/Rooted.
        root.setSubNodeValue3("Security/Rooted", rooted ? 1 : 0);
    }

    /**
     * Sets the device board.
     *
     * @param board The name of the underlying board.
     */
    public void setBoard(final String board) {
        root.setSubNodeValue("Device/Board", board);
    }

    /**
     * Sets the SAFE status.
     *
     * @param safeStatus The SAFE status.
     */
    public void setSafeStatus(final FeatureState safeStatus) {
        // getCode is called with no null check, so the argument must be non-null or a
        // NullPointerException is thrown.
        root.setSubNodeValue("Security/SAFE", safeStatus.getCode());
    }

    /**
     * Sets the build number.
     *
     * @param buildNumber The build number.
     */
    public void setBuildNumber(final int buildNumber) {
        // Takes a primitive int, so unlike the boxed setters there is no null case and a number is
        // always written.
        root.setSubNodeValue3("Client/BuildNumber", buildNumber);
    }

    /**
     * Sets the SIM state.
     *
     * @param simState The SIM state.
     */
    public void setSimState(final SimState simState) {
        root.setSubNodeValue("Telephony/SIMState", (simState == null ? null : simState.getCode()));
    }

    /**
     * Sets the architecture of the device's CPU.
     *
     * @param cpuArchitecture The architecture of the device's CPU.
     */
    public void setCpuArchitecture(final String cpuArchitecture) {
        root.setSubNodeValue("CPU/Architecture", cpuArchitecture);
    }

    /**
     * Sets the current security patch level.
     *
     * @param securityPatchLevel The current security patch level.
     */
    public void setSecurityPatchLevel(final String securityPatchLevel) {
        root.setSubNodeValue("OperatingSystem/SecurityPatchLevel", securityPatchLevel);
    }

    /**
     * Sets the core count that a CPU has.
     *
     * @param cpuCoreCount The core count that a CPU has.
     */
    public void setCpuCoreCount(final Integer cpuCoreCount) {
        root.setSubNodeValue3("CPU/CoreCount", cpuCoreCount);
    }

    /**
     * Sets the device's serial number.
     *
     * @param serialNumber The serial number.
     */
    public void setSerialNumber(final String serialNumber) {
        root.setSubNodeValue("Device/SerialNumber", serialNumber);
    }

    /**
     * Sets the device's CPU instruction set.
     *
     * @param cpuInstructionSet The device's CPU instruction set.
     */
    public void setCpuInstructionSet(final String cpuInstructionSet) {
        root.setSubNodeValue("CPU/InstructionSet", cpuInstructionSet);
    }

    /**
     * Sets whether data storage encryption is required on the device.
     *
     * @param required The status of required encryption.
     */
    public void setStorageEncryptionRequired(final YesNoState required) {
        // Writes the @Required name under the StorageEncryption path, which
        // setStorageEncryptionStatus also fills with its Status child, so the two setters describe
        // one element.
        root.setSubNodeValue("Security/StorageEncryption/@Required", (required == null ? null : required.getCode()));
    }

    /**
     * Sets the maximum frequency at which the CPU operates.
     *
     * @param cpuMaxFrequency The maximum frequency at which the CPU operates.
     */
    public void setCpuMaxFrequency(final Integer cpuMaxFrequency) {
        root.setSubNodeValue3("CPU/MaxFrequency", cpuMaxFrequency);
    }

    /**
     * Sets the storage encryption status.
     *
     * @param status The storage encryption status.
     */
    public void setStorageEncryptionStatus(final PolicyState status) {
        root.setSubNodeValue("Security/StorageEncryption/Status", (status == null ? null : status.getCode()));
    }

    public void setCellId(final Integer cellId) {
        root.setSubNodeValue3("Telephony/CellID", cellId);
    }

    public void setUptime(final Long uptime) {
        root.setSubNodeValue3("General/Uptime", uptime);
    }

    public void setClientVersion(final String clientVersion) {
        root.setSubNodeValue("Client/Version", clientVersion);
    }

    public void setWifiDisabled(final boolean wiFiDisabled) {
        // Stores 1 when Wi-Fi is disabled, so the value reads the other way round from enabled
        // flags such as Telephony/RoamingEnabled.
        root.setSubNodeValue3("Device/WiFiDisabled", wiFiDisabled ? 1 : 0);
    }

    public void setCurrentCountryCode(final String currentCountryCode) {
        root.setSubNodeValue("Telephony/CurrentCountryCode", currentCountryCode);
    }

    public void setWifiMac(final String wiFiMAC) {
        root.setSubNodeValue("Device/WiFiMAC", wiFiMAC);
    }

    public void setCurrentNetworkCode(final String currentNetworkCode) {
        root.setSubNodeValue("Telephony/CurrentNetworkCode", currentNetworkCode);
    }

    public void setAdministrationEnabled(final boolean administrationEnabled) {
        // Uses the same 1/0 encoding; true writes 1 at Security/DeviceAdministrationEnabled.
        root.setSubNodeValue3("Security/DeviceAdministrationEnabled", administrationEnabled ? 1 : 0);
    }

    public void setDeviceType(final String deviceType) {
        root.setSubNodeValue("Device/DeviceType", deviceType);
    }

    public void setDisplayDensity(final String density) {
        root.setSubNodeValue("Display/Density", density);
    }

    public void setDisplayPhysicalSize(final Double physicalSize) {
        root.setSubNodeValue3("Display/PhysicalSize", physicalSize);
    }

    public void setDisplayRefreshRate(final Float refreshRate) {
        root.setSubNodeValue3("Display/RefreshRate", refreshRate);
    }

    public void setDisplayResolution(final String resolution) {
        root.setSubNodeValue("Display/Resolution", resolution);
    }

    public void setLocationAreaCode(final Integer locationAreaCode) {
        root.setSubNodeValue3("Telephony/LocationAreaCode", locationAreaCode);
    }

    public void setHardwareSerialNumber(final String hardwareSerialNumber) {
        root.setSubNodeValue("Device/HardwareSerialNumber", hardwareSerialNumber);
    }

    public void setHomeCountryCode(final String countryCode) {
        root.setSubNodeValue("Telephony/HomeCountryCode", countryCode);
    }

    public void setHomeNetworkCode(final String homeNetworkCode) {
        root.setSubNodeValue("Telephony/HomeNetworkCode", homeNetworkCode);
    }

    public void setIccid(final String iccid) {
        root.setSubNodeValue("Telephony/ICCID", iccid);
    }

    public void setImei(final String IMEI) {
        root.setSubNodeValue("Device/IMEI", IMEI);
    }

    public void setImsi(final String IMSI) {
        root.setSubNodeValue("Telephony/IMSI", IMSI);
    }

    public void setTime(final long time) {
        // Writes the root-level @Time from a primitive long, so a value is always present once
        // this is called.
        root.setSubNodeValue3("@Time", time);
    }

    public void setVersion(final int version) {
        // Overwrites the @Version of 3 written by the constructor; whichever call runs last
        // decides the value.
        root.setSubNodeValue3("@Version", version);
    }

    public void setManufacturer(final String manufacturer) {
        root.setSubNodeValue("Device/Manufacturer", manufacturer);
    }

    public void setMaxPasswordAttempts(final Integer maxPasswordAttempts) {
        // MaxPasswordAttempts, MaxScreenLockTimeout and the expiration, history and Min setters
        // all write children of Security/PasswordPolicy. Each boxed Integer is handed to
        // setSubNodeValue3 as given.
        root.setSubNodeValue3("Security/PasswordPolicy/MaxPasswordAttempts", maxPasswordAttempts);
    }

    public void setMaxScreenLockTimeout(final Integer maxScreenLockTimeout) {
        root.setSubNodeValue3("Security/PasswordPolicy/MaxScreenLockTimeout", maxScreenLockTimeout);
    }

    public void addAccessPoint(final String ssid, final ToggleState status) {
        // Each call appends one new AccessPoint child to the AccessPoints container returned by
        // findOrAddNode. Reporting three networks therefore takes three calls and yields three
        // entries. The same SSID passed twice gives two entries.
        MessageNode node = root.findOrAddNode("AccessPoints", true).addChild("AccessPoint");
        node.setSubNodeValue("@SSID", ssid);
        // A null status writes null for @Status instead of calling getCode.
        node.setSubNodeValue("@Status", (status == null ? null : status.getCode()));
    }

    public void setNetworkType(final NetworkType networkType) {
        root.setSubNodeValue("Telephony/NetworkType", (networkType == null ? null : networkType.getCode()));
    }

    public void addApplicationRestrictions(final List packages, final PackageListMode restrictionsType) {
        // A null or empty list writes nothing at all, not even the ApplicationRestrictions
        // container or its RestrictionsType.
        if (packages != null && !packages.isEmpty()) {
            MessageNode node = root.findOrAddNode("ApplicationRestrictions", true);
            // RestrictionsType is written on the container itself. A second call therefore writes
            // it again on the same node, which already holds the first call's Application
            // children.
            node.setSubNodeValue("@RestrictionsType", (restrictionsType == null ? null : restrictionsType.getCode()));
            // The raw List is cast to List<String>, so any element that is not a String throws
            // ClassCastException when the loop reaches it. Elements before it have already been
            // added by then.
            for (String packageName : (List<String>) packages) {
                node.addChild("Application").setSubNodeValue("@PackageName", packageName);
            }
        }
    }

    public void setModel(final String model) {
        root.setSubNodeValue("Device/Model", model);
    }

    public void addCamera(final boolean hasFlash, final Float focalLength, final Double megaPixels) {
        MessageNode node = this.root.findOrAddNode("Cameras", true).addChild("Camera");
        // hasFlash becomes 1 or 0, while focal length and megapixels are boxed values passed
        // through as given.
        node.setSubNodeValue3("@HasFlash", hasFlash ? 1 : 0);
        node.setSubNodeValue3("@FocalLength", focalLength);
        node.setSubNodeValue3("@MegaPixels", megaPixels);
    }

    public void setRoaming(final boolean roaming) {
        this.root.setSubNodeValue3("Telephony/IsRoaming", roaming ? 1 : 0);
    }

    public void addCertificate(final String cn, final String issuedBy, final String subject, final String thumbprint, final Long validFrom, final Long validTo) {
        // Each call adds a separate Certificate child, and the string fields are written before
        // the boxed ValidFrom and ValidTo bounds.
        MessageNode node = root.findOrAddNode("Certificates", true).addChild("Certificate");
        node.setSubNodeValue("CN", cn);
        node.setSubNodeValue("IssuedBy", issuedBy);
        node.setSubNodeValue("Subject", subject);
        node.setSubNodeValue("Thumbprint", thumbprint);
        node.setSubNodeValue3("ValidFrom", validFrom);
        node.setSubNodeValue3("ValidTo", validTo);
    }

    public void setFirmware(final String firmware) {
        this.root.setSubNodeValue("OperatingSystem/Firmware", firmware);
    }

    public void addDeviceFeature(final DeviceFeature featureKey) {
        // getCode is called without a null check, so featureKey must be non-null. Duplicates are
        // not filtered: adding the same key twice produces two DeviceFeature entries.
        root.findOrAddNode("DeviceFeatures", true).addChild("DeviceFeature").setSubNodeValue("@FeatureKey", featureKey.getCode());
    }

    public void setLanguage(final String language) {
        root.setSubNodeValue("OperatingSystem/Language", language);
    }

    public void addDisk(final DiskType type, final Long freeSpace, final Long totalSpace, final String volume) {
        // Disk entries accumulate, one per call. The type gets the usual null guard, while the
        // space values are boxed Longs passed through.
        MessageNode node = root.findOrAddNode("Disks", true).addChild("Disk");
        node.setSubNodeValue3("@FreeSpace", freeSpace);
        node.setSubNodeValue3("@TotalSpace", totalSpace);
        node.setSubNodeValue("@Type", (type == null ? null : type.getCode()));
        node.setSubNodeValue("@Volume", volume);
    }

    public void setOsVersion(final String version) {
        root.setSubNodeValue("OperatingSystem/Version", version);
    }

    public void addExchangeAccount(final String emailAddress, final String accountName) {
        MessageNode node = root.findOrAddNode("ExchangeAccounts", true).addChild("Account");
        node.setSubNodeValue("EmailAddress", emailAddress);
        node.setSubNodeValue("AccountName", accountName);
    }

    public void setOperatorName(final String operatorName) {
        root.setSubNodeValue("Telephony/OperatorName", operatorName);
    }

    public void addFile(final String fileName, final String deploymentPath, final String downloadUrl, final String guid, final boolean exists, final String sha1, final long size) {
        // Each file gets its own File child. The first five values are added through addNode, in
        // the order Name, DeploymentPath, DownloadURL, GUID, Exists.
        MessageNode node = root.findOrAddNode("Files", true).addChild("File");
        node.addNode("Name", fileName);
        node.addNode("DeploymentPath", deploymentPath);
        node.addNode("DownloadURL", downloadUrl);
        node.addNode("GUID", guid);
        // Exists is written as the string "1" or "0" through addNode, not through the numeric
        // setter the other flags use.
        node.addNode("Exists", exists ? "1" : "0");
        // Size and SHA1 are written only for a file that exists; otherwise both arguments are
        // ignored. For example, addFile with exists false, sha1 "x" and size 42 records Exists 0
        // and no Size or SHA1.
        if (exists) {
            node.setSubNodeValue3("Size", size);
            node.setSubNodeValue("SHA1", sha1);
        }
    }

    public void setPasswordExpirationAge(final Integer passwordExpirationAge) {
        root.setSubNodeValue3("Security/PasswordPolicy/ExpirationAge", passwordExpirationAge);
    }

    public void addNetworkUsage(final int type, final long startTime, final long endTime, final long totalBytesReceived, final long roamingBytesReceived, final long totalBytesSent, final long roamingBytesSent) {
        // All seven arguments are primitives, so every NetworkUsage entry always carries all seven
        // values, with the network type stored as the raw int.
        MessageNode node = root.findOrAddNode("NetworkUsages", true).addChild("NetworkUsage");
        node.setSubNodeValue3("@NetworkType", type);
        node.setSubNodeValue3("@StartTime", startTime);
        node.setSubNodeValue3("@EndTime", endTime);
        node.setSubNodeValue3("@TotalBytesReceived", totalBytesReceived);
        node.setSubNodeValue3("@RoamingBytesReceived", roamingBytesReceived);
        node.setSubNodeValue3("@TotalBytesSent", totalBytesSent);
        node.setSubNodeValue3("@RoamingBytesSent", roamingBytesSent);
    }

    public void setPasswordHistoryRestriction(final Integer passwordHistoryRestriction) {
        root.setSubNodeValue3("Security/PasswordPolicy/HistoryRestriction", passwordHistoryRestriction);
    }

    public void addRestriction(final UserRestriction type, final SettingValue value) {
        // Both arguments must be non-null or the call does nothing, and no Restrictions container
        // is created for a rejected pair.
        if (value != null && type != null) {
            // Shares the Restrictions container with the RestrictionType overload below, so
            // entries from both overloads end up side by side as Restriction children.
            MessageNode newChild = root.findOrAddNode("Restrictions",true).addChild("Restriction");
            newChild.setSubNodeValue("@Type", type.getCode());
            newChild.setSubNodeValue("@Value",value.getCode());
        }
    }

    public void setPasswordSufficient(final boolean passwordIsSufficient) {
        root.setSubNodeValue3("Security/PasswordPolicy/@IsSufficient", passwordIsSufficient ? 1 : 0);
    }

    public void addRestriction(final RestrictionType type, final SettingValue value) {
        // Uses the same guard and layout as the UserRestriction overload; Java picks between the
        // two by the static type of the first argument.
        if (value != null && type != null) {
            MessageNode newChild = root.findOrAddNode("Restrictions",true).addChild("Restriction");
            newChild.setSubNodeValue("@Type", type.getCode());
            newChild.setSubNodeValue("@Value",value.getCode());
        }
    }

    public void setPasswordMinLength(final Integer passwordMinLength) {
        root.setSubNodeValue3("Security/PasswordPolicy/MinLength", passwordMinLength);
    }

    /**
     * Adds a SIM entry; a negative slot index leaves the slot attribute out.
     */
    public void addSim(final int slotIndex, final SimState state, final String imei, final String imsi, final String iccid, final String phoneNumber) {
        MessageNode node = root.findOrAddNode("SIMs", true).addChild("SIM");
        // Index 0 is written as a real slot, while any negative value such as -1 leaves @SlotIndex
        // out of this SIM entry entirely.
        if (slotIndex >= 0) {
            node.setSubNodeValue3("@SlotIndex", slotIndex);
        }
        // Only state is mapped to a code; a null state writes null. The identifier strings are
        // written as given.
        node.setSubNodeValue("@State", (state == null ? null : state.getCode()));
        node.setSubNodeValue("@IMEI", imei);
        node.setSubNodeValue("@IMSI", imsi);
        node.setSubNodeValue("@ICCID", iccid);
        node.setSubNodeValue("@PhoneNumber", phoneNumber);
    }

    public void setPasswordMinLetters(final Integer passwordMinLetters) {
        root.setSubNodeValue3("Security/PasswordPolicy/MinLetters", passwordMinLetters);
    }

    public void addSensor(final SensorType type, final String name, final String vendor, final float powerUsage) {
        MessageNode node = root.findOrAddNode("Sensors", true).addChild("Sensor");
        node.setSubNodeValue("@Type", (type == null ? null : type.getCode()));
        node.setSubNodeValue("@Name",name);
        node.setSubNodeValue("@Vendor",vendor);
        // powerUsage is a primitive float, so it is always written, even when type, name or vendor
        // are null.
        node.setSubNodeValue3("@PowerUsage",powerUsage);
    }

    public void setPasswordMinLowerCaseLetters(final Integer passwordMinLowerCaseLetters) {
        root.setSubNodeValue3("Security/PasswordPolicy/MinLowerCaseLetters", passwordMinLowerCaseLetters);
    }

    public void addServiceState(final LocationSource type, final SwitchState state) {
        MessageNode node = root.findOrAddNode("ServiceStates", true).addChild("ServiceState");
        // Neither argument is null-checked, so both type and state must be non-null or getCode
        // throws.
        node.setSubNodeValue("@Type", type.getCode());
        node.setSubNodeValue("@State", state.getCode());
    }

    public void setPasswordMinNonLetters(final Integer passwordMinNonLetters) {
        root.setSubNodeValue3("Security/PasswordPolicy/MinNonLetters", passwordMinNonLetters);
    }

    public void addInstalledSoftware(final String name, final String identifier, final String version, final Integer versionCode, final Long size, final boolean isLauncher) {
        MessageNode node = root.findOrAddNode("InstalledSoftware",true).addChild("Software");
        node.setSubNodeValue("Name", name);
        node.setSubNodeValue("Identifier", identifier);
        node.setSubNodeValue("Version", version);
        node.setSubNodeValue3("VersionCode", versionCode);
        node.setSubNodeValue3("Size", size);
        // isLauncher becomes 1 or 0, while versionCode and size are boxed and passed to
        // setSubNodeValue3 unchanged.
        node.setSubNodeValue3("IsLauncher", isLauncher ? 1 : 0);
    }

    public void setPasswordMinNumbers(final Integer passwordMinNumbers) {
        root.setSubNodeValue3("Security/PasswordPolicy/MinNumbers", passwordMinNumbers);
    }

    /**
     * Sets the system update status; type and date are only written when an update is available.
     */
    public void setSystemUpdate(final SystemUpdateStatus status, final SecurityPatchLevel type, final long availableDate) {
        // The status is always written first and must be non-null, since getCode is called on it
        // directly.
        root.setSubNodeValue("SystemUpdate/@Status",status.getCode());
        // Only UPDATE_AVAILABLE writes the type and date. For any other status, type may be null
        // and availableDate is ignored.
        if (status == SystemUpdateStatus.UPDATE_AVAILABLE) {
            // In this branch type must be non-null, because getCode is called on it without a
            // guard.
            root.setSubNodeValue("SystemUpdate/@Type",type.getCode());
            root.setSubNodeValue3("SystemUpdate/@AvailableDate",availableDate);
        }
    }

    public void setPasswordMinSymbols(final Integer passwordMinSymbols) {
        root.setSubNodeValue3("Security/PasswordPolicy/MinSymbols", passwordMinSymbols);
    }
 
    @Override
    protected Inventory copy() {
        // Builds the copy through the private constructor below, returning the covariant Inventory
        // type rather than AbstractMessage.
        return new Inventory(this);
    }

    public void setPasswordMinUpperCaseLetters(final Integer passwordMinUpperCaseLetters) {
        this.root.setSubNodeValue3("Security/PasswordPolicy/MinUpperCaseLetters", passwordMinUpperCaseLetters);
    }

    public void setAndroidId(final String androidID) {
        root.setSubNodeValue("Device/AndroidID", androidID);
    }

    public void setPasswordQuality(final PasswordQuality quality) {
    	root.setSubNodeValue("Security/PasswordPolicy/QualityRequirement", (quality == null ? null : quality.getCode()));
    }

    public void setBatteryHealth(final BatteryHealth health) {
    	root.setSubNodeValue("Battery/Health", (health == null ? null : health.getCode()));
    }

    public void setPasswordIsSet(final PasswordSetState isSet) {
        // Writes @IsSet under Security/PasswordPolicy, the same path where setPasswordSufficient
        // writes @IsSufficient, so both flags sit on one policy node.
        root.setSubNodeValue("Security/PasswordPolicy/@IsSet", (isSet == null ? null : isSet.getCode()));
    }

    public void setBatteryChargeLevel(final Float batteryChargeLevel) {
        root.setSubNodeValue3("Battery/ChargeLevel",batteryChargeLevel);
    }

    public void setPhoneNumber(final String phoneNumber) {
        root.setSubNodeValue("Telephony/PhoneNumber", phoneNumber);
    }

    public void setBatteryTechnology(final String technology) {
        root.setSubNodeValue("Battery/Technology",technology);
    }

    public void setRamSize(final Long ramSize) {
        root.setSubNodeValue3("Device/RamSize",ramSize);
    }
    private Inventory(final Inventory messageToCopy) {
        super(messageToCopy);
    }

}
