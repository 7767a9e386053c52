/*
 * Contract for saving WallpaperDeployment entries and for deleting or finding one by deployment
 * guid.
 */
package app.database;

import app.data.WallpaperDeployment;

public interface DeploymentStatusDatabase extends CloseableStore {
    void saveStatus(WallpaperDeployment aDeploymentStatus);
    boolean deleteStatus(String aDeploymentGuid);
    WallpaperDeployment findStatus(String aDeploymentGuid);
}
