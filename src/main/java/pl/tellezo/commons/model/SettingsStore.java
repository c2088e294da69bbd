/*
 * Persists settings as typed key/value entries under the "/settings" path through DataItemStore,
 * with a getter and setter for each setting. Enum settings are saved as their short keys and read
 * back through each enum's getByKey, with a fixed per-slot default when nothing matches. Hidden
 * complication ids 0–3 are packed into one int bitmask, which addHiddenComplicationId reads,
 * extends and writes back whole.
 */
package pl.tellezo.commons.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

import java.util.HashSet;
import java.util.Set;

public class SettingsStore extends DataItemStore {

    public static final String PATH = "/settings";

    private static final String KEY_IS_WIDGET_ROUND = "key_is_widget_round";
    private static final String KEY_COLOR = "color";
    private static final String KEY_LOGO_NAME = "logo_name";
    private static final String KEY_HAND_TYPE = "hand_type";
    /**
     * The stored key string differs from the constant's name; changing the string would stop
     * previously saved values from being read, so the getter would return its default.
     */
    private static final String KEY_DISABLE_AMBIENT_MODE = "disable_ambient2";
    private static final String KEY_DISABLE_LOGO = "disable_logo";
    private static final String KEY_DISCRETE_SECONDS = "discrete_seconds";
    private static final String KEY_SECOND_TIME_OFFSET = "second_time_offset";

    private static final String KEY_LEFT_CHRONO = "left_chrono";
    private static final String KEY_RIGHT_CHRONO = "right_chrono";
    private static final String KEY_TOP_CHRONO = "top_chrono";
    private static final String KEY_BOTTOM_CHRONO = "bottom_chrono";

    private static final String KEY_HAS_LOW_BIT_AMBIENT = "has_low_bit_ambient";
    private static final String KEY_INTERACTIVITY = "interactivity";
    private static final String KEY_INTERACTIVITY_DURATION = "interactivity_duration";
    private static final String KEY_AMBIENT_BRIGHTNESS_LEVEL = "ambient_brightness_level";
    private static final String KEY_ACTIVE_BRIGHTNESS = "active_brightness_level";
    /**
     * The misspelling is part of the stored key, so correcting it would orphan saved values.
     */
    private static final String KEY_INTERACTIVITY_OPTION = "key_interactiviy_option";

    private static final String KEY_IS_WEAR20_APP_AVAILABLE = "is_wear20_app_available";
    private static final String KEY_HIDDEN_COMPL_IDS = "key_hidden_complids";

    /**
     * One bit per complication id 0–3 in the int stored under KEY_HIDDEN_COMPL_IDS; for example
     * ids {1, 3} give 2 + 8 = 10.
     */
    static final int COMPL_0_MASK = 1;
    static final int COMPL_1_MASK = 2;
    static final int COMPL_2_MASK = 4;
    static final int COMPL_3_MASK = 8;

    public SettingsStore(Context context) {
        super(context, PATH);
    }

    public boolean getIsWidgetRound() {
        return getBoolean(KEY_IS_WIDGET_ROUND, false);
    }

    public void setIsWidgetRound(boolean value) {
        putBoolean(KEY_IS_WIDGET_ROUND, value);
    }

    public void setColor(String value) {
        putString(KEY_COLOR, value);
    }

    public String getColor(String defaultValue) {
        return getString(KEY_COLOR, defaultValue);
    }

    public void setLogoName(String value) {
        putString(KEY_LOGO_NAME, value);
    }

    public String getLogoName(String defaultValue) {
        return getString(KEY_LOGO_NAME, defaultValue);
    }

    public void setHandType(String value) {
        putString(KEY_HAND_TYPE, value);
    }

    public String getHandType(String defaultValue) {
        return getString(KEY_HAND_TYPE, defaultValue);
    }

    /**
     * Defaults to true when unset; containsAmbientModeDisabled lets callers tell a stored value
     * from this default.
     */
    public boolean isAmbientModeDisabled() {
        return getBoolean(KEY_DISABLE_AMBIENT_MODE, true);
    }

    public void setAmbientModeDisabled(boolean value) {
        putBoolean(KEY_DISABLE_AMBIENT_MODE, value);
    }

    public boolean containsAmbientModeDisabled() {
        return containsKey(KEY_DISABLE_AMBIENT_MODE);
    }

    public boolean isLogoDisabled() {
        return getBoolean(KEY_DISABLE_LOGO, false);
    }

