/*
 * Builds a text block of device identifiers and fills each into the value_device_ids template:
 * serial number, IMEI, Android ID and Wi-Fi MAC address.
 */
package com.welririo.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dcmglobal.client.testing.R;

import app.model.DeviceUtils;

import widget.ContentView;

import logging.FileLogger;

import safe.application.KnoxActivator;

public class DeviceID extends ContentView {
    public DeviceID(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getContents() {
        String serial;

        // The serial is read through KnoxActivator first. Any exception there is logged and
        // treated as no serial, so the DeviceUtils lookup below runs instead.
        try {
            serial = KnoxActivator.getDeviceApi().getSerialNumber();
        } catch (Exception e) {
            FileLogger.warn("DeviceID", "doGetContents(), device does not support SAFE API");
            serial = null;
        }

        if (serial == null) {
            serial = DeviceUtils.getSerialNumber(context);
        }

        // Each identifier is given to firstNonEmpty with this not-available text as the second
        // choice.
        final String NA = getContext().getString(R.string.value_na);
        return getContext().getString(R.string.value_device_ids,
                DeviceUtils.firstNonEmpty(serial, NA),
                DeviceUtils.firstNonEmpty(DeviceUtils.getImei(getContext()), NA),
                DeviceUtils.firstNonEmpty(DeviceUtils.getAndroidId(getContext()), NA),
                DeviceUtils.firstNonEmpty(DeviceUtils.getWifiMacAddress(getContext()), NA));
    }
}
