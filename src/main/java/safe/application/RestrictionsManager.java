package safe.application;

import app.model.RestrictionType;
import app.model.SettingValue;

/**
 * Device restrictions through SAFE.
 */
public interface RestrictionsManager
{
    void clearRestrictions() throws ServiceException;

    boolean hasAnyRestriction() throws ServiceException;

    void setRestrictionState(RestrictionType aType, SettingValue aValue) throws ServiceException;

    SettingValue getRestrictionState(RestrictionType aType) throws ServiceException;
}
