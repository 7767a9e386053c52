/*
 * Implements the password, lock, wipe and storage encryption policies on top of
 * DevicePolicyManager for the AdminReceiver component, turning each SecurityException from the
 * platform into a PolicyException. Getters read limits with a null admin, while setters write
 * through adminComponent. Kiosk, launcher, complexity and reset-token operations only throw
 * ProvisioningException here, leaving them to subclasses. A passcode reset runs createNewPasscode,
 * which builds a list of character types from the current quality and limits, shuffles it and
 * fills each slot with a random character, then hands the result to the subclass's applyPassword.
 * A device wipe first clears the factory reset restriction for a device owner, then maps the
 * caller's flags to platform flags.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import app.model.EuiccWipeFlag;
import app.model.ManagementMode;
import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.PasswordSetState;
import app.model.PolicyState;
import app.model.ProvisioningException;
import app.model.DeviceUtils;
import app.policy.LauncherModePolicy;
import kiosk.KioskModeRunner;
import logging.FileLogger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base policy controller built on the device administrator API. Features that need a newer
 * platform version are rejected here and implemented by the version specific subclasses.
 */
abstract class BasePolicyController implements DevicePolicyController2 {

    /**
     * One value per character slot of a generated passcode; the list of these values is shuffled
     * before each slot is turned into a random character of that kind.
     */
    public enum CharacterType {
        LOWERCASE,
        UPPERCASE,
        NUMBER,
        SYMBOL
    }

    /**
     * Taken from the runtime class, so log entries written by a subclass carry the subclass's name
     * rather than this base class's name.
     */
    protected final String tag = this.getClass().getSimpleName();

    protected final Context context;
    /**
     * Identifies AdminReceiver and is passed to every setter and restriction call, so the limits
     * written here are recorded against this admin.
     */
    final ComponentName adminComponent;
    /**
     * Shared handle for every policy read and write in this class, reachable from subclasses in
     * the same package.
     */
    DevicePolicyManager devicePolicyManager;

    /**
     * Loaded once and reused as the message of the PolicyException thrown when a platform call
     * fails with SecurityException; resetDevice uses its own message instead.
     */
    final String disabledMessage;

