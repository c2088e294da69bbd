/*
 * Builds a battery dial from four layers added to one compound layer in this order: a background,
 * a round progress arc, a pointer and a centre drawable. init hands the compound layer to
 * ChronoLayer as its wrapped layer, and ChronoLayer draws it once at every registered position.
 * The color, hand type and ambient setters each store their value and call updateGraphics, which
 * reloads every drawable at the scale given to the constructor. setBatteryPercent moves the arc
 * and the pointer together.
 */
package pl.tellezo.commons.layers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.PointerProgressLayer;
import co.caldevo.library.ui.layers.RoundProgressLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;

public class BatteryChronoLayer extends ChronoLayer {

    private final ScaledDrawable mScaledDrawable;
    private final float mScale;

    /**
     * Holds the four layers built in the constructor. The same instance is wrapped in init, so the
     * layers configured here are the ones that get drawn.
     */
    private final CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private DrawableLayer mBgLayer;
    private RoundProgressLayer mProgressLayer;
    private PointerProgressLayer mPointerLayer;
    private DrawableLayer mScrewLayer;

    /**
     * When true, each layer gets one drawable for every state. When false, each layer gets a
     * separate active and dimmed drawable.
     */
    private boolean mDisableAmbientMode = false;
    private int mThemeColor = Color.WHITE;

    /**
     * Only the exact string "thin" picks the thin hand. Any other value, including null, picks the
     * bold hand, because the check is "thin".equals(mHandType).
     */
    private String mHandType = "thin";

    public BatteryChronoLayer(ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        // background layer
        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        // battery progress
        mProgressLayer = new RoundProgressLayer();
        // Progress 1 shows a full arc until the first setBatteryPercent call. The arc and the
        // pointer both start at 180 degrees, so they begin from the same point.
        mProgressLayer.setReversedDirection(true);
        mProgressLayer.setProgress(1f);
        mProgressLayer.setStartAngle(180f);
        mCompoundLayer.addLayer(mProgressLayer);

        // battery pointer
        mPointerLayer = new PointerProgressLayer();
        mPointerLayer.setProgress(1f);
        mPointerLayer.setStartAngle(180f);
        // The pointer's 360-degree range lets it sweep the whole circle as progress goes from 0 to
        // 1.
        mPointerLayer.setAngleRange(360f);
        mCompoundLayer.addLayer(mPointerLayer);

        mScrewLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mScrewLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        // This runs in init rather than in the constructor because setWrappedLayer needs the
        // WatchFace to destroy the previously wrapped layer.
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setStyleColor(int color) {
        mThemeColor = color;
        // updateGraphics sets this progress drawable again straight away, tinted with the same
        // stored mThemeColor.
        mProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.battery_indicator, color));
        updateGraphics();
    }

    public void setHandType(String type) {
        mHandType = type;
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbientMode) {
        mDisableAmbientMode = disableAmbientMode;
        updateGraphics();
    }

    private void updateGraphics() {
        // Both branches load all four layers, so a change to any stored setting refreshes the
        // whole dial.
        if (mDisableAmbientMode) {
            if ("thin".equals(mHandType)) {
                mPointerLayer.setPointerDrawable(getScaledDrawable(R.drawable.battery_hand_thin));
            } else {
                mPointerLayer.setPointerDrawable(getScaledDrawable(R.drawable.battery_hand_bold));
            }
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.battery_bg));
            mProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.battery_indicator, mThemeColor));
            mScrewLayer.setDrawable(getScaledDrawable(R.drawable.battery_middle));
        } else {
            if ("thin".equals(mHandType)) {
                mPointerLayer.setActivePointerDrawable(getScaledDrawable(R.drawable.battery_hand_thin));
                mPointerLayer.setDimmedPointerDrawable(getScaledDrawable(R.drawable.battery_hand_thin_ambient));
            } else {
                mPointerLayer.setActivePointerDrawable(getScaledDrawable(R.drawable.battery_hand_bold));
                mPointerLayer.setDimmedPointerDrawable(getScaledDrawable(R.drawable.battery_hand_bold_ambient));
            }
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.battery_bg));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.battery_bg_ambient));
            mProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.battery_indicator, mThemeColor));
            // Only the active indicator takes the theme color. The dimmed indicator is loaded
            // untinted.
            mProgressLayer.setDimmedProgressDrawable(getScaledDrawable(R.drawable.battery_indicator_ambient));
            mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.battery_middle));
            mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.battery_middle_ambient));
        }
    }

    public void setBatteryPercent(float percent) {
        // Passing the same value to the arc and the pointer keeps them in step.
        mProgressLayer.setProgress(percent);
        mPointerLayer.setProgress(percent);
    }

    protected Drawable getScaledDrawableWithColor(int drawableRes, int color) {
        // Loads the drawable at mScale, then tints it by passing it through
        // DrawableUtils.applyColor with the given color.
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(drawableRes, mScale), color);
    }

    protected Drawable getScaledDrawable(int drawableRes) {
        return mScaledDrawable.getScaledDrawable(drawableRes, mScale);
    }
}
