/*
 * Requests pinned home-screen shortcuts for installed applications and for web addresses through
 * the AndroidX shortcut compatibility API, and stores a record in the shortcut database for each
 * accepted request. Application shortcuts take their label, launch intent and icon from the
 * package inspector found through ServiceLocator; web shortcuts open a URL, optionally in a
 * preferred browser. Both attach a broadcast callback carrying the identifier and shortcut type.
 * The two remove methods only log, so no record is deleted here.
 */
package app.deployment2;

import app.data.ShortcutRecord;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import java.net.URISyntaxException;

import app.model.ServiceLocator;
import app.model.ShortcutType;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.database.DatabaseFactory;
import app.database.FileDatabase;
import logging.FileLogger;

public class ShortcutHandler implements ShortcutManager {
    final private Context context;

    public ShortcutHandler(Context aContext) {
        context = aContext;
    }

    @Override
    public void removeApplicationShortcut(String aPackageName) {
        FileLogger.debug("ShortcutHandler", "removeApplicationShortcut(), aPackageName=" + aPackageName + " - ignoring, removing shortcuts is not possible");
    }

    @Override
    public void removeWebShortcut(String aGuid) {
        FileLogger.debug("ShortcutHandler", "removeWebShortcut(), aGuid=" + aGuid + " - ignoring, removing shortcuts is not possible");
    }

    @Override
    public boolean createApplicationShortcut(String packageName) {
        FileLogger.debug("ShortcutHandler", "createApplicationShortcut(), aPackageName=" + packageName);
        boolean result = false;
        // A null or empty name, which getApplicationName returns for an unknown package, ends the
        // method with false and sends no pin request.
        String title = ServiceLocator.getPackageInspector().getApplicationName(packageName);
        if (!TextUtils.isEmpty(title)) {
            PackageInspector packageManager = ServiceLocator.getPackageInspector();
            Intent launchIntent = packageManager.getLaunchIntent(packageName);
            // The package name doubles as the shortcut id, so repeated requests for one package
            // target the same id.
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, packageName).setShortLabel(title).setIntent(launchIntent);
            Bitmap icon = packageManager.getApplicationIcon(packageName);
            if (icon != null) {
                builder.setIcon(IconCompat.createWithBitmap(icon));
            }
            Intent callback = new Intent("com.welririo.client.SHORTCUT_CREATED")
                    .putExtra("identifier", packageName)
                    .putExtra("type", ShortcutType.APPLICATION.getValue());
            // PendingIntents that differ only in extras match an existing one, so the request code
            // from the identifier's hash keeps callbacks of different shortcuts apart; identifiers
            // with equal hashes would share one.
            PendingIntent pendingCallback = PendingIntent.getBroadcast(context, packageName.hashCode(), callback, PendingIntent.FLAG_IMMUTABLE);
            // True means the launcher accepted the pin request, not that the user has pinned it
            // yet; the record is saved on that basis.
            result = ShortcutManagerCompat.requestPinShortcut(context, builder.build(), pendingCallback.getIntentSender());
            if (result) {
                // The database is opened only on success and closed right after the record, keyed
                // by package name, is saved.
                FileDatabase database = DatabaseFactory.createShortcutDatabase(context);
                ShortcutRecord record = new ShortcutRecord();
                record.setType(ShortcutType.APPLICATION);
                record.setTitle(title);
                record.setShortcutId(packageName);
                database.saveFile(record);
                database.close();
            }
        }
        return result;
    }

    @Override
    public boolean createWebShortcut(String aGuid, String title, String aUrl, String aPreferredBrowser, Bitmap aIcon) {
        FileLogger.debug("ShortcutHandler", "createWebShortcut(), aGuid=" + aGuid + ", aUrl=" + aUrl + ", aTitle=" + title + ", aPackageName=" + aPreferredBrowser);
        boolean result = false;
        // Opened before the lookup and closed in the finally block on every path, including a
        // malformed URL.
        FileDatabase database = DatabaseFactory.createShortcutDatabase(context);
        ShortcutRecord existingShortcut = database.findFile(aGuid);
        // An existing record for the same guid only leads to the logging removeWebShortcut call;
        // the new request then reuses the guid as shortcut id.
        if (existingShortcut != null) {
            removeWebShortcut(aGuid);
        }
        try {
            // Flags 0 parses aUrl as a plain URI; a URISyntaxException skips the request and
            // returns false, and otherwise the action is forced to VIEW whatever the parsed intent
            // held.
            Intent intent = Intent.parseUri(aUrl, 0);
            intent.setAction(Intent.ACTION_VIEW);
            // The browser is set only when installed in any version, since a null version list
            // accepts any; otherwise the system picks the handler.
            if (aPreferredBrowser != null && ServiceLocator.getPackageInspector().isPackageInstalled(aPreferredBrowser, null)) {
                intent.setPackage(aPreferredBrowser);
            }
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, aGuid)
                    .setShortLabel(title)
                    .setIntent(intent);
            if (aIcon != null) {
                builder.setIcon(IconCompat.createWithBitmap(aIcon));
            }
            Intent callback = new Intent("com.welririo.client.SHORTCUT_CREATED")
                    .putExtra("identifier", aGuid)
                    .putExtra("type", ShortcutType.WEBSITE.getValue());
            PendingIntent pendingCallback = PendingIntent.getBroadcast(context, aGuid.hashCode(), callback, PendingIntent.FLAG_IMMUTABLE);
            result = ShortcutManagerCompat.requestPinShortcut(context, builder.build(), pendingCallback.getIntentSender());
            if (result) {
                ShortcutRecord record = new ShortcutRecord();
                record.setType(ShortcutType.WEBSITE);
                record.setTitle(title);
                // Unlike application shortcuts, the record keeps the URL as shortcut id and the
                // guid in its own field.
                record.setShortcutId(aUrl);
                record.setGuid(aGuid);
                database.saveFile(record);
            }
        } catch (URISyntaxException e) {
            FileLogger.warnWithThrowable("ShortcutHandler", e, "Shortcut creation failed");
        } finally {
            database.close();
        }
        return result;
    }
}
