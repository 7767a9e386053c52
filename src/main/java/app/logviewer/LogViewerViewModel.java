package app.logviewer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.FileLogger;
import logging.LogLevels;

/**
 * Reads a log file that LogFormatter wrote and publishes its entries, filtered by level and by
 * tag. With truncation on, only the newest entries are shown and the file is read again every
 * few seconds, so the list follows the log.
 */
public class LogViewerViewModel extends ViewModel {
    private static final String TAG = "LogViewerViewModel";

    private static final int TRUNCATED_ENTRY_COUNT = 500;
    private static final long FOLLOW_INTERVAL_MS = 2000;
    private static final long TAG_FILTER_DELAY_MS = 300;

    /**
     * The start of an entry: "yyyy-MM-dd kk:mm:ss  <level> <tag> : <message>". Other lines
     * (stack traces, the file header) belong to the entry before them.
     */
    private static final Pattern ENTRY_START =
            Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}  (\\S+) (.*?) : ");

    /**
     * What the list shows. A null level shows every level; an empty tag shows every tag.
     */
    public static class Filter {
        public LogLevels.LogLevel level;
        public String tag;
        public boolean truncated;

        Filter copy() {
            Filter filter = new Filter();
            filter.level = level;
            filter.tag = tag;
            filter.truncated = truncated;
            return filter;
        }
    }

    private final MutableLiveData<List<String>> linesLiveData = new MutableLiveData<>();
    private final MutableLiveData<Filter> filterLiveData = new MutableLiveData<>(new Filter());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private String pendingTag;

    private final Runnable followRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, FOLLOW_INTERVAL_MS);
        }
    };

    private final Runnable tagFilterRunnable = new Runnable() {
        @Override
        public void run() {
            Filter filter = filterLiveData.getValue().copy();
            filter.tag = pendingTag;
            filterLiveData.setValue(filter);
            refresh();
        }
    };

    public LiveData<List<String>> getLinesLiveData() {
        return linesLiveData;
    }

    public LiveData<Filter> getFilterLiveData() {
        return filterLiveData;
    }

    public void loadLog(String path) {
        this.path = path;
        refresh();
    }

    public void setLevel(LogLevels.LogLevel level) {
        Filter filter = filterLiveData.getValue().copy();
        filter.level = level;
        filterLiveData.setValue(filter);
        refresh();
    }

    /**
     * Applies the tag filter once the query has not changed for a moment.
     */
    public void setTagFilterDebounced(String tag) {
        pendingTag = tag;
        handler.removeCallbacks(tagFilterRunnable);
        handler.postDelayed(tagFilterRunnable, TAG_FILTER_DELAY_MS);
    }

    public void setTruncationEnabled(boolean enabled) {
        Filter filter = filterLiveData.getValue().copy();
        filter.truncated = enabled;
        filterLiveData.setValue(filter);
        handler.removeCallbacks(followRunnable);
        if (enabled) {
            handler.post(followRunnable);
        } else {
            refresh();
        }
    }

    private void refresh() {
        final String logPath = path;
        final Filter filter = filterLiveData.getValue().copy();
        if (logPath == null) {
            return;
        }
        executor.execute(() -> linesLiveData.postValue(readEntries(logPath, filter)));
    }

    private static List<String> readEntries(String logPath, Filter filter) {
        List<String> entries = new ArrayList<>();
        String tagQuery = TextUtils.isEmpty(filter.tag) ? null : filter.tag.toLowerCase(Locale.ROOT);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(logPath), StandardCharsets.UTF_8))) {
            StringBuilder entry = null;
            boolean keep = false;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = ENTRY_START.matcher(line);
                if (matcher.find()) {
                    if (entry != null && keep) {
                        entries.add(entry.toString());
                    }
                    entry = new StringBuilder(line);
                    keep = (filter.level == null || filter.level.getName().equals(matcher.group(1)))
                            && (tagQuery == null
                                || matcher.group(2).toLowerCase(Locale.ROOT).contains(tagQuery));
                } else if (entry != null) {
                    entry.append('\n').append(line);
                } else if (!line.isEmpty()) {
                    // The file header: shown only while nothing is filtered out.
                    entry = new StringBuilder(line);
                    keep = filter.level == null && tagQuery == null;
                }
            }
            if (entry != null && keep) {
                entries.add(entry.toString());
            }
        } catch (IOException e) {
            FileLogger.warn(TAG, "readEntries(), cannot read " + logPath + ": " + e.getMessage());
        }
        if (filter.truncated && entries.size() > TRUNCATED_ENTRY_COUNT) {
            return new ArrayList<>(entries.subList(entries.size() - TRUNCATED_ENTRY_COUNT,
                    entries.size()));
        }
        return entries;
    }

    @Override
    protected void onCleared() {
        handler.removeCallbacks(followRunnable);
        handler.removeCallbacks(tagFilterRunnable);
        executor.shutdownNow();
    }
}
