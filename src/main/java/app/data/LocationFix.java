/*
 * Holds one location fix as a ContentValues map keyed by column name: coordinates as doubles, the
 * fix time as a long and the provider as an integer code. Both constructors give the record its
 * own map, which getValues exposes live.
 */
package app.data;

import android.content.ContentValues;

import app.model.LocationProvider;

public class LocationFix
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

    public Long getFixTime()
    {
        return values.getAsLong("fix_time");
    }

    public Double getLatitude()
    {
        return values.getAsDouble("latitude");
    }

    public Double getLongitude()
    {
        return values.getAsDouble("longitude");
    }

    public LocationProvider getProvider()
    {
        // Passes whatever getAsInteger returns, including null for a missing or null provider,
        // straight to fromCode.
        return LocationProvider.fromCode(values.getAsInteger("provider"));
    }

    public void setFixTime(Long fixTime)
    {
        if (fixTime == null)
        {
            values.putNull("fix_time");
        }
        else
        {
            values.put("fix_time", fixTime);
        }
    }

    public void setLatitude(Double latitude)
    {
        if (latitude == null)
        {
            values.putNull("latitude");
        }
        else
        {
            values.put("latitude", latitude);
        }
    }

    public void setLongitude(Double longitude)
    {
        // put with a null Double stores null, the same as the null branch in setLatitude.
        values.put("longitude", longitude);
    }

    public void setProvider(LocationProvider provider)
    {
        if (provider == null)
        {
            values.putNull("provider");
        }
        else
        {
            // The enum's code is stored so getProvider can look it up again.
            values.put("provider", provider.getCode());
        }
    }

    public LocationFix()
    {
        values = new ContentValues();
    }

    public LocationFix(ContentValues values)
    {
        this.values = new ContentValues(values);
    }
}
