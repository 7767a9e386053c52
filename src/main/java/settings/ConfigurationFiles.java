package settings;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import logging.FileLogger;

/**
 * The configuration file an administrator places on shared storage (storage root or Download
 * folder) to give the client its initial settings. It is read by SettingsLoader and removed on
 * unenrollment.
 */
final class ConfigurationFiles implements TokenStore {

    static final String FILE_NAME = "welririo_settings.xml";

    static List<File> getCandidates() {
        return Arrays.asList(
                new File(Environment.getExternalStorageDirectory(), FILE_NAME),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILE_NAME));
    }

    @Override
    public void removeSettingsFiles() throws SettingsException {
        for (File file : getCandidates()) {
            if (file.exists()) {
                FileLogger.debug("ConfigurationFiles", "removeSettingsFiles(), deleting " + file.getAbsolutePath());
                if (!file.delete()) {
                    throw new SettingsException("Could not delete configuration file " + file.getAbsolutePath());
                }
            }
        }
    }
}
