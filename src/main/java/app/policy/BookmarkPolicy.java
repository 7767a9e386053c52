/*
 * Reads bookmark settings from a MessageNode: URL, title, package name and an optional icon.
 * Validation rejects the policy when the URL or title is null or empty.
 */
package app.policy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;
import app.model.DeviceUtils;

import org.spongycastle.util.encoders.Base64;

/** Instructs the device to create a bookmark. **/
public class BookmarkPolicy extends PolicyData {

	BookmarkPolicy(final MessageNode data) {
		super(data);
	}

	@Override
	public void validate() throws MissingItemException {
		// URL is checked before Title, so a policy missing both reports only URL.
		if (TextUtils.isEmpty(this.getUrl())) {
			throw new MissingItemException("URL", MessageType.POLICY_DEPLOYMENT);
		}
		if (TextUtils.isEmpty(this.getTitle())) {
			throw new MissingItemException("Title", MessageType.POLICY_DEPLOYMENT);
		}
	}

	public Bitmap getIcon() {
		Bitmap b = null;
		String iconData = this.data.getSubValue("Icon");
		// Returns null when Icon is absent, empty or not Base64. Base64 text that is not a
		// decodable image also gives null from BitmapFactory.
		if (!TextUtils.isEmpty(iconData)) {
			if (DeviceUtils.isBase64(iconData) == true) {
				byte[] bytes = Base64.decode(iconData);

				b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return b;
	}

	public String getPackageName() {
		return this.data.getSubValue("PackageName");
	}

	public String getTitle() {
		return this.data.getSubValue("Title");
	}

	public String getUrl() {
		return this.data.getSubValue("URL");
	}

}
