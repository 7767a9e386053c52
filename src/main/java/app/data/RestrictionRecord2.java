/*
 * Holds one restriction row as a ContentValues map keyed by column name. The restriction type and
 * value enums are both stored as integers parsed from their string codes, and only the type is
 * read back into an enum here. Both constructors give the record its own map, which getValues
 * exposes live.
 */
package app.data;

import android.content.ContentValues;

import app.model.RestrictionType;
import app.model.SettingValue;

public class RestrictionRecord2
{
    private final ContentValues values;

    public ContentValues getValues()
    {
        return values;
    }

    public Long getId()
    {
        return values.getAsLong("_id");
    }

    public RestrictionType getRestrictionType()
    {
        // The stored integer becomes decimal text for fromCode; only a missing key gives UNKNOWN,
        // while a stored null becomes the text "null".
        return values.containsKey("restriction_type") ? RestrictionType.fromCode(String.valueOf(values.getAsInteger("restriction_type"))) : RestrictionType.UNKNOWN;
    }

    public void setId(Long id)
    {
        if (id == null)
        {
            values.putNull("_id");
        }
        else
        {
            values.put("_id", id);
        }
    }

    public void setDeploymentGuid(String deploymentGuid)
    {
        // put with a null String stores null, the same as putNull.
        values.put("deployment_guid", deploymentGuid);
    }

    public void setRestrictionType(RestrictionType restrictionType)
    {
        if (restrictionType == RestrictionType.UNKNOWN)
        {
            values.putNull("restriction_type");
        }
        else
        {
            values.put("restriction_type", Integer.parseInt(restrictionType.getCode()));
        }
    }

    public void setRestrictionValue(SettingValue restrictionValue)
    {
        if (restrictionValue == null)
        {
            values.putNull("restriction_value");
        }
        else
        {
            // A code that is not a decimal integer throws NumberFormatException; no getter in this
            // class reads the column back.
            values.put("restriction_value", Integer.parseInt(restrictionValue.getCode()));
        }
    }

    public RestrictionRecord2()
    {
        values = new ContentValues();
    }

    public RestrictionRecord2(ContentValues values)
    {
        this.values = new ContentValues(values);
    }
}
