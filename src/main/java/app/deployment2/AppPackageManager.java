/*
 * Answers questions about installed applications and about package archive files on disk by
 * querying the platform PackageManager taken from the context given at construction. Most lookups
 * turn a missing package or unreadable archive into a sentinel instead of an exception: null for
 * names, signatures and icons, -1 for version codes, false for checks. Signature reads use the
 * signing-certificate API on Android P and later and the older signatures field before it, and the
 * installer lookup switches API in the same way at Android R.
 */
package app.deployment2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.model.DeviceUtils;
import logging.FileLogger;

/**
 * Holds no mutable state beyond the two references set in the constructor, so its methods may be
 * called in any order.
 */
class AppPackageManager implements PackageInspector {
    final private Context context;
    final private PackageManager packageManager;
    public AppPackageManager(Context aContext) {
        // A null context is rejected here because both the package manager and the own package
        // name that isPackageManaged compares against come from it.
        if (aContext == null) {
            throw new IllegalArgumentException("Context cannot be NULL");
        }
        context = aContext;
        packageManager = context.getPackageManager();
    }

    @Override
    public Signature[] getPackageSignatures(String aPackageName) {
        FileLogger.debug("ARMPackageManager", "getInstalledPackageSignatures(), aPackageName=" + aPackageName);
        Signature[] sigs = null;

        try {
            // On P and later the signers come from the signing info; earlier releases only offer
            // the signatures field requested by the older flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pkgInfo = packageManager.getPackageInfo(aPackageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pkgInfo != null)
                    sigs = pkgInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pkgInfo = packageManager.getPackageInfo(aPackageName, PackageManager.GET_SIGNATURES);
                if (pkgInfo != null)
                    sigs = pkgInfo.signatures;
            }
        } catch (Exception ex) {
            FileLogger.errorWithThrowable("ARMPackageManager", ex, "Failed to get signatures from package");
        }
        return sigs;
    }

    /**
     * A package is managed when this client installed it.
     */
    @Override
    public boolean isPackageManaged(String aPackageName) {
        String installer = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = packageManager.getInstallSourceInfo(aPackageName).getInstallingPackageName();
            } else {
                installer = packageManager.getInstallerPackageName(aPackageName);
            }
        } catch (Exception ex) {
            FileLogger.warn("ARMPackageManager", "Could not get installer of package \"" + aPackageName + "\"");
        }
        // Calling equals on the own package name lets a null installer, from a failed lookup or an
        // unrecorded installer, give false rather than throw.
        return context.getPackageName().equals(installer);
    }

    @Override
    public int getArchiveVersionCode(String aPackagePath) {
        // Flags 0 asks only for the basic fields of the archive; a missing or unparsable file
        // gives null and therefore -1.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(aPackagePath, 0);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        } else {
            return -1;
        }
    }

    @Override
    public String getApplicationName(String aPackageName) {
        FileLogger.debug("ARMPackageManager", "getApplicationName(), aPackageName=" + aPackageName);
        String result = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(aPackageName, 0);
            // A NameNotFoundException leaves the result null, which ShortcutHandler treats as a
            // reason not to create a shortcut.
            result = packageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.warn("ARMPackageManager", "Could not get application info of package \"" + aPackageName + "\"");
        }
        return result;
    }

    @Override
    public boolean isPackageInstalled(String aPackageName, List aVersions) {
        FileLogger.debug("ARMPackageManager", "isPackageInstalled(), aPackageName="
                + aPackageName + ", aVersions=" + DeviceUtils.listToString(aVersions));
        boolean result = false;
        try {
            // An unknown package throws here and ends in the catch with false, before the version
            // list is looked at.
            PackageInfo info = packageManager.getPackageInfo(aPackageName, PackageManager.GET_ACTIVITIES);
            // A null or empty list accepts any installed version, and an exact match is accepted
            // next; list elements must be Integers, since contains compares boxed version codes
            // and the loop casts each one.
            if (aVersions == null || aVersions.isEmpty()) {
                result = true;
            } else if (aVersions.contains(info.versionCode)) {
                result = true;
            } else {
                // The installed version counts only when no listed version is newer than it
                result = false;
                // Example: list [3, 5] with installed 4 finds 5 > 4, sets true, and the negation
                // gives false; with installed 6 no element is larger, so false becomes true.
                for (Object ver : aVersions) {
                    if (((Integer) ver).intValue() > info.versionCode) {
                        result = true;
                        break;
                    }
                }
                result = !result;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        FileLogger.debug("ARMPackageManager", "isPackageInstalled(), result for package " + aPackageName + ": " + result);
        return result;
    }

    @Override
    public Intent getLaunchIntent(String aPackageName) {
        FileLogger.debug("ARMPackageManager", "getLaunchIntentForApplication(), aPackageName=" + aPackageName);
        // The platform returns null when the package has no launcher activity or is not installed.
        return packageManager.getLaunchIntentForPackage(aPackageName);
    }

    @Override
    public List getSystemPackages() {
        List result = new ArrayList();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            try {
                // FLAG_SYSTEM is the lowest bit, so masking and comparing with 1 tests that the
                // flag is set.
                if (((packageManager.getApplicationInfo(packageInfo.packageName,
                        0).flags & ApplicationInfo.FLAG_SYSTEM) == 1)) {
                    result.add(packageInfo.packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed between listing and lookup is logged and skipped.
                FileLogger.warn("ARMPackageManager", "Could not get application info of package \"" + packageInfo.packageName + "\"");
            }
        }
        return result;
    }

    @Override
    public boolean isSystemPackage(String aPackageName) {
        boolean result = false;
        try {
            // An unknown package counts as not a system package.
            result = ((packageManager.getApplicationInfo(aPackageName,
                    0).flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.warn("ARMPackageManager", "Could not get application info of package \"" + aPackageName + "\"");
        }
        return result;
    }

    @Override
    public Bitmap getApplicationIcon(String aPackageName) {
        FileLogger.debug("ARMPackageManager", "getApplicationIcon(), aPackageName=" + aPackageName);
        Bitmap appIcon = null;
        try {
            Drawable icon = packageManager.getApplicationIcon(aPackageName);
            // Only bitmap-backed icons are converted; any other drawable kind logs a warning and
            // gives null.
            if (icon instanceof BitmapDrawable) {
                // The platform launcher icon size in pixels, truncated to int, is used for both
                // sides, so the result is square whatever the source aspect ratio, and scaling
                // runs without filtering.
                int iconWidth = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                appIcon = Bitmap.createScaledBitmap(bitmap, iconWidth, iconWidth, false);
            } else {
                FileLogger.warn("ARMPackageManager", "Could not load application icon for package name \"" + aPackageName + "\"");
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.warnWithThrowable("ARMPackageManager", e, "Could not load application icon for package name \"" + aPackageName + "\"");
        }
        return appIcon;
    }

    @Override
    public Signature[] getArchiveSignatures(String aFilePath) {
        FileLogger.debug("ARMPackageManager", "getAPKFileSignatures(), aFilePath=" + aFilePath);
        Signature[] signatures = null;
        try {
            // Same version split as getPackageSignatures, but read from the archive file at the
            // given path; any failure gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(aFilePath, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pkgInfo != null)
                    signatures = pkgInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(aFilePath, PackageManager.GET_SIGNATURES);
                if (pkgInfo != null)
                    signatures = pkgInfo.signatures;
            }
        } catch (Exception ex) {
            FileLogger.errorWithThrowable("ARMPackageManager", ex, "Failed to get signatures from downloaded APK");
        }
        return signatures;
    }

    @Override
    public int getInstalledVersionCode(String aPackageName) {
        int result = -1;
        try {
            // An unknown package throws and yields -1, the same sentinel getArchiveVersionCode
            // uses for an unreadable file.
            PackageInfo info = packageManager.getPackageInfo(aPackageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = -1;
        }
        return result;
    }

    @Override
    public String getArchivePackageName(String aPackagePath) {
        String packageName = null;
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(aPackagePath, 0);
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    @Override
    public List getInstalledPackages(boolean aIncludeSystemPackages) {
        List result = new ArrayList();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                // With aIncludeSystemPackages false, packages with FLAG_SYSTEM set are left out;
                // with true, every package whose application info resolves is returned.
                if (aIncludeSystemPackages || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    result.add(packageInfo.packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.warn("ARMPackageManager", "Could not get application info of package \"" + packageInfo.packageName + "\"");
            }
        }
        return result;
    }
}
