/*
 * Reads the wallpaper image string and location code from a MessageNode. Validation rejects a null
 * or empty Image.
 */
package app.policy;

import android.text.TextUtils;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;
import app.model.WallpaperLocation;
import logging.FileLogger;

/** Instructs the device to set the wallpaper image. **/
public class WallpaperPolicy extends PolicyData {

	WallpaperPolicy(final MessageNode data) {
		super(data);
	}

	@Override
	public void validate() throws MissingItemException {
		// TextUtils.isEmpty rejects both null and empty strings.
		if (TextUtils.isEmpty(this.getImage())) {
			FileLogger.debug("WallpaperPolicy", "WallpaperPolicy is missing Image");
			throw new MissingItemException("Image", MessageType.POLICY_DEPLOYMENT);
		}
	}

	public String getImage() {
		return this.data.getSubValue("Image");
	}

	public WallpaperLocation getLocation() {
		// The Location integer goes to WallpaperLocation.fromCode with no null check here.
		return WallpaperLocation.fromCode(this.data.getInteger("Location"));
	}

}