    public void setLogoDisabled(boolean value) {
        putBoolean(KEY_DISABLE_LOGO, value);
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public boolean isDiscreteSeconds() {
        return getBoolean(KEY_DISCRETE_SECONDS, true);
    }

    public void setDiscreteSeconds(boolean value) {
        putBoolean(KEY_DISCRETE_SECONDS, value);
    }

    public long getSecondTimeOffset(long defaultValue) {
        return getLong(KEY_SECOND_TIME_OFFSET, defaultValue);
    }

    public void setSecondTimeOffset(long value) {
        putLong(KEY_SECOND_TIME_OFFSET, value);
    }

    /**
     * A null type is stored as NONE's key, so the slot reads back as NONE rather than as the
     * getter's per-slot default.
     */
    public void setLeftChrono(ChronoType value) {
        putString(KEY_LEFT_CHRONO, value == null ? ChronoType.NONE.getKey() : value.getKey());
    }

    public void setRightChrono(ChronoType value) {
        putString(KEY_RIGHT_CHRONO, value == null ? ChronoType.NONE.getKey() : value.getKey());
    }

    public void setTopChrono(ChronoType value) {
        putString(KEY_TOP_CHRONO, value == null ? ChronoType.NONE.getKey() : value.getKey());
    }

    public void setBottomChrono(ChronoType value) {
        putString(KEY_BOTTOM_CHRONO, value == null ? ChronoType.NONE.getKey() : value.getKey());
    }

    /**
     * An unset or unknown key falls back per slot: left DATE, right BATTERY, top NONE, bottom
     * SECOND_TIME.
     */
    public ChronoType getLeftChrono() {
        return ChronoType.getByKey(getString(KEY_LEFT_CHRONO), ChronoType.DATE);
    }

    public ChronoType getRightChrono() {
        return ChronoType.getByKey(getString(KEY_RIGHT_CHRONO), ChronoType.BATTERY);
    }

    public ChronoType getTopChrono() {
        return ChronoType.getByKey(getString(KEY_TOP_CHRONO), ChronoType.NONE);
    }

    public ChronoType getBottomChrono() {
        return ChronoType.getByKey(getString(KEY_BOTTOM_CHRONO), ChronoType.SECOND_TIME);
    }

    public void setHasLowBitAmbient(boolean value) {
        putBoolean(KEY_HAS_LOW_BIT_AMBIENT, value);
    }

    public boolean hasLowBitAmbient() {
        return getBoolean(KEY_HAS_LOW_BIT_AMBIENT, false);
    }

    public void setInteractivityDuration(long value) {
        putLong(KEY_INTERACTIVITY_DURATION, value);
    }

    /**
     * Returns 5000 when nothing is stored.
     */
    public long getInteractivityDuration() {
        return getLong(KEY_INTERACTIVITY_DURATION, 5000);
    }

    public void setAmbientBrightness(String value) {
        putString(KEY_AMBIENT_BRIGHTNESS_LEVEL, value);
    }

    /**
     * Brightness levels are kept as strings with default "6"; callers needing a number must parse
     * them.
     */
    public String getAmbientBrightness() {
        return getString(KEY_AMBIENT_BRIGHTNESS_LEVEL, "6");
    }

    public void setActiveBrightness(String value) {
        putString(KEY_ACTIVE_BRIGHTNESS, value);
    }

    public String getActiveBrightness() {
        return getString(KEY_ACTIVE_BRIGHTNESS, "6");
    }

    public void setInteractivityOption(InteractivityOptions value) {
        // Unlike the chrono setters, null is passed through instead of a fallback key; on reading,
        // getByKey maps a null or unknown key to NOT_ACTIVATED.
        putString(KEY_INTERACTIVITY_OPTION, value == null ? null : value.getKey());
    }

    public InteractivityOptions getInteractivityOption() {
        return InteractivityOptions.getByKey(getString(KEY_INTERACTIVITY_OPTION));
    }

    public boolean getIsWear20AppAvailable() {
        return getBoolean(KEY_IS_WEAR20_APP_AVAILABLE, false);
    }

    public void setIsWear20AppAvailable(boolean value) {
        putBoolean(KEY_IS_WEAR20_APP_AVAILABLE, value);
    }

    public Set<Integer> getHiddenComplicationIds() {
        // An unset value reads as 0, giving an empty set; each set bit adds its id, so a stored 5
        // (1 + 4) yields {0, 2}, and bits above the four masks are ignored. The set is newly
        // built, so callers may modify it.
        int complIdsSum = getInt(KEY_HIDDEN_COMPL_IDS, 0);
        Set<Integer> hiddenCompl = new HashSet<>();
        if ((complIdsSum & COMPL_0_MASK) > 0) {
            hiddenCompl.add(0);
        }
        if ((complIdsSum & COMPL_1_MASK) > 0) {
            hiddenCompl.add(1);
        }
        if ((complIdsSum & COMPL_2_MASK) > 0) {
            hiddenCompl.add(2);
        }
        if ((complIdsSum & COMPL_3_MASK) > 0) {
            hiddenCompl.add(3);
        }
        return hiddenCompl;
    }

    /**
     * Ids outside 0–3 are skipped. Because a Set holds no duplicates, each mask is added at most
     * once and the sum equals a bitwise OR; for example {0, 3} stores 9. The whole mask is
     * replaced, so passing a smaller set un-hides ids, and a null set throws NullPointerException
     * in the loop.
     */
    public void setHiddenComplicationIds(Set<Integer> ids) {
        int complIdsSum = 0;
        for (int id : ids) {
            if (id == 0) {
                complIdsSum += COMPL_0_MASK;
            }
            if (id == 1) {
                complIdsSum += COMPL_1_MASK;
            }
            if (id == 2) {
                complIdsSum += COMPL_2_MASK;
            }
            if (id == 3) {
                complIdsSum += COMPL_3_MASK;
            }
        }
        putInt(KEY_HIDDEN_COMPL_IDS, complIdsSum);
    }

    /**
     * Re-reads the mask, adds the id to the fresh set and rewrites the whole value; an already
     * hidden id leaves the mask unchanged, and an id outside 0–3 enters the set but is dropped on
     * saving.
     */
    public void addHiddenComplicationId(int id) {
        Set<Integer> hiddenIds = getHiddenComplicationIds();
        hiddenIds.add(id);
        setHiddenComplicationIds(hiddenIds);
    }
}
