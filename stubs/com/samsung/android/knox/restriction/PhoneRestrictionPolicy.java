/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.restriction.PhoneRestrictionPolicy (the Knox SDK is
 * not publicly served). It keeps the emergency-only and SMS/MMS states as set; emergency-only reads false and messaging allowed until set. Every call first passes the licence
 * check of LicensedSettings.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.LicensedSettings;

public class PhoneRestrictionPolicy extends LicensedSettings {

    public boolean setEmergencyCallOnly(boolean value) {
        return set("emergencyCallOnly", value);
    }

    public boolean allowIncomingMms(boolean value) {
        return set("incomingMms", value);
    }

    public boolean allowIncomingSms(boolean value) {
        return set("incomingSms", value);
    }

    public boolean allowOutgoingMms(boolean value) {
        return set("outgoingMms", value);
    }

    public boolean allowOutgoingSms(boolean value) {
        return set("outgoingSms", value);
    }

    public boolean getEmergencyCallOnly(boolean showMessage) {
        return get("emergencyCallOnly", false);
    }

    public boolean isIncomingMmsAllowed() {
        return get("incomingMms", true);
    }

    public boolean isIncomingSmsAllowed() {
        return get("incomingSms", true);
    }

    public boolean isOutgoingMmsAllowed() {
        return get("outgoingMms", true);
    }

    public boolean isOutgoingSmsAllowed() {
        return get("outgoingSms", true);
    }
}
