package settings;

/**
 * Checks settings values before they are stored: the query interval may not be shorter than 15
 * minutes and the inventory interval not shorter than 1 minute. Other keys pass unchecked.
 */
public abstract class ValueValidator {

    private static final long MIN_QUERY_INTERVAL_MINUTES = 15L;
    private static final long MIN_INVENTORY_INTERVAL_MINUTES = 1L;

    public static boolean isValid(String aKey, Integer aValue) {
        return aValue == null || isValid(aKey, Long.valueOf(aValue));
    }

    public static boolean isValid(String aKey, Long aValue) {
        if (aValue == null) {
            return true;
        }
        if ("query_interval_minutes".equals(aKey)) {
            return aValue >= MIN_QUERY_INTERVAL_MINUTES;
        }
        if ("inventory_interval_minutes".equals(aKey)) {
            return aValue >= MIN_INVENTORY_INTERVAL_MINUTES;
        }
        return true;
    }

    /**
     * Text values of the interval keys must be whole numbers within the same limits.
     */
    public static boolean isValid(String aKey, String aValue) {
        if (aValue != null && ("query_interval_minutes".equals(aKey) || "inventory_interval_minutes".equals(aKey))) {
            try {
                return isValid(aKey, Long.valueOf(aValue));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean validate(String aKey, int aValue) {
        return isValid(aKey, Integer.valueOf(aValue));
    }
}
