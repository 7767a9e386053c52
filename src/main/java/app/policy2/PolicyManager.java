package app.policy2;

import java.util.List;

import app.message.MessageNode;
import app.model.LocationMode;
import app.model.SettingValue;
import app.model.UserRestriction;
import device.policy.PolicyException;

/**
 * The only implementation handed out by PolicyManagerFactory is AfwRestrictionService.
 */
public interface PolicyManager {
    boolean isEnabled() throws PolicyException;

    void enable() throws PolicyException;

    void disable() throws PolicyException;

    void setAllowedPackages(List<MessageNode> packages) throws PolicyException;

    /**
     * Unlike setAllowedPackages and removePackages, this declares no checked PolicyException.
     */
    void setHiddenPackages(List<String> packages);

    void removePackages(List<MessageNode> packages) throws PolicyException;

    void applyRestriction(UserRestriction restriction, SettingValue value) throws PolicyException;

    void removeRestriction(UserRestriction restriction) throws PolicyException;

    SettingValue getRestriction(UserRestriction restriction) throws PolicyException;

    /**
     * refresh, setListener and lock also declare no checked exception.
     */
    void refresh();

    void setListener(LocationMode listener);

    void lock();
}
