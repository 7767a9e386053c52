/*
 * Handles Knox broadcasts by their intent action. Exchange and email account-add results are
 * finalized through KnoxActivator's account managers when the add succeeded and the needed extras
 * are present; otherwise they are logged as a warning. License status broadcasts, for both the
 * current and the backwards compatible license, are logged, and a successful activation leads to
 * collectInventory. That method either logs the extras, denies admin removal and calls
 * DeviceUtils.wakeUpForSync, or clears the stored enterprise key and runs KnoxActivator.initialize
 * again. The receiver keeps no fields, so each broadcast is handled on its own, and the two
 * checked exceptions from any path end in onReceive's catch.
 */
package com.welririo.client.samsung;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.Iterator;

import safe.AccountResult;
import safe.application.ServiceException;
import safe.application.KnoxActivator;

import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.DeviceUtils;

import logging.FileLogger;

/**
 * Has no fields or constructor; every handler is private and is reached only through onReceive.
 */
public class SAFEBroadcastReceiver extends BroadcastReceiver {

    /**
     * Picks its branch from the flag first and the Knox API level second. For example,
     * isBackwardsCompatible true takes the first branch at any level. With false, level 21 takes
     * the first branch and level 20 takes the reset branch.
     */
    private void collectInventory(Context context, Intent intent, boolean isBackwardsCompatible) throws ServiceException, ProvisioningException {
        if (isBackwardsCompatible || EnterpriseDeviceManager.getAPILevel() > 20) {
            FileLogger.debug("SAFEBroadcastReceiver", "KNOX enabled, collecting new inventory");
            Bundle bundle = intent.getExtras();
            // getExtras can return null, and then the key dump is skipped while the policy and
            // wake-up calls still run.
            if (bundle != null) {
                Iterator<String> iterator = bundle.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = bundle.get(key);
                    // A null value is written out as "null" with a null class name, so keys whose
                    // value is null still show up in the log.
                    FileLogger.debug("SAFEBroadcastReceiver", String.format("%s %s (%s)", key, value, value == null ? null : value.getClass().getName()));
                }
            }
            // Runs on every pass through this branch, so each successful activation broadcast sets
            // the policy again.
            KnoxActivator.getAppPolicyManager().setAdminRemovalDenied(true, "com.dcmglobal.client.testing");

            DeviceUtils.wakeUpForSync();
        } else {
            // KNOX API level 20 or lower without the backwards compatible license: reset the token and initialize again
            ServiceLocator.getAgentSettings().edit().setEnterpriseKey(null).commit();
            // commit() writes the cleared key synchronously, so initialize runs only after the old
            // key is gone from settings.
            KnoxActivator.initialize(context);
        }

    }

    /**
     * Expects extras from an email add result. A missing RESULT extra reads as 0 through getInt
     * before fromCode maps it.
     */
    private void handleEmailAccountAdded(Bundle bundle) throws ServiceException, ProvisioningException {
        FileLogger.verbose("SAFEBroadcastReceiver", "handleEmailAccountAddedResult()");
        AccountResult result = AccountResult.fromCode(bundle.getInt("com.samsung.android.knox.intent.extra.RESULT"));
        // All four extras must be present along with SUCCESS. If any one is missing, the warning
        // below still prints result=SUCCESS, so the log alone does not tell a failed add from
        // incomplete extras.
        if (result == AccountResult.SUCCESS && bundle.containsKey("com.samsung.android.knox.intent.extra.EMAIL_ADDRESS") && bundle.containsKey("com.samsung.android.knox.intent.extra.ACCOUNT_ID") && bundle.containsKey("com.samsung.android.knox.intent.extra.INCOMING_SERVER_ADDRESS") && bundle.containsKey("com.samsung.android.knox.intent.extra.INCOMING_PROTOCOL")) {
            // A missing ACCOUNT_ID can't reach this call, because containsKey already required it;
            // getLong therefore returns the real id here and not its 0 default.
            KnoxActivator.getEmailAccountManager().finalizeAccount(bundle.getLong("com.samsung.android.knox.intent.extra.ACCOUNT_ID"), bundle.getString("com.samsung.android.knox.intent.extra.EMAIL_ADDRESS"), bundle.getString("com.samsung.android.knox.intent.extra.INCOMING_SERVER_ADDRESS"), bundle.getString("com.samsung.android.knox.intent.extra.INCOMING_PROTOCOL"));
        } else {
            FileLogger.warn("SAFEBroadcastReceiver", "handleEmailAccountAddedResult() account adding failed, result=" + result);
        }

    }

    /**
     * Same flow as the email handler, but only the address and account id are required and passed
     * on.
     */
    private void handleExchangeAccountAdd(Bundle bundle) throws ServiceException, ProvisioningException {
        FileLogger.verbose("SAFEBroadcastReceiver", "handleExchangeAccountAddResult()");
        AccountResult result = AccountResult.fromCode(bundle.getInt("com.samsung.android.knox.intent.extra.RESULT"));
        if (result == AccountResult.SUCCESS && bundle.containsKey("com.samsung.android.knox.intent.extra.EMAIL_ADDRESS") && bundle.containsKey("com.samsung.android.knox.intent.extra.ACCOUNT_ID")) {
            KnoxActivator.getExchangeAccountManager().finalizeAccount(bundle.getLong("com.samsung.android.knox.intent.extra.ACCOUNT_ID"), bundle.getString("com.samsung.android.knox.intent.extra.EMAIL_ADDRESS"));
        } else {
            FileLogger.warn("SAFEBroadcastReceiver", "handleExchangeAccountAddResult() account adding failed, result=" + result);
        }

    }

    /**
     * Called on the main thread for each broadcast. Actions that match none of the four strings
     * fall through and only the first verbose log is written.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.verbose("SAFEBroadcastReceiver", "onReceive(), intent action: " + intent.getAction());

        // Only ProvisioningException and ServiceException are caught here; any other exception
        // from the handlers leaves onReceive.
        try {
            if ("com.samsung.android.knox.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT".equals(intent.getAction())) {
                this.handleExchangeAccountAdd(intent.getExtras());
            } else if ("com.samsung.android.knox.intent.action.EMAIL_ACCOUNT_ADD_RESULT".equals(intent.getAction())) {
                this.handleEmailAccountAdded(intent.getExtras());
            } else {
                String licenseStatus;
                if ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS".equals(intent.getAction())) {
                    // A missing error code defaults to 0, so an activation broadcast without that
                    // extra is treated as a success.
                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 0);
                    licenseStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                    // The -1 default matches none of the branches, so a broadcast without a result
                    // type is ignored after reading its extras.
                    int result = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
                    // Going by the log text, 801 is validation, 802 deactivation and 800
                    // activation. Only activation leads to further action.
                    if (result == 801) {
                        Log.d("SAFEBroadcastReceiver", "KNOX license validation intent received: errorCode=" + errorCode + ", licenceStatus=" + licenseStatus);
                    } else if (result == 802) {
                        Log.d("SAFEBroadcastReceiver", "KNOX license deactivation intent received: errorCode=" + errorCode + ", licenceStatus=" + licenseStatus);
                    } else if (result == 800) {
                        Log.d("SAFEBroadcastReceiver", "KNOX license activation intent received: errorCode=" + errorCode + ", licenceStatus=" + licenseStatus);
                        if (errorCode == 0) {
                            Log.i("SAFEBroadcastReceiver", "KNOX license activated successfully");
                            // Passes false, so collectInventory decides by API level alone and may
                            // clear the key and initialize again instead of collecting.
                            this.collectInventory(context, intent, false);
                        } else {
                            // Every code is only logged, and no case retries or changes settings.
                            // The default sits in the middle, but each case ends in break, so its
                            // position does not change which message is printed.
                            switch(errorCode) {
                                case 101:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_NULL_PARAMS");
                                    break;
                                case 102:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_UNKNOWN");
                                    break;
                                default:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed with uknown error code " + errorCode + ", license status: " + licenseStatus);
                                    break;
                                case 201:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_INVALID_LICENSE");
                                    break;
                                case 203:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_LICENSE_TERMINATED");
                                    break;
                                case 204:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_INVALID_PACKAGE_NAME");
                                    break;
                                case 205:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_NOT_CURRENT_DATE");
                                    break;
                                case 301:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_INTERNAL");
                                    break;
                                case 401:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_INTERNAL_SERVER");
                                    break;
                                case 501:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_NETWORK_DISCONNECTED");
                                    break;
                                case 502:
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_NETWORK_GENERAL");
                                    break;
                                case 601:
                                    // Last case in the switch, so reaching the end of the switch
                                    // takes the place of a break.
                                    Log.i("SAFEBroadcastReceiver", "KNOX license activation failed: ERROR_USER_DISAGREES_LICENSE_AGREEMENT");
                            }
                        }
                    }
                } else if ("com.samsung.android.knox.intent.action.LICENSE_STATUS".equals(intent.getAction())) {
                    // Reads extras under the LICENSE_ keys, not the KNOX_LICENSE_ keys used for
                    // the other action, with the same 0 and -1 defaults.
                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 0);
                    licenseStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
                    // This branch has no 802 case, so a deactivation result type for this license
                    // passes without a log line.
                    int result = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_RESULT_TYPE", -1);
                    if (result == 801) {
                        Log.d("SAFEBroadcastReceiver", "KNOX backwards compatible license validation intent received: errorCode=" + errorCode + ", licenceStatus=" + licenseStatus);
                    } else if (result == 800) {
                        Log.d("SAFEBroadcastReceiver", "KNOX backwards compatible license activation intent received: errorCode=" + errorCode + ", licenceStatus=" + licenseStatus);
                        if (errorCode == 0) {
                            Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activated successfully");
                            // Passes true, which sends collectInventory into the collection branch
                            // whatever the API level is, so this path never clears the enterprise
                            // key.
                            this.collectInventory(context, intent, true);
                        } else {
                            // Lists the same codes as the switch above plus 206 and 207. A code
                            // listed only here would reach the default message in the other
                            // switch.
                            switch(errorCode) {
                                case 101:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_NULL_PARAMS");
                                    break;
                                case 102:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_UNKNOWN");
                                    break;
                                default:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed with uknown error code " + errorCode + ", license status: " + licenseStatus);
                                    break;
                                case 201:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_INVALID_LICENSE");
                                    break;
                                case 203:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_LICENSE_TERMINATED");
                                    break;
                                case 204:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_INVALID_PACKAGE_NAME");
                                    break;
                                case 205:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_NOT_CURRENT_DATE");
                                    break;
                                case 206:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_SIGNATURE_MISMATCH");
                                    break;
                                case 207:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_VERSION_CODE_MISMATCH");
                                    break;
                                case 301:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_INTERNAL");
                                    break;
                                case 401:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_INTERNAL_SERVER");
                                    break;
                                case 501:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_NETWORK_DISCONNECTED");
                                    break;
                                case 502:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_NETWORK_GENERAL");
                                    break;
                                case 601:
                                    Log.i("SAFEBroadcastReceiver", "Backwards compatible KNOX license activation failed: ERROR_USER_DISAGREES_LICENSE_AGREEMENT");
                            }
                        }
                    }
                }
            }
        } catch (ProvisioningException | ServiceException e) {
            // The exception is logged and swallowed, so the broadcast completes normally and the
            // failed step is not retried here.
            FileLogger.warnThrowable("SAFEBroadcastReceiver", e);
        }

    }
}
