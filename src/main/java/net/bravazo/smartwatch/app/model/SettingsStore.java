/*
 * Wraps a key-value DataItemStore at "/settings" with typed getters and setters for the face's
 * options: color, logo, hand type, ambient and brightness levels, seconds style, a second time
 * offset, the four chrono slots and tap behaviour. Enum values are saved as their key strings and
 * read back through each enum's getByKey, so a stored key that matches no entry becomes a fixed
 * default instead of an error. Each getter supplies its own default, either hard-coded or passed
 * in by the caller.
 */
package net.bravazo.smartwatch.app.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

public class SettingsStore extends DataItemStore {

    /**
     * Handed to the superclass in the constructor as the location of this store's values.
     */
    public static final String PATH = "/settings";

    private static final String KEY_COLOR = "color";
    private static final String KEY_LOGO_NAME = "logo_name";
    private static final String KEY_HAND_TYPE = "hand_type";
    private static final String KEY_DISABLE_AMBIENT_MODE = "disable_ambient2";
    private static final String KEY_DISABLE_LOGO = "disable_logo";
    private static final String KEY_DISCRETE_SECONDS = "discrete_seconds";
    private static final String KEY_SECOND_TIME_OFFSET = "second_time_offset";

    private static final String KEY_TOP_CHRONO = "top_chrono";
    private static final String KEY_BOTTOM_CHRONO = "bottom_chrono";
    private static final String KEY_LEFT_CHRONO = "left_chrono";
    private static final String KEY_RIGHT_CHRONO = "right_chrono";
    private static final String KEY_HAS_LOW_BIT_AMBIENT = "has_low_bit_ambient";
    private static final String KEY_INTERACTIVITY_DURATION = "interactivity_duration";

    private static final String KEY_ACTIVE_BRIGHTNESS = "active_brightness_level";
    private static final String KEY_AMBIENT_BRIGHTNESS_LEVEL = "ambient_brightness_level";

    // value of this should be from InteractivityOptions
    private static final String KEY_INTERACTIVITY_OPTION = "key_interactiviy_option";

    public SettingsStore(Context context) {
        super(context, PATH);
    }

    public void setColor(String color) {
        putString(KEY_COLOR, color);
    }

    public String getColor(String defaultValue) {
        return getString(KEY_COLOR, defaultValue);
    }

    public void setLogoName(String logoName) {
        putString(KEY_LOGO_NAME, logoName);
    }

    public String getLogoName(String defaultValue) {
        return getString(KEY_LOGO_NAME, defaultValue);
    }

    public void setHandType(String handType) {
        putString(KEY_HAND_TYPE, handType);
    }

    public String getHandType(String defaultValue) {
        return getString(KEY_HAND_TYPE, defaultValue);
    }

    /**
     * Defaults to true, so ambient mode reads as disabled until false is stored.
     */
    public boolean isAmbientModeDisabled() {
        return getBoolean(KEY_DISABLE_AMBIENT_MODE, true);
    }

    public void setAmbientModeDisabled(boolean isDisabled) {
        putBoolean(KEY_DISABLE_AMBIENT_MODE, isDisabled);
    }

    /**
     * Lets callers tell an explicit setting apart from the true default, which
     * isAmbientModeDisabled alone cannot show.
     */
    public boolean containsAmbientModeDisabled() {
        return containsKey(KEY_DISABLE_AMBIENT_MODE);
    }

    public boolean isLogoDisabled() {
        return getBoolean(KEY_DISABLE_LOGO, false);
    }

    public void setLogoDisabled(boolean isDisabled) {
        putBoolean(KEY_DISABLE_LOGO, isDisabled);
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean isDiscreteSeconds() {
        return getBoolean(KEY_DISCRETE_SECONDS, true);
    }

    public void setDiscreteSeconds(boolean discreteSeconds) {
        putBoolean(KEY_DISCRETE_SECONDS, discreteSeconds);
    }

    public long getSecondTimeOffset(long defaultValue) {
        return getLong(KEY_SECOND_TIME_OFFSET, defaultValue);
    }

    public void setSecondTimeOffset(long timeOffset) {
        putLong(KEY_SECOND_TIME_OFFSET, timeOffset);
    }


    /**
     * A null type is stored as the NONE key, so it reads back as NONE rather than as the slot's
     * default; the three setters below behave the same way.
     */
    public void setLeftChrono(ChronoType type) {
        putString(KEY_LEFT_CHRONO,
                type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    public void setRightChrono(ChronoType type) {
        putString(KEY_RIGHT_CHRONO,
                type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    public void setTopChrono(ChronoType type) {
        putString(KEY_TOP_CHRONO,
                type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    public void setBottomChrono(ChronoType type) {
        putString(KEY_BOTTOM_CHRONO,
                type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    /**
     * Each slot has its own fallback for a stored string that is null or matches no ChronoType
     * key: left gives DATE, right BATTERY, top NONE and bottom SECOND_TIME.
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

    public void setHasLowBitAmbient(boolean hasLowBitAmbient) {
        putBoolean(KEY_HAS_LOW_BIT_AMBIENT, hasLowBitAmbient);
    }

    public boolean hasLowBitAmbient() {
        return getBoolean(KEY_HAS_LOW_BIT_AMBIENT, false);
    }

    public void setInteractivityDuration(long duration) {
        putLong(KEY_INTERACTIVITY_DURATION, duration);
    }

    /**
     * Returns 5000 when no duration has been stored.
     */
    public long getInteractivityDuration() {
        return getLong(KEY_INTERACTIVITY_DURATION, 5000);
    }

    public void setAmbientBrightness(String brightness) {
        putString(KEY_AMBIENT_BRIGHTNESS_LEVEL, brightness);
    }

    /**
     * Brightness levels are kept as strings, and both default to "6".
     */
    public String getAmbientBrightness() {
        return getString(KEY_AMBIENT_BRIGHTNESS_LEVEL, "6");
    }

    public void setActiveBrightness(String brightness) {
        putString(KEY_ACTIVE_BRIGHTNESS, brightness);
    }

    public String getActiveBrightness() {
        return getString(KEY_ACTIVE_BRIGHTNESS, "6");
    }

    /**
     * Unlike the chrono setters, this passes null on as a null value, and getInteractivityOption
     * then maps it, or any unknown key, to NOT_ACTIVATED.
     */
    public void setInteractivityOption(InteractivityOptions option) {
        putString(KEY_INTERACTIVITY_OPTION, option == null ? null : option.getKey());
    }

    public InteractivityOptions getInteractivityOption() {
        return InteractivityOptions.getByKey(getString(KEY_INTERACTIVITY_OPTION));
    }
}
