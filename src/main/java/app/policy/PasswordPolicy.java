/*
 * Reads a password policy, which PolicyDataFactory also uses for profile password policies. It
 * covers complexity and quality enums, length and character-count minimums, history, expiry, lock
 * timeout, failed-attempt limit, default password, lock-screen message and reset token. Numeric
 * getters return the boxed getInteger result unchanged, so an absent value can reach callers as
 * null.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Base64;

import app.message.MessageNode;
import app.model.PasswordComplexity;
import app.model.PasswordQuality;

public class PasswordPolicy extends PolicyData {
    PasswordPolicy(MessageNode data) {
        super(data);
    }


    public PasswordComplexity getPasswordComplexity() {
        String complexity = data.getSubValue("PasswordComplexityRequirement");
        return PasswordComplexity.fromCode(complexity);
    }


    public Integer getExpirationTimeout() {
        return data.getInteger("ExpirationTimeout");
    }


    public String getDefaultPassword() {
        return data.getSubValue("DefaultPassword");
    }


    public Integer getHistoryRestriction() {
        return data.getInteger("HistoryRestriction");
    }


    public String getLockScreenMessage() {
        return data.getSubValue("LockScreenMessage");
    }


    public Integer getMaximumFailedPasswordAttempts() {
        return data.getInteger("MaximumFailedPasswordAttempts");
    }


    public Integer getMaximumScreenLockTimeout() {
        return data.getInteger("MaximumScreenLockTimeout");
    }


    public Integer getMinDigits() {
        return data.getInteger("MinDigits");
    }


    public Integer getPasswordMinLength() {
        return data.getInteger("PasswordMinLength");
    }


    public Integer getMinLetters() {
        return data.getInteger("MinLetters");
    }


    public Integer getMinLowerCaseLetters() {
        return data.getInteger("MinLowerCaseLetters");
    }


    public Integer getMinNonLetters() {
        return data.getInteger("MinNonLetters");
    }


    public Integer getMinSymbols() {
        return data.getInteger("MinSymbols");
    }


    public Integer getMinUpperCaseLetters() {
        return data.getInteger("MinUpperCaseLetters");
    }


    public PasswordQuality getPasswordQuality() {
        String quality = data.getSubValue("PasswordQualityRequirement");
        return PasswordQuality.fromCode(quality);
    }


    public byte[] getResetPasswordToken() {
        String token = data.getSubValue("ResetPasswordToken");
        // An absent or empty token gives null. Otherwise the text is decoded as standard Base64
        // (flag 0 is Base64.DEFAULT), and malformed input makes decode throw
        // IllegalArgumentException.
        return TextUtils.isEmpty(token) ? null : Base64.decode(token, 0);
    }

    @Override
    public void validate() {
    }
}
