/*
 * Reads a launcher mode policy: launcher type, flags, text colour, single-app kiosk settings,
 * kiosk extras and the ordered launcher applications. getApplications merges two parts of the
 * node, the application list and the APP_POSITION layout parameters, into one ordered set.
 * validate checks nothing, so only the common fields in PolicyData.verify are enforced.
 */
package app.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.message.MessageNode;
import app.model.AppLayoutMode;
import app.model.LockTaskMode;
import logging.FileLogger;

public class LauncherModePolicy extends PolicyData {
    LauncherModePolicy(MessageNode data) {
        super(data);
    }

    public boolean isAllowDisabling() {
        // True only when AllowDisabling equals 1; any other number gives false.
        return data.getInteger("Launcher/SingleAppKiosk/AllowDisabling").intValue() == 1;
    }

    public Set<String> getExtraApplications() {
        Set<String> results = new HashSet<>();
        List<MessageNode> applications = data.findNodes("Kiosk/ExtraApplications/PackageName");
        for (MessageNode application : applications) {
            results.add(application.getValue());
        }

        return results;
    }

    public int getKioskFeatures() {
        return data.getInteger("Kiosk/Features");
    }

    public int getKioskRestrictions() {
        return data.getInteger("Kiosk/Restrictions");
    }

    public int getFlags() {
        return data.getInteger("Launcher/Flags");
    }

    public Set<String> getApplications() {
        // LinkedHashSet removes repeated package names but keeps their first listed order, which
        // becomes the tie order for the sort below.
        Set<String> linkedHashSet = new LinkedHashSet<>();
        final HashMap<String, Integer> appPositions = new HashMap<>();
        List<MessageNode> applications = data.findNodes("Launcher/Applications/PackageName");
        for (MessageNode application : applications) {
            linkedHashSet.add(application.getValue());
        }

        List<MessageNode> layoutParameters = data.findNodes("Launcher/Home/Layout/Parameter");
        for (MessageNode parameter : layoutParameters) {
            AppLayoutMode layoutMode = AppLayoutMode.fromValue(parameter.getInteger("Type"));
            if (layoutMode == AppLayoutMode.APP_POSITION) {
                String layoutValue = parameter.getSubValue("Value");
                // Value is read as package=position, so "com.a=3" maps com.a to 3, while "com.a"
                // or "com.a=3=4" is logged and skipped. A non-numeric position makes
                // Integer.valueOf throw NumberFormatException out of this method. A repeated
                // package keeps its last position.
                String[] positionSplit = layoutValue.split("=");
                if (positionSplit.length == 2) {
                    appPositions.put(positionSplit[0], Integer.valueOf(positionSplit[1]));
                } else {
                    FileLogger.error("LauncherModePolicyData", "Invalid format for APP_POSITION value: " + layoutValue);
                }
            }
        }

        ArrayList<String> ordered = new ArrayList<String>(linkedHashSet);
        // Collections.sort is stable, so apps with equal or no positions keep their list order.
        // For example, [a, b, c] with c=0 and a=5 becomes [c, a, b].
        Collections.sort(ordered, (appOne, appTwo) -> compareAppPositions(appPositions, appOne, appTwo));
        return new LinkedHashSet<>(ordered);
    }

    public int getDefaultTextColor() {
        return data.getInteger("Launcher/DefaultTextColor");
    }

    public int getCorner() {
        return data.getInteger("Launcher/SingleAppKiosk/Corner");
    }

    public LockTaskMode getLauncherType() {
        return LockTaskMode.fromValue(data.getInteger("Launcher/Type"));
    }

    @Override
    protected void validate() {
    }

    private static int compareAppPositions(HashMap appPositions, String appOne, String appTwo) {
        // Apps without a position are sorted after those with one
        Integer firstPos = (Integer) appPositions.get(appOne);
        Integer secondPos = (Integer) appPositions.get(appTwo);

        if (firstPos == null) {
            firstPos = Integer.MAX_VALUE;
        }

        if (secondPos == null) {
            secondPos = Integer.MAX_VALUE;
        }

        return firstPos.compareTo(secondPos);
    }
}
