package logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FileLoggerTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void recordsFromTheSettingsLevelUpGoToTheLogFileWhichRotatesAtOneMegabyte() throws Exception {
        Application app = TestDevice.start();
        AgentSettings settings = ServiceLocator.getAgentSettings();
        settings.edit().setLogSeverity(LogLevels.INFO.intValue()).commit();
        // The logger is process-wide; reopen its file in this app's storage, as the storage broadcast does.
        FileLogger.reinit(app);
        File current = new File(FileLogger.getLogFilePath() + ".0");
        File older = new File(FileLogger.getLogFilePath() + ".1");
        assertTrue(current.getPath().startsWith(app.getExternalFilesDir(null).getPath()));

        FileLogger.debug("LogTest", "hidden-debug");
        FileLogger.info("LogTest", "first-info");
        settings.edit().setLogSeverity(LogLevels.WARN.intValue()).commit();
        FileLogger.info("LogTest", "hidden-info");
        FileLogger.warn("LogTest", "shown-warn");
        String text = read(current);
        assertTrue(text.contains("Management type         : "));
        assertTrue(text.contains("Info LogTest"));
        assertTrue(text.contains("first-info"));
        assertTrue(text.contains("shown-warn"));
        assertFalse(text.contains("hidden-debug"));
        assertFalse(text.contains("hidden-info"));
        assertFalse(older.exists());

        String filler = new String(new char[1000]).replace('\0', 'x');
        for (int i = 0; i < 1100; i++) {
            FileLogger.error("LogTest", filler);
        }
        FileLogger.error("LogTest", "last-record");
        assertTrue(read(older).contains("first-info"));
        assertTrue(older.length() >= 1000000);
        assertTrue(current.length() < 1000000);
        assertTrue(read(current).contains("last-record"));
        assertFalse(read(current).contains("first-info"));

        settings.edit().setLogSeverity(null).commit();
    }
}
