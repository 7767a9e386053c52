/*
 * Reads the device serial number through the Knox DeviceInventory obtained once in the
 * constructor.
 */
package safe.application;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import java.util.Objects;

import logging.FileLogger;

class InventoryService implements InventoryServiceApi
{
    private static final String TAG = "SAFEInventoryService";

    private final DeviceInventory deviceInventory;


    public InventoryService(Context aContext)
    {
        if (aContext == null)
            throw new IllegalArgumentException("Context can't be null");
        deviceInventory = EnterpriseDeviceManager.getInstance(aContext).getDeviceInventory();
        // A missing inventory is only logged, so construction succeeds and getSerialNumber later
        // throws SERVICE_NOT_INITIALIZED.
        if (deviceInventory == null)
            FileLogger.warn(TAG, "Unable to get an instance of device inventory service");
    }

    /**
     * Retrieve device serial number.
     *
     * @return serial number or null if not available.
     * @throws ServiceException if the device doesn't have SAFE enabled.
     */
    @Override
    public String getSerialNumber() throws ServiceException
    {
        FileLogger.verbose(TAG, "getSerialNumber()");
        if (deviceInventory == null)
            throw new ServiceException(ServiceException.ErrorCode.SERVICE_NOT_INITIALIZED, "Retrieving serial number");
        try {
            String serial = deviceInventory.getSerialNumber();
            // A serial equal to this fixed string is reported as null, the same result as a null
            // serial, because Objects.equals accepts null.
            return (Objects.equals(serial, "00000000000")) ? null : serial;
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Retrieving serial number");
        }
    }
}
