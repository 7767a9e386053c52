/*
 * Holds one position-quality row as a ContentValues map keyed by column name: two dilution values
 * as strings, a satellite count and a timestamp. Every setter writes null explicitly for a null
 * argument, and both constructors give the record its own map, which getValues exposes live.
 */
package app.data;

import android.content.ContentValues;

public class PositionQuality
{
    private final ContentValues values;

    public ContentValues getValues()
    {
        return values;
    }

    public String getHdop()
    {
        // Read with getAsString, so a number stored under this key comes back as its decimal text.
        return values.getAsString("hdop");
    }

    public Long getNmeaTimestamp()
    {
        // getAsLong parses a stored string; text that is not a number gives null.
        return values.getAsLong("nmea_timestamp");
    }

    public Integer getSatelliteCount()
    {
        return values.getAsInteger("satellite_count");
    }

    public String getVdop()
    {
        return values.getAsString("vdop");
    }

    public void setHdop(String hdop)
    {
        if (hdop == null)
        {
            values.putNull("hdop");
        }
        else
        {
            values.put("hdop", hdop);
        }
    }

    public void setNmeaTimestamp(Long nmeaTimestamp)
    {
        if (nmeaTimestamp == null)
        {
            values.putNull("nmea_timestamp");
        }
        else
        {
            values.put("nmea_timestamp", nmeaTimestamp);
        }
    }

    public void setSatelliteCount(Integer satelliteCount)
    {
        if (satelliteCount == null)
        {
            values.putNull("satellite_count");
        }
        else
        {
            values.put("satellite_count", satelliteCount);
        }
    }

    public void setVdop(String vdop)
    {
        if (vdop == null)
        {
            values.putNull("vdop");
        }
        else
        {
            values.put("vdop", vdop);
        }
    }

    public PositionQuality()
    {
        values = new ContentValues();
    }

    public PositionQuality(ContentValues values)
    {
        // Copies the caller's entries, so later setters leave the passed ContentValues unchanged.
        this.values = new ContentValues(values);
    }
}
