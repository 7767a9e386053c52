/*
 * Shows the device's management mode as text. It maps the value from DeviceUtils.getManagementType
 * to a label resource and formats that label into the value_management_type template.
 */
package com.welririo.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dcmglobal.client.testing.R;

import app.model.DeviceUtils;

import widget.ContentView;

public class AdministrationMode extends ContentView {

    public AdministrationMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getContents() {
        int stringID;
        // Any management type not named in these cases falls to the unknown label, so stringID is
        // always set before use.
        switch (DeviceUtils.getManagementType(getContext())) {
            case DEVICE_OWNER:
                stringID = R.string.management_type_device_owner;
                break;
            case WORK_PROFILE_ON_COD:
                stringID = R.string.management_type_wpocod;
                break;
            case PROFILE_OWNER:
                stringID = R.string.management_type_profile_owner;
                break;
            case NORMAL:
                stringID = R.string.management_type_normal;
                break;
            default:
                stringID = R.string.management_type_unknown;
        }

        // The chosen label is resolved to text first and then passed as the single argument of the
        // outer format string.
        return getContext().getString(R.string.value_management_type, getContext().getString(stringID));

    }
}
