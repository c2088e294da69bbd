/*
 * Builds a second-time-zone dial from five sublayers (background, AM/PM marker, hour hand, minute
 * hand and centre screw), held in one compound layer that init passes to the base class as the
 * wrapped layer. Hand style and the ambient flag are stored here, and each change reloads every
 * drawable through updateGraphics. The time offset skips that path and goes straight to the three
 * time-driven sublayers. Drawables come from the ScaledDrawable and scale given to the
 * constructor, so setters that call updateGraphics can run before init.
 */
package pl.tellezo.commons.layers;

import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.AmPmDrawableLayer;
import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.HourHandLayer;
import co.caldevo.library.ui.layers.MinuteHandLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;

public class SecondTimeChronoLayer extends ChronoLayer {
    /**
     * Holds the sublayers in the order the constructor adds them; it is only attached to the face
     * in init.
     */
    private final CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private boolean mDisableAmbientMode = false;
    /**
     * updateGraphics loads the thin hands for any value other than "bold" or "medium", including
     * null.
     */
    private String mHandType = "thin";
    private ScaledDrawable mScaledDrawable;
    private final float mScale;
    
    private DrawableLayer mBgLayer;
    private AmPmDrawableLayer mAmPmLayer;
    private HourHandLayer mHourHandLayer;
    private MinuteHandLayer mMinuteHandLayer;
    private DrawableLayer mScrewLayer;
    

    /**
     * Creates and registers all sublayers but gives them no drawables yet; those are first loaded
     * by init or by an earlier setter.
     */
    public SecondTimeChronoLayer(ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        mAmPmLayer = new AmPmDrawableLayer();
        mCompoundLayer.addLayer(mAmPmLayer);

        mHourHandLayer = new HourHandLayer();
        mCompoundLayer.addLayer(mHourHandLayer);

        mMinuteHandLayer = new MinuteHandLayer();
        mCompoundLayer.addLayer(mMinuteHandLayer);

        mScrewLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mScrewLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        // The base init runs first and the compound is wrapped next. Drawables are loaded only
        // after that, so a style or ambient flag set before init is applied again once the face
        // exists.
        super.init(watchFace);
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setHandType(String handType) {
        mHandType = handType;
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbient) {
        mDisableAmbientMode = disableAmbient;
        updateGraphics();
    }

    /**
     * The same offset goes to the hour hand, minute hand and AM/PM layer, so the hands and the
     * AM/PM marker always agree on the shifted time; the background and screw are static and take
     * none.
     */
    public void setTimeOffset(long offset) {
        mHourHandLayer.setTimeOffset(offset);
        mMinuteHandLayer.setTimeOffset(offset);
        mAmPmLayer.setTimeOffset(offset);
    }

    /**
     * Rebuilds all drawables from the current flags. With ambient mode disabled, each sublayer
     * gets one drawable for every state; otherwise it gets an active drawable plus a separate
     * _ambient drawable for the dimmed state.
     */
    private void updateGraphics() {
        if (mDisableAmbientMode) {
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.second_time_bg));
            mAmPmLayer.setAmDrawable(getScaledDrawable(R.drawable.second_time_am));
            mAmPmLayer.setPmDrawable(getScaledDrawable(R.drawable.second_time_pm));
            mScrewLayer.setDrawable(getScaledDrawable(R.drawable.second_time_middle));
            
            // equals is called on the literal, so a null mHandType reaches the thin branch instead
            // of throwing.
            if ("bold".equals(mHandType)) {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
            } else if ("medium".equals(mHandType)) {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
            } else {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_thin));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_thin));
            }
        } else {
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_bg));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_bg_ambient));
            mAmPmLayer.setActiveAmDrawable(getScaledDrawable(R.drawable.second_time_am));
            mAmPmLayer.setActivePmDrawable(getScaledDrawable(R.drawable.second_time_pm));
            mAmPmLayer.setDimmedAmDrawable(getScaledDrawable(R.drawable.second_time_am_ambient));
            mAmPmLayer.setDimmedPmDrawable(getScaledDrawable(R.drawable.second_time_pm_ambient));
            mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_middle));
            mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_middle_ambient));

            if ("bold".equals(mHandType)) {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold_ambient));
                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold_ambient));
            } else if ("medium".equals(mHandType)) {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_bold_ambient));
                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_bold_ambient));
            } else {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_thin));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_minute_hand_thin_ambient));
                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_thin));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.second_time_hour_hand_thin_ambient));
            }
        }
    }

    protected Drawable getScaledDrawableWithColor(int drawableRes, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(drawableRes, mScale), color);
    }

    /**
     * Every drawable is requested at the scale fixed in the constructor, so all sublayers share
     * one size factor.
     */
    protected Drawable getScaledDrawable(int drawableRes) {
        return mScaledDrawable.getScaledDrawable(drawableRes, mScale);
    }
}
