/*
 * Lists the types of information a slot can show, each pairing a short stored key with a display
 * name; getByKey maps a stored key back to its constant.
 */
package pl.tellezo.commons.model;

public enum ChronoType {
    DATE("a", "Date"),
    WEATHER("b", "Weather"),
    BATTERY("c", "Battery"),
    SECOND_TIME("d", "Second time"),
    DUAL_BATTERY("e", "Dual battery"),
    NONE("", "None");

    private final String mKey;
    private final String mName;

    ChronoType(String key, String name){
        mKey = key;
        mName = name;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * A null or unrecognised key returns defaultType, which may itself be null.
     */
    public static ChronoType getByKey(String key, ChronoType defaultType) {
        for (ChronoType type : ChronoType.values()) {
            if (type.mKey.equals(key)) {
                return type;
            }
        }
        return defaultType;
    }
}