    BasePolicyController(Context context) {
        this.context = context;
        adminComponent = new ComponentName(context, AdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        disabledMessage = context.getString(R.string.error_device_administration_disabled);
    }

    /**
     * Appends amount copies of type to the list; an amount of zero or less adds nothing because
     * the loop body never runs.
     */
    private void addCharacterTypes(List chars, int amount, CharacterType type) {
        FileLogger.debug(tag, "addCharTypes()");
        for (int i = 0; i < amount; i++)
            chars.add(type);
    }

    /**
     * Builds the slot list for COMPLEX quality from the per-class minimums. Example: upper 1,
     * lower 1, digits 1, symbols 1, non-letters 3, letters 4, desiredLength 10 gives U, L, N, S,
     * then one extra N (3 minus 2), two extra L (4 minus 2) and three N of padding, ten slots in
     * all.
     */
    private void generateComplexCharacterTypes(List characters, int desiredLength) {
        FileLogger.debug(tag, "generateComplexCharacterTypes()");

        int quantity;
        int count = 0;
        quantity = getMinUpperCaseLetters();
        addCharacterTypes(characters, quantity, CharacterType.UPPERCASE);
        count += quantity;
        quantity = getMinLowerCaseLetters();
        addCharacterTypes(characters, quantity, CharacterType.LOWERCASE);
        count += quantity;

        // Saved because count is reused below for the non-letter tally; the minimum-letters check
        // compares against uppercase plus lowercase only.
        int letterCount = count;

        count = 0;
        quantity = getMinDigits();
        addCharacterTypes(characters, quantity, CharacterType.NUMBER);
        count += quantity;
        quantity = getMinSymbols();
        addCharacterTypes(characters, quantity, CharacterType.SYMBOL);
        count += quantity;
        quantity = getMinNonLetters();
        // Only the shortfall of non-letters beyond digits plus symbols is added, and it is filled
        // with digits; when digits and symbols already cover it, nothing is added.
        if (quantity > count) {
            addCharacterTypes(characters, quantity - count, CharacterType.NUMBER);
        }

        quantity = getMinLetters();
        // The shortfall of letters beyond the uppercase and lowercase minimums is filled with
        // lowercase letters.
        if (quantity > letterCount) {
            addCharacterTypes(characters, quantity - letterCount, CharacterType.LOWERCASE);
        }

        // Pads with digits up to desiredLength; when the minimums already exceed it, the list is
        // left longer and nothing is removed.
        if (desiredLength > characters.size()) {
            addCharacterTypes(characters, desiredLength - characters.size(), CharacterType.NUMBER);
        }
    }

    /**
     * Turns each slot, in list order, into one random character of its kind taken from the
     * DeviceUtils helpers, so the passcode length equals the list size.
     */
    private String generatePasscode(List characters) throws PolicyException2 {
        FileLogger.debug(tag, "generatePasscode()");
        String passcode = "";

        // Unchecked cast of the raw list; within this class the list is filled only with
        // CharacterType values.
        for (CharacterType type : (List<CharacterType>) characters) {
            switch (type) {
                case LOWERCASE:
                    passcode += DeviceUtils.randomLowercaseLetter();
                    break;
                case UPPERCASE:
                    passcode += DeviceUtils.randomUppercaseLetter();
                    break;
                case NUMBER:
                    passcode += DeviceUtils.randomDigit();
                    break;
                case SYMBOL:
                    passcode += DeviceUtils.randomSpecialChar();
                    break;
            }
        }

        // An empty list yields an empty string, which is rejected rather than returned as a
        // passcode.
        if (TextUtils.isEmpty(passcode))
            throw new PolicyException2(context.getString(R.string.error_reset_passcode_passcode_generation_failed));

        return passcode;
    }

    @Override
    public int getMinLetters() {
        FileLogger.verbose(tag, "getPasswordMinLetters()");
        // A null admin asks for the aggregate across all active admins, so the value read can be
        // stricter than what this admin set; the other getters here do the same.
        return devicePolicyManager.getPasswordMinimumLetters(null);
    }

    @Override
    public PasswordComplexity getRequiredComplexity() {
        // No complexity level is tracked at this level, so UNKNOWN is returned.
        return PasswordComplexity.UNKNOWN;
    }

    @Override
    public int getMinSymbols() {
        FileLogger.verbose(tag, "getPasswordMinSymbols()");
        return devicePolicyManager.getPasswordMinimumSymbols(null);
    }

    /**
     * Reports whether any password exists at all. isActivePasswordSufficient only answers against
     * the current requirement, so the requirement is lowered to SOMETHING for the check and then
     * put back.
     */
    @Override
    public PasswordSetState getPasswordSet() throws PolicyException {
        FileLogger.verbose(tag, "getPasswordSet()");
        PasswordSetState passwordSet;

        try {
            PasswordQuality requiredQuality = getQualityRequirement();
            // Already at the lowest "any password" level, so sufficiency directly means a password
            // is set.
            if (requiredQuality == PasswordQuality.SOMETHING) {
                passwordSet = isCurrentPasswordSufficient() ? PasswordSetState.YES : PasswordSetState.NO;
            } else {
                PasswordQuality newQuality = PasswordQuality.SOMETHING;
                FileLogger.info(tag, "Temporarily changing password quality requirement to check if password is set");
                setQualityRequirement(newQuality);
                // If the lowered requirement did not take effect, a failed check may only mean the
                // stricter requirement is unmet, so the answer is UNKNOWN instead of NO.
                if (getQualityRequirement() != newQuality) {
                    passwordSet = isCurrentPasswordSufficient() ? PasswordSetState.YES : PasswordSetState.UNKNOWN;
                } else {
                    passwordSet = isCurrentPasswordSufficient() ? PasswordSetState.YES : PasswordSetState.NO;
                }
                FileLogger.info(tag, "Setting password quality requirement back to " + requiredQuality);
                // Restores the requirement read at the start, so the caller's policy is unchanged
                // once this method returns normally.
                setQualityRequirement(requiredQuality);
            }
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "getPasswordSet(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }

        return passwordSet;
    }

    @Override
    public boolean isCurrentPasswordSufficient() throws PolicyException {
        FileLogger.verbose(tag, "isCurrentPasswordSufficient()");
        boolean sufficient;
        try {
            // Judged against the requirement in force at the moment of the call, which is why
            // getPasswordSet changes it first.
            sufficient = devicePolicyManager.isActivePasswordSufficient();
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "isCurrentPasswordSufficient(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
        FileLogger.debug(tag, "isCurrentPasswordSufficient(), sufficient=" + sufficient);
        return sufficient;
    }

    @Override
    public PasswordQuality getQualityRequirement() {
        FileLogger.verbose(tag, "getPasswordQualityRequirement()");
        return PasswordQuality.fromPlatformValue(devicePolicyManager.getPasswordQuality(null));
    }

    @Override
    public int getExpirationTimeout() {
        FileLogger.verbose(tag, "getPasswordExpirationTimeout()");
        // Milliseconds become whole days, truncated; e.g. 129,600,000 ms (36 hours) gives 1, and 0
        // stays 0.
        return (int) (devicePolicyManager.getPasswordExpirationTimeout(null) / (24 * 60 * 60 * 1000));
    }

    /**
     * Kiosk and launcher operations always fail at this level with ProvisioningException; the
     * error string names the platform requirement.
     */
    @Override
    public void clearLauncherMode() throws ProvisioningException, PolicyException {
        throw new ProvisioningException(context.getString(R.string.error_kiosk_mode_requires_android_pie));
    }

    @Override
    public void setKioskMode(String packageName, int permission, Set<String> apiPermission) throws ProvisioningException, PolicyException {
        throw new ProvisioningException(context.getString(R.string.error_kiosk_mode_requires_android_pie));
    }

    @Override
    public void clearKioskModePackages(boolean enabled) throws ProvisioningException, PolicyException {
        throw new ProvisioningException(context.getString(R.string.error_kiosk_mode_requires_android_pie));
    }

    @Override
    public void setLauncherMode(LauncherModePolicy newPolicy) throws ProvisioningException, PolicyException {
        throw new ProvisioningException(context.getString(R.string.error_launcher_mode_requirements_not_filled));
    }

    @Override
    public int getHistoryRestriction() {
        FileLogger.verbose(tag, "getPasswordHistoryRestriction()");
        return devicePolicyManager.getPasswordHistoryLength(null);
    }

    @Override
    public int getMinNonLetters() {
        FileLogger.verbose(tag, "getPasswordMinNonLetters()");
        return devicePolicyManager.getPasswordMinimumNonLetter(null);
    }

    @Override
    public int getMinDigits() {
        FileLogger.verbose(tag, "getPasswordMinDigits()");
        return devicePolicyManager.getPasswordMinimumNumeric(null);
    }

    @Override
    public int getMaximumScreenLockTimeout() {
        FileLogger.verbose(tag, "getMaximumScreenLockTimeout()");
        // Milliseconds become whole seconds, truncated; e.g. 90,500 ms gives 90. setScreenTimeout
        // does the reverse conversion.
        return (int) (devicePolicyManager.getMaximumTimeToLock(null) / 1000);
    }

    @Override
    public int getMinLowerCaseLetters() {
        FileLogger.verbose(tag, "getPasswordMinLowerCaseLetters()");
        return devicePolicyManager.getPasswordMinimumLowerCase(null);
    }

    @Override
    public int getMinUpperCaseLetters() {
        FileLogger.verbose(tag, "getPasswordMinUpperCaseLetters()");
        return devicePolicyManager.getPasswordMinimumUpperCase(null);
    }

    @Override
    public void setRequiredComplexity(PasswordComplexity complexity) throws ProvisioningException {
        // Complexity cannot be set at this level; getRequiredComplexity likewise reports UNKNOWN.
        throw new ProvisioningException(context.getString(R.string.error_required_password_complexity_requires_android_s));
    }

    @Override
    public int getMaxAttemptsBeforeWipe() {
        FileLogger.verbose(tag, "getMaxPasswordAttemptsBeforeWipe()");
        return devicePolicyManager.getMaximumFailedPasswordsForWipe(null);
    }

    @Override
    public int getMinLength() {
        FileLogger.verbose(tag, "getPasswordMinimumLength()");

        return devicePolicyManager.getPasswordMinimumLength(null);
    }

    @Override
    public void removeLauncherMode() throws ProvisioningException {
        throw new ProvisioningException(context.getString(R.string.error_launcher_mode_requirements_not_filled));
    }

    @Override
    public boolean clearPasswordWithToken(byte[] key) throws ProvisioningException {
        // Every reset-token operation in this class throws ProvisioningException; subclasses for
        // newer platform levels supply them.
        throw new ProvisioningException(context.getString(R.string.error_clear_password_token_requires_oreo));
    }

    @Override
    public void setMinNonLetters(int aMinNonLetters) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinNonLetters(), aMinNonLetters=" + aMinNonLetters);
        try {
            // Every setter follows this pattern: it writes under adminComponent and turns a
            // SecurityException into a PolicyException with disabledMessage.
            devicePolicyManager.setPasswordMinimumNonLetter(adminComponent, aMinNonLetters);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinNonLetters(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public boolean isResetPasswordTokenActive() throws ProvisioningException {
        throw new ProvisioningException(context.getString(R.string.error_reset_password_token_requires_oreo));
    }

    /**
     * Uses the context passed in, which shadows the field, to open the system prompt that asks the
     * user to activate adminComponent; it returns without waiting for the user's answer.
     */
    @Override
    public void enableAdministrator(Context context) {
        FileLogger.debug(tag, "enableAdministrator()");
        Intent enableIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        enableIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        FileLogger.verbose(tag, "Trying to enable administration rights for the client");
        context.startActivity(enableIntent);
    }

    @Override
    public boolean setPasswordWithToken(byte[] sToken, String signature) throws ProvisioningException {
        throw new ProvisioningException(context.getString(R.string.error_reset_password_token_requires_oreo));
    }

    /**
     * Does nothing unless the device is managed as device owner. The factory reset restriction is
     * cleared and then checked again after a 200 ms pause; if it is still reported, a
     * PolicyException stops the caller before any wipe is attempted.
     */
    protected void clearWipeRestrictions() throws PolicyException {
        if (DeviceUtils.getManagementType(context) == ManagementMode.DEVICE_OWNER) {
            FileLogger.debug(tag, "clearWipeRestrictions()");
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET)) {
                devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_FACTORY_RESET);
                try {
                    // An interrupt only cuts the pause short; the second check runs either way.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // ignore exception
                }
                if (userManager.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET)) {
                    FileLogger.warn(tag, "Factory reset protection is still in place, aborting security action");
                    throw new PolicyException(context.getString(R.string.error_reset_factory_reset_restriction_in_place));
                }
            }
        }
    }

    @Override
    public void setMinLength(int aMinLength) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinimumLength(), length=" + aMinLength);
        try {
            devicePolicyManager.setPasswordMinimumLength(adminComponent, aMinLength);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinimumLength(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    /**
     * Chooses character slots from the password quality and minimum length, shuffles them and
     * generates the passcode. It does not apply the passcode; resetPasscode does that.
     */
    protected String createNewPasscode() throws PolicyException2 {
        FileLogger.debug(tag, "createNewPasscode()");
        int minLength;
        List characterTypes = new ArrayList();
        PasswordQuality quality = getQualityRequirement();

        minLength = getMinLength();
        // A minimum of 0 means no length limit is set, so 8 is used as the passcode length.
        if (minLength == 0) {
            minLength = 8;
        }

        switch (quality) {
            case UNSPECIFIED:
            // UNSPECIFIED and SOMETHING fall through to NUMERIC, so they also get an all-digit
            // passcode.
            case SOMETHING:
            case NUMERIC: // At least one numeric digit
                addCharacterTypes(characterTypes, minLength, CharacterType.NUMBER);
                break;
            case ALPHABETIC: // At least one alphabetic character
                addCharacterTypes(characterTypes, minLength, CharacterType.LOWERCASE);
                break;
            case ALPHANUMERIC: // At least one alphabetic character and one decimal digit
                // Alternates digit and letter starting with a digit; e.g. length 5 gives N, L, N,
                // L, N, three digits and two letters, before shuffling.
                for (int i = 0; i < minLength; ++i) {
                    characterTypes.add((i % 2 == 0) ? CharacterType.NUMBER : CharacterType.LOWERCASE);
                }
                break;
            case COMPLEX: // Meets constraints expressed by other DPM methods calls
                generateComplexCharacterTypes(characterTypes, minLength);
                break;
            default:
                // Any quality not listed here, such as UNKNOWN, cannot be mapped to a composition.
                throw new PolicyException2(context.getString(R.string.error_reset_passcode_ambiguous_quality_requirement));
        }

        // Rejects an empty composition before any characters are drawn.
        if (characterTypes.isEmpty()) {
            throw new PolicyException2(context.getString(R.string.error_reset_passcode_passcode_composition_failed));
        }

        // The COMPLEX list is grouped by type, so shuffling with SecureRandom spreads the required
        // classes across the passcode instead of placing them in fixed positions.
        Collections.shuffle(characterTypes, new SecureRandom());

        return generatePasscode(characterTypes);
    }

    /**
     * The new passcode is returned only after applyPassword accepts it; if it returns false, a
     * PolicyException2 is thrown instead.
     */
    @Override
    public String resetPasscode() throws PolicyException2, PolicyException {
        FileLogger.debug(tag, "resetPasscode()");
        String passcode = createNewPasscode();
        if (!setPassword(passcode)) {
            throw new PolicyException2(context.getString(R.string.error_reset_passcode_failed_to_generate_acceptable_passcode));
        }
        return passcode;
    }

    @Override
    public boolean setPassword(String password) throws PolicyException2, PolicyException {
        FileLogger.debug(tag, "setPassword()");
        // Rejects null here, so applyPassword implementations always receive a string.
        if (password == null) {
            throw new PolicyException2("Cannot set password to null");
        }
        return applyPassword(password);
    }

    @Override
    public void setMinDigits(int aMinDigits) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinDigits(), aMinDigits=" + aMinDigits);
        try {
            devicePolicyManager.setPasswordMinimumNumeric(adminComponent, aMinDigits);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinDigits(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void setMinLowerCaseLetters(int aMinLowerCaseLetters) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinLowerCaseLetters(), aMinLowerCaseLetters=" + aMinLowerCaseLetters);
        try {
            devicePolicyManager.setPasswordMinimumLowerCase(adminComponent, aMinLowerCaseLetters);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinLowerCaseLetters(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void setHistoryRestriction(int aHistoryRestriction) throws PolicyException {
        FileLogger.debug(tag, "setPasswordHistoryRestriction(), aHistoryRestriction=" + aHistoryRestriction);
        try {
            devicePolicyManager.setPasswordHistoryLength(adminComponent, aHistoryRestriction);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordHistoryRestriction(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void setMaxAttemptsBeforeWipe(int aNbAttemps) throws PolicyException {
        FileLogger.debug(tag, "setMaxPasswordAttemptsBeforeWipe(), length=" + aNbAttemps);
        try {
            devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent, aNbAttemps);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setMaxPasswordAttemptsBeforeWipe(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void setMinLetters(int aMinLetters) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinLetters(), aMinLetters=" + aMinLetters);
        try {
            devicePolicyManager.setPasswordMinimumLetters(adminComponent, aMinLetters);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinLetters(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void clearResetPasswordToken() throws ProvisioningException {
        throw new ProvisioningException(context.getString(R.string.error_reset_password_token_requires_oreo));
    }

    @Override
    public void setMinUpperCaseLetters(int aMinUpperCaseLetters) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinUpperCaseLetters(), aMinUpperCaseLetters=" + aMinUpperCaseLetters);
        try {
            devicePolicyManager.setPasswordMinimumUpperCase(adminComponent, aMinUpperCaseLetters);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinUpperCaseLetters(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public String resetPasscodeWithToken(byte[] sToken) throws ProvisioningException {
        throw new ProvisioningException(context.getString(R.string.error_reset_password_token_requires_oreo));
    }

    @Override
    public boolean setResetPasswordToken(byte[] token) throws ProvisioningException {
        throw new ProvisioningException(context.getString(R.string.error_reset_password_token_requires_oreo));
    }

    @Override
    public void setQualityRequirement(PasswordQuality aQuality) throws PolicyException {
        FileLogger.debug(tag, "setPasswordQualityRequirement(), quality=" + aQuality);
        try {
            // UNKNOWN is rejected before any platform call; this PolicyException is not a
            // SecurityException, so it passes the catch below unchanged.
            if (aQuality == PasswordQuality.UNKNOWN) {
                FileLogger.warn(tag, "enablePassword(), unrecognized quality requirement");
                throw new PolicyException(context.getString(R.string.error_unknown_password_quality_requirement));
            }

            // A quality that needs a newer API level than the running one is replaced by its
            // fallback from PasswordQuality.getFallback, and the replacement is logged.
            if (aQuality.getRequiredApiLevel() > Build.VERSION.SDK_INT) {
                aQuality = PasswordQuality.getFallback(aQuality);
                FileLogger.warn(tag, "setPasswordQualityRequirement(), unsupported quality requirement, using " + aQuality + " instead");
            }

            devicePolicyManager.setPasswordQuality(adminComponent, aQuality.getPlatformValue());
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordQualityRequirement(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    /**
     * Clears the factory reset restriction first, so a device owner wipe is not attempted while
     * that restriction is still reported; clearWipeRestrictions throws if it cannot remove it.
     */
    @Override
    public void resetDevice(int aFlags) throws PolicyException {
        clearWipeRestrictions();
        int flags = getPlatformWipeFlags(aFlags);
        FileLogger.debug(tag, "resetDevice(), aFlags=" + aFlags + ", platformFlags=" + flags);
        try {
            devicePolicyManager.wipeData(flags);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "resetDevice(), failed due to security exception");
            throw new PolicyException(context.getString(R.string.error_reset_insufficient_rights));
        }
    }

    /**
     * Maps the caller's wipe flags to platform flags. Reset-protection data is wiped only for a
     * device owner; e.g. with both flags set on a device that is not a device owner, only
     * WIPE_EXTERNAL_STORAGE is returned.
     */
    protected int getPlatformWipeFlags(int aFlags) {
        int flags = 0;
        if (EuiccWipeFlag.WIPE_EXTERNAL_STORAGE.isSet(aFlags)) {
            flags |= DevicePolicyManager.WIPE_EXTERNAL_STORAGE;
        }

        if (EuiccWipeFlag.WIPE_RESET_PROTECTION_DATA.isSet(aFlags) && (DeviceUtils.getManagementType(context) == ManagementMode.DEVICE_OWNER)) {
            flags |= DevicePolicyManager.WIPE_RESET_PROTECTION_DATA;
        }
        return flags;
    }

    @Override
    public void setMinSymbols(int aMinSymbols) throws PolicyException {
        FileLogger.debug(tag, "setPasswordMinSymbols(), aMinSymbols=" + aMinSymbols);
        try {
            devicePolicyManager.setPasswordMinimumSymbols(adminComponent, aMinSymbols);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordMinSymbols(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void setScreenTimeout(int aScreenTimeout) throws PolicyException {
        FileLogger.debug(tag, "setMaximumScreenLockTimeout(), length=" + aScreenTimeout);
        //seconds to milliseconds
        try {
            // Seconds to milliseconds; e.g. 30 becomes 30,000.
            devicePolicyManager.setMaximumTimeToLock(adminComponent, aScreenTimeout * 1000);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setMaximumScreenLockTimeout(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void setExpirationTimeout(int aExpirationTimeout) throws PolicyException {
        FileLogger.debug(tag, "setPasswordExpirationTimeout(), aExpirationTimeout=" + aExpirationTimeout);
        try {
            // The 24L makes the product long; e.g. 2 days becomes 172,800,000 ms.
            devicePolicyManager.setPasswordExpirationTimeout(adminComponent, aExpirationTimeout * 24L * 60 * 60 * 1000);
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setPasswordExpirationTimeout(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public void lockDevice() throws PolicyException {
        FileLogger.debug(tag, "lockDevice()");
        try {
            // Kiosk mode is stopped before the lock call, so it stays stopped even if lockNow then
            // throws.
            KioskModeRunner.getInstance().stopKioskMode(context);
            devicePolicyManager.lockNow();
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "lockDevice(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public abstract PolicyState getStorageEncryptionStatus();

    /**
     * Applies the given password on the platform; resetPasscode treats a false return as rejection
     * of the passcode.
     */
    protected abstract boolean applyPassword(String password) throws PolicyException;

    @Override
    public PolicyState setStorageEncryptionRequired() throws ProvisioningException, PolicyException {
        FileLogger.verbose(tag, "setStorageEncryptionRequired()");
        try {
            // The platform status code returned by the request is mapped to PolicyState.
            // NOT_SUPPORTED raises a ProvisioningException, which passes the SecurityException
            // catch unchanged.
            PolicyState supportRequired = PolicyState.fromPlatformValue(devicePolicyManager.setStorageEncryption(adminComponent, true));
            if (supportRequired == PolicyState.NOT_SUPPORTED) {
                throw new ProvisioningException(context.getString(R.string.error_storage_encryption_not_supported));
            }
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "setStorageEncryptionRequired(), failed due to security exception");
            throw new PolicyException(disabledMessage);
        }
        // Reports the subclass's view of the encryption status after the request, rather than the
        // value returned by the request call.
        return getStorageEncryptionStatus();
    }

    /**
     * Lists every activity that answers the MAIN action with the LAUNCHER category, that is, the
     * app entries shown on a home screen; no query flags are passed.
     */
    protected List<ResolveInfo> getLauncherActivities() {
        PackageManager pacMan = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> activities = pacMan.queryIntentActivities(intent, 0);

        return activities;
    }

    /**
     * Resolves the default handler of the SET_NEW_PASSWORD action and returns the package that
     * owns it.
     */
    protected String getPasswordActivityPackageName() {
        PackageManager pacMan = context.getPackageManager();
        Intent passwordIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
        ResolveInfo systemPasswordActivity = pacMan.resolveActivity(passwordIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return systemPasswordActivity.activityInfo.packageName;
    }

}
