package safe.application;

import app.model.RestrictionType;
import app.model.SettingValue;

/**
 * Device restrictions through SAFE.
 */
public interface RestrictionsManager
{
    void clearRestrictions2() throws ServiceException;

    boolean hasAnyRestriction() throws ServiceException;

    void setRestrictionState2(RestrictionType aType, SettingValue aValue) throws ServiceException;

    SettingValue getRestrictionState2(RestrictionType aType) throws ServiceException;
}
