/*
 * Maps each of four positions to a short stored key, name and summary string resources, a pair of
 * layer coordinates and a numeric id. getByKey turns a stored key back into a constant by a linear
 * scan, and applyPosition moves a BasicLayer to the constant's coordinates.
 */
package pl.tellezo.commons.model;

import co.caldevo.library.ui.layers.BasicLayer;

import pl.tellezo.commons.R;

public enum ChronoPosition {
    /**
     * Left and right share y 0.5 and their x values sum to 1 (0.271875 + 0.728125), so they mirror
     * each other about 0.5; top and bottom mirror the same way in y.
     */
    LEFT("left", R.string.label_position_left, R.string.label_summary_left, 0.271875F, 0.5F, 0),
    RIGHT("right", R.string.label_position_right, R.string.label_summary_right, 0.728125F, 0.5F, 1),
    BOTTOM("bot", R.string.label_position_bottom, R.string.label_summary_bottom, 0.5F, 0.746875F, 2),
    TOP("top", R.string.label_position_top, R.string.label_summary_top, 0.5F, 0.253125F, 3);

    private int id;
    private String mKey;
    private int mNameRes;
    private int mSummaryRes;
    private float mPositionX;
    private float mPositionY;

    ChronoPosition(String key, int nameRes, int summaryRes, float positionX, float positionY, int id) {
        this.mKey = key;
        this.mNameRes = nameRes;
        this.mSummaryRes = summaryRes;
        this.mPositionX = positionX;
        this.mPositionY = positionY;
        this.id = id;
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
     * Uses equals on each constant's key, so a null or unknown key matches nothing and yields
     * defaultPosition.
     */
    public static ChronoPosition getByKey(String key, ChronoPosition defaultPosition) {
        for (ChronoPosition position : ChronoPosition.values()) {
            if (position.mKey.equals(key)) {
                return position;
            }
        }
        return defaultPosition;
    }

    public float getPositionX() {
        return mPositionX;
    }

    public float getPositionY() {
        return mPositionY;
    }

    /**
     * Returns null for an unknown key, so callers must check the result before use.
     */
    public static ChronoPosition getByKey(String key) {
        return getByKey(key, null);
    }

    /**
     * A null layer is ignored rather than raising an exception.
     */
    public void applyPosition(BasicLayer layer) {
        if (layer != null) {
            layer.setPosition(mPositionX, mPositionY);
        }
    }

    public int getId() {
        return id;
    }

}
