/*
 * Enumerates interactivity choices, each pairing a short stored key with a display label; getByKey
 * maps a stored key back to its constant.
 */
package pl.tellezo.commons.model;

public enum  InteractivityOptions {
    NOT_ACTIVATED("a", "Not activated"),
    CHANGE_COLOR("b", "Tap to change color"),
    OPEN_APP("c", "Tap to open app"),
    CHANGE_INFO_FIELD("d", "Tap to change dials");

    private final String mKey;
    private final String mLabel;

    InteractivityOptions(String key, String label) {
        mKey = key;
        mLabel = label;
    }

    public String getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Never returns null: a null or unmatched key yields NOT_ACTIVATED, unlike the ChronoType and
     * ChronoPosition lookups that return a caller-supplied default.
     */
    public static InteractivityOptions getByKey(String key) {
        for (InteractivityOptions option : InteractivityOptions.values()) {
            if (option.mKey.equals(key)) {
                return option;
            }
        }
        return NOT_ACTIVATED;
    }
}
