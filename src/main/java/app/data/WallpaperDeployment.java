package app.data;

import android.content.ContentValues;

import app.model.WallpaperLocation;

public class WallpaperDeployment {

    private final ContentValues values;

    public WallpaperDeployment() {
        this.values = new ContentValues();
    }

    /**
     * Return the values.
     */
    public ContentValues getValues() {
        // Returns the live backing map, not a copy.
        return values;
    }

    /**
     * Return the id.
     */
    public Long getId() {
        return this.values.getAsLong("_id");
    }

    /**
     * Return the deployment guid.
     */
    public String getDeploymentGuid() {
        return this.values.getAsString("deployment_guid");
    }

    /**
     * Return the wallpaper location for this deployment.
     */
    public WallpaperLocation getWallpaperLocation() {
        // A missing column passes a null Integer to fromValue.
        return WallpaperLocation.fromValue(
                this.values.getAsInteger("wallpaper_location"));
    }

    /**
     * @param aValue This records unique identified.
     */
    public void setId(Long aValue) {
        if (aValue == null) {
            values.putNull("_id");
        }
        else {
            values.put("_id", aValue);
        }
    }

    /**
     * @param aValue This records deployment guid.
     */
    public void setDeploymentGuid(String aValue) {
        // A null aValue stores a null column value.
        values.put("deployment_guid", aValue);
    }

    /**
     * @param aValue This records wallpaper location.
     */
    public void setWallpaperLocation(WallpaperLocation aValue) {
        // aValue must not be null, since getValue() is called on it directly.
        values.put("wallpaper_location", aValue.getValue());
    }

    public WallpaperDeployment(ContentValues aValues) {
        // Copies aValues, so this record is independent of the caller's map.
        this.values = new ContentValues(aValues);
    }
}
