/*
 * Declares the queries the deployment code makes about installed packages and package archive
 * files, implemented by AppPackageManager over the platform package manager; version lists hold
 * Integer codes and returned lists hold package-name strings.
 */
package app.deployment2;

import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import java.util.List;

public interface PackageInspector {
    String getApplicationName(String packageName);
    boolean isPackageInstalled(String aPackageName, List aVersions);
    Intent getLaunchIntent(String packageName);
    List getSystemPackages();
    boolean isSystemPackage(String aPackageName);
    Bitmap getApplicationIcon(String packageName);
    Signature[] getArchiveSignatures(String filePath);
    Signature[] getPackageSignatures(String packageName);
    int getArchiveVersionCode(String packagePath);
    int getInstalledVersionCode(String aPackageName);
    String getArchivePackageName(String packagePath);
    List getInstalledPackages(boolean aIncludeSystemPackages);
    boolean isPackageManaged(String aPackageName);
}
