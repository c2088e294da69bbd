/*
 * Lists the four slots where a chrono dial can sit, each pairing a stored key with name and
 * summary string resources and a fixed x,y position. A slot is found again from its stored key by
 * getByKey and placed by applyPosition, which copies its coordinates onto a layer.
 */
package net.bravazo.smartwatch.app.model;

import co.caldevo.library.ui.layers.BasicLayer;
import co.caldevo.watch.face.timeline002.android.wear.R;

public enum ChronoPosition  {

    /**
     * LEFT and RIGHT mirror each other about 0.5 on x (0.5 ∓ 0.228125), and TOP and BOTTOM mirror
     * each other about 0.5 on y (0.5 ∓ 0.246875).
     */
    LEFT("left", R.string.label_position_left, R.string.label_summary_left, 0.271875f, 0.5f),
    BOTTOM("bot", R.string.label_position_bottom,  R.string.label_summary_bottom, 0.5f, 0.746875f),
    RIGHT("right", R.string.label_position_right,  R.string.label_summary_right, 0.728125f, 0.5f),
    TOP("top", R.string.label_position_top, R.string.label_summary_top, 0.5f, 0.253125f);

    private String mKey;
    private int mNameRes;
    private int mSummaryRes;
    private float mPositionX;
    private float mPositionY;

    ChronoPosition(String key, int nameRes, int summaryRes, float positionX, float positionY) {
        this.mKey = key;
        this.mNameRes = nameRes;
        this.mSummaryRes = summaryRes;
        this.mPositionX = positionX;
        this.mPositionY = positionY;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getSummaryRes() {
        return mSummaryRes;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * A null or unmatched key yields defaultValue, since equals is called on each entry's own key.
     */
    public static ChronoPosition getByKey(String key, ChronoPosition defaultValue) {
        for (ChronoPosition position : values()) {
            if (position.mKey.equals(key)) {
                return position;
            }
        }
        return defaultValue;
    }

    /**
     * Returns null when nothing matches.
     */
    public static ChronoPosition getByKey(String key) {
        return getByKey(key, null);
    }

    public float getPositionX() {
        return mPositionX;
    }

    public float getPositionY() {
        return mPositionY;
    }

    public void applyPosition(BasicLayer layer) {
        if (layer != null) {
            layer.setPosition(mPositionX, mPositionY);
        }
    }
}
