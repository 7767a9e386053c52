/*
 * Pairs each sensor type with a sequential string code from "0" to "26" and a non-sequential int
 * value. Ints are resolved with fromValue and constants are written out with getCode, so the two
 * numbers of one constant differ for most constants.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum SensorType {
    UNKNOWN("0", -1),
    ACCELEROMETER("1", 1),
    AMBIENT_TEMPERATURE("2", 13),
    GRAVITY("3", 9),
    GYROSCOPE("4", 4),
    LIGHT("5", 5),
    LINEAR_ACCELERATION("6", 10),
    MAGNETIC_FIELD("7", 2),
    PRESSURE("8", 6),
    PROXIMITY("9", 8),
    RELATIVE_HUMIDITY("10", 12),
    ROTATION_VECTOR("11", 11),
    TEMPERATURE("12", 7),
    MAGNETIC_FIELD_UNCALIBRATED("13", 14),
    GAME_ROTATION_VECTOR("14", 15),
    GYROSCOPE_UNCALIBRATED("15", 16),
    SIGNIFICANT_MOTION("16", 17),
    STEP_DETECTOR("17", 18),
    STEP_COUNTER("18", 19),
    GEOMAGNETIC_ROTATION_VECTOR("19", 20),
    HEART_RATE("20", 21),
    POSE_6DOF("21", 28),
    STATIONARY_DETECT("22", 29),
    MOTION_DETECT("23", 30),
    HEART_BEAT("24", 31),
    LOW_LATENCY_OFFBODY_DETECT("25", 34),
    ACCELEROMETER_UNCALIBRATED("26", 35);

    private static final Map<String, SensorType> codeMap = new HashMap<>();
    private static final SparseArray<SensorType> valueMap = new SparseArray<>();

    static {
        for (SensorType sensorType : SensorType.values()) {
            SensorType.codeMap.put(sensorType.code, sensorType);
        }

        for (SensorType s : SensorType.values()) {
            SensorType.valueMap.put(s.value, s);
        }
    }

    private final String code;
    private final int value;

    SensorType(String code, int value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Uses valueMap, so fromValue(13) gives AMBIENT_TEMPERATURE, whose code is "2". Gaps in the
     * listed values, such as 3, 22 to 27 or 32, all return UNKNOWN, and so does -1, which is
     * UNKNOWN's own value.
     */
    public static SensorType fromValue(int value) {
        return SensorType.valueMap.get(value, SensorType.UNKNOWN);
    }

    public String getCode() {
        return this.code;
    }
}
