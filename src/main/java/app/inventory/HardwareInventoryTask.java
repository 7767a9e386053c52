/*
 * Fills the hardware section of the inventory: device identity and build fields, display geometry,
 * CPU details, Bluetooth and Wi-Fi MAC addresses and the Wi-Fi state. collect calls the static
 * helpers in a fixed order, and each writes its own fields into the shared Inventory. CPU
 * frequency and total RAM come from kernel files under /sys and /proc. The Knox serial number and
 * the real display size are fetched inside try blocks, so a failure only drops those fields.
 */
package app.inventory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.ServiceLocator;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;
import safe.application.KnoxActivator;

/** Collects hardware inventory information. */
final class HardwareInventoryTask implements InventoryTask {

    private final Context context;

    private static final String TAG = "HardwareInventoryTask";

    public HardwareInventoryTask(Context context) {
        this.context = context;
    }

    private static void addCpuInfo(Inventory inventory) {
        inventory.setCpuArchitecture(System.getProperty("os.arch"));
        inventory.setCpuCoreCount(Runtime.getRuntime().availableProcessors());
        // The max frequency field is left unset when getCpuFrequency returns its -1 failure value.
        int frequency = getCpuFrequency();
        if (frequency != -1) {
            inventory.setCpuMaxFrequency(frequency);
        }
        inventory.setCpuInstructionSet(android.os.Build.CPU_ABI);
    }

    private static void addDeviceInfo(Inventory inventory, Context context) {
        String imeis = DeviceUtils.getAllImeis(context);
        // IMEIs and the hardware serial are only written when non-empty; otherwise those fields
        // stay unset.
        if (!TextUtils.isEmpty(imeis)) {
            inventory.setImei(imeis);
        }
        inventory.setUptime(SystemClock.uptimeMillis());
        inventory.setBoard(android.os.Build.BOARD);
        inventory.setRamSize(getTotalMemory());
        inventory.setDeviceType(android.os.Build.DEVICE);
        inventory.setManufacturer(android.os.Build.MANUFACTURER);
        inventory.setModel(android.os.Build.MODEL);
        inventory.setAndroidId(DeviceUtils.getAndroidId(context));
        String serial = DeviceUtils.getSerialNumber(context);
        if (!TextUtils.isEmpty(serial)) {
            inventory.setHardwareSerialNumber(serial);
        }

        // Any exception is caught here, not only a missing SAFE API, so the Knox serial number is
        // simply absent and the remaining hardware fields are still collected.
        try {
            KnoxActivator knox = KnoxActivator.getInstance();
            String serialNumber = knox.getSerialNumber();
            inventory.setSerialNumber(serialNumber);
        } catch (Exception e) {
            FileLogger.warn(TAG, "collectDeviceSectionInfo(), device does not support SAFE API");
        }
    }

    private static void addDisplayInfo(Inventory inventory, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // getMetrics supplies the starting width and height. getRealSize, found through
        // reflection, overwrites them when it can be invoked, and a failure keeps the metrics
        // values.
        Integer width = metrics.widthPixels;
        Integer height = metrics.heightPixels;

        try {
            Point size = new Point();
            Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
            getRealSize.invoke(display, size);

            width = size.x;
            height = size.y;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException ex) {
            FileLogger.warn(TAG, "Failed to invoke private Display methods via reflection");
        }

        // Pixels divided by dots per inch give inches per side, and the diagonal follows by
        // Pythagoras. For example, 1080x1920 at 401 dpi on both axes gives about 2.69 by 4.79
        // inches and a diagonal near 5.49, which is passed to roundDecimals with 2.
        double physicalWidth = ((double)width) / ((double)metrics.xdpi);
        double physicalHeight = ((double)height) / ((double)metrics.ydpi);
        double diagonal = Math.sqrt(Math.pow(physicalWidth, 2) + Math.pow(physicalHeight, 2));

        inventory.setDisplayResolution(width + "x" + height);
        inventory.setDisplayPhysicalSize(DeviceUtils.roundDecimals(diagonal, 2));
        inventory.setDisplayRefreshRate(display.getRefreshRate());
        inventory.setDisplayDensity(DeviceUtils.dpiToDensity(metrics.densityDpi));
    }

    private static int getCpuFrequency() {
        int maxFrequency = -1; // unit: MHz

        RandomAccessFile file = null;
        try {
            // Each line holds two columns. Only lines whose second column is positive count, and
            // their first column is divided by 1000 to give MHz, so "1804800 5230" yields 1804.
            // The largest such value is kept.
            file = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            String line;

            while ((line = file.readLine()) != null) {
                String[] lineParts =  line.split("\\s+");
                int hertz = Integer.parseInt(lineParts[1]);

                if (hertz > 0) {
                    hertz = Integer.parseInt(lineParts[0]) / 1000;
                    if (hertz > maxFrequency) {
                        maxFrequency = hertz;
                    }
                }
            }
        } catch (IOException|NumberFormatException e) {
            FileLogger.warnWithThrowable(TAG, e, "Failed to retrieve CPU frequency info");
            // A read or parse failure discards any value already found and returns -1.
            maxFrequency = -1;
        } finally {
            DeviceUtils.closeQuietly(file);
        }
        return maxFrequency;
    }

    private static Long getTotalMemory() {
        Long totalMemory = null;
        RandomAccessFile file = null;
        try {
            // Only the first line is read, and its first run of digits is taken as kilobytes;
            // "MemTotal: 3809424 kB" gives 3,900,850,176 bytes. The result stays null on an I/O
            // error or when the line has no digits.
            file = new RandomAccessFile("/proc/meminfo", "r");
            String tempString = file.readLine();
            Matcher matcher = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE).matcher(tempString);
            if (matcher.find()) {
                totalMemory = Long.parseLong(matcher.group()) * 1024;
            }
        } catch (IOException e) {
            FileLogger.warnWithThrowable(TAG, e, "Failed to get RAM size");
        } finally {
            DeviceUtils.closeQuietly(file);
        }
        return totalMemory;
    }

    @Override
    public void collect(Inventory inventory) {
        FileLogger.debug(TAG, "Starting hardware inventory collection...");

        addDeviceInfo(inventory, context);

        addDisplayInfo(inventory, context);

        addCpuInfo(inventory);


        // getDefaultAdapter returns null on devices without Bluetooth, and reading the address can
        // throw SecurityException; in either case the MAC is simply not set.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                inventory.setBluetoothMac(adapter.getAddress());
            } catch (SecurityException e) {
                FileLogger.debug(TAG, "Could not get Bluetooth MAC");
            }
        }

        inventory.setWifiDisabled(ServiceLocator.getWifiManagerFacade().isWifiDisabled());

        inventory.setWifiMac(DeviceUtils.getWifiMacAddress(context));

        FileLogger.debug(TAG, "...finished hardware inventory collection");
    }
}
