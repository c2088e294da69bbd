/*
 * Names the kinds of data a chrono dial can show, each with a short key used for storage and a
 * display name, with NONE marking an empty slot.
 */
package net.bravazo.smartwatch.app.model;

public enum  ChronoType {

    DATE("a", "Date"),
    WEATHER("b", "Weather"),
    BATTERY("c", "Battery"),
    SECOND_TIME("d", "Second time"),
    DUAL_BATTERY("e", "Dual battery"),
    NONE("", "None");

    private final String mKey;
    private final String mName;

    ChronoType(String key, String name) {
        this.mKey = key;
        this.mName = name;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * A null or unmatched key gives defaultType.
     */
    public static ChronoType getByKey(String key, ChronoType defaultType) {
        // Entries are checked in declaration order, and the keys are distinct, so at most one can
        // match.
        for (ChronoType t : values()) {
            if (t.mKey.equals(key)) {
                return t;
            }
        }
        return defaultType;
    }
}
