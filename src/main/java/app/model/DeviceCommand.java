/*
 * Identifies a device command by its string code, and the codes have gaps and are not in order, so
 * for example "13" or "26" match no constant.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum DeviceCommand {
    UNKNOWN("-1"),
    WIPE("11"),
    LOCK("12"),
    UNENROLL("14"),
    RESET_PASSCODE("15"),
    UNENROLL_MAIN_PROFILE("16"),
    AFW_ENROLL("17"),
    PLAY_ALARM_SOUND("22"),
    REBOOT("23"),
    REQUEST_LOGS("24"),
    UPDATE_CLIENT("25"),
    REMOVE_MANAGED_ACCOUNT("27"),
    RESET_PROFILE_PASSCODE("28");

    private static final Map<String, DeviceCommand> codeMap = new HashMap<>();

    static {
        for (DeviceCommand cmd : DeviceCommand.values()) {
            DeviceCommand.codeMap.put(cmd.code, cmd);
        }
    }

    private final String code;

    DeviceCommand(String code) {
        this.code = code;
    }

    /**
     * Returns UNKNOWN for an unrecognised code or for null, and also for "-1", which is UNKNOWN's
     * own code.
     */
    public static DeviceCommand fromCode(String code) {
        return DeviceCommand.codeMap.containsKey(code) ? DeviceCommand.codeMap.get(code)
                : DeviceCommand.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
