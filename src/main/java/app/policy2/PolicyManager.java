/*
 * Declares the contract for a policy backend: querying and clearing restrictions, applying,
 * removing and reading one UserRestriction as a SettingValue, loading allowed and blacklisted
 * packages from MessageNode lists, and switching factory reset protection, location mode and kiosk
 * restrictions.
 */
package app.policy2;

import java.util.List;

import app.message.MessageNode;
import app.model.LocationMode;
import app.model.SettingValue;
import app.model.UserRestriction;
import device.policy.PolicyException;

public interface PolicyManager {
    boolean hasAnyRestriction() throws PolicyException;

    void clearRestrictions() throws PolicyException;

    void setAggregateAfwRestrictions() throws PolicyException;

    void setAllowedPackages(List<MessageNode> packages) throws PolicyException;

    /**
     * Unlike setAllowedPackages and setBlacklistedSystemApplications, this declares no checked PolicyException.
     */
    void enableFactoryResetProtection(List<String> packages);

    void setBlacklistedSystemApplications(List<MessageNode> packages) throws PolicyException;

    /**
     * applyRestriction, removeRestriction and getRestriction each take a single UserRestriction
     * constant, so several restrictions have to be handled one call at a time.
     */
    void applyRestriction(UserRestriction restriction, SettingValue value) throws PolicyException;

    void removeRestriction(UserRestriction restriction) throws PolicyException;

    SettingValue getRestriction(UserRestriction restriction) throws PolicyException;

    /**
     * disableFactoryResetProtection, setLocationMode and disableKioskModeRestrictions also declare no checked exception.
     */
    void disableFactoryResetProtection();

    void setLocationMode(LocationMode listener);

    void disableKioskModeRestrictions();
}
