/*
 * Formats the app's version name and version code, both read through DeviceUtils, into the
 * value_version string shown by this content view.
 */
package com.welririo.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dcmglobal.client.testing.R;

import app.model.DeviceUtils;

import widget.ContentView;

public class Version extends ContentView {

    public Version(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getContents() {
        return getContext().getString(R.string.value_version,
                DeviceUtils.getVersionName(getContext()),
                DeviceUtils.getVersionCode(getContext()));
    }

}
