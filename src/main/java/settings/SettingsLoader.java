package settings;

import android.content.Context;
import android.content.Intent;

import com.welririo.client.ui.ConfirmConfigFilePermissionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.message.MessageNode;
import app.message.SettingsMessage;
import app.model.DeviceUtils;
import app.model.ServiceLocator;

import logging.FileLogger;

/**
 * Loads the initial settings from a configuration file on shared storage and applies them.
 * Without all-files access it asks for it once; a refusal is remembered and not asked again.
 */
public class SettingsLoader implements Runnable {

    private final Context context;

    public SettingsLoader(Context aContext) {
        context = aContext;
    }

    @Override
    public void run() {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        if (settings.isClientConfigured()) {
            return;
        }

        if (!DeviceUtils.hasAllFilesAccess()) {
            if (!settings.isConfigFilePermissionDenied()) {
                FileLogger.debug("SettingsLoader", "run(), no all files access, asking for it");
                context.startActivity(new Intent(context, ConfirmConfigFilePermissionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return;
        }

        for (File file : ConfigurationFiles.getCandidates()) {
            if (file.isFile()) {
                FileLogger.debug("SettingsLoader", "run(), loading settings from " + file.getAbsolutePath());
                try (InputStream stream = new FileInputStream(file)) {
                    MessageNode node = ServiceLocator.getMessageParser().parse(stream);
                    if (node != null) {
                        settings.applySettings(new SettingsMessage(node));
                        return;
                    }
                } catch (IOException e) {
                    FileLogger.warnWithThrowable("SettingsLoader", e, "Failed to read configuration file");
                }
            }
        }
        FileLogger.debug("SettingsLoader", "run(), no configuration file found");
    }
}
