/*
 * Reads a kiosk mode policy: the launch package, the set of allowed applications, and integer
 * restriction and feature values whose meaning is left to callers. validate only requires the
 * package name, and it logs the gap before throwing.
 */
package app.policy;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;
import logging.FileLogger;

public class KioskModePolicy extends PolicyData {
    KioskModePolicy(MessageNode data) {
        super(data);
    }


    public Set<String> getAllowedApplications() {
        // HashSet drops repeated package names and keeps no document order.
        Set<String> results = new HashSet<>();
        List<MessageNode> applications = data.findNodes("AllowedApplications/PackageName");
        for (MessageNode application : applications) {
            results.add(application.getValue());
        }

        return results;
    }


    public String getPackageName() {
        return data.getSubValue("PackageName");
    }


    public int getRestrictions() {
        return data.getInteger("Restrictions");
    }


    public int getFeatures() {
        return data.getInteger("Features");
    }

    @Override
    public void validate() throws MissingItemException {
        if (TextUtils.isEmpty(getPackageName())) {
            // Logged before throwing, so the missing PackageName shows in the file log as well as
            // in the exception.
            FileLogger.debug("KioskModePolicy", "KioskMode is missing PackageName");
            throw new MissingItemException("PackageName", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
