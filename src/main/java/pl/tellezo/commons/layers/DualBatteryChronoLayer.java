/*
 * Shows two battery gauges on one dial, one for the watch and one for the phone. Each gauge is an
 * arc plus a hand drawable. The watch arc starts at 30 degrees and the phone arc at -30 degrees
 * with reversed direction; both are limited to a 120-degree maximum. Each percent setter updates
 * its arc and turns the matching hand over a 120-degree span. As in the other chrono layers, init
 * wraps the compound layer, and updateGraphics loads either single drawables or active/dimmed
 * pairs.
 */
package pl.tellezo.commons.layers;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.RoundProgressLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;

public class DualBatteryChronoLayer extends ChronoLayer {

    private final ScaledDrawable mScaledDrawable;
    private final float mScale;

    private final CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();

    private DrawableLayer mBgLayer;
    private DrawableLayer mBatteryIndicatorsLayer;
    private RoundProgressLayer mWatchProgressLayer;
    private RoundProgressLayer mPhoneProgressLayer;
    private DrawableLayer mWatchPointerLayer;
    private DrawableLayer mPhonePointerLayer;


    private boolean mDisableAmbientMode = false;
    private int mStyleColor = Color.RED;

    public DualBatteryChronoLayer(ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        mBatteryIndicatorsLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBatteryIndicatorsLayer);

        mWatchProgressLayer = new RoundProgressLayer();
        mWatchProgressLayer.setProgress(1f);
        // 360 / 12 gives a 30-degree start, and 360 / 3 gives the 120-degree maximum sweep.
        mWatchProgressLayer.setStartAngle(360f / 12f);
        mWatchProgressLayer.setMaxAngle(360f / 3f);
        mWatchProgressLayer.setPositionX(0.4984375f);
        mCompoundLayer.addLayer(mWatchProgressLayer);

        mPhoneProgressLayer = new RoundProgressLayer();
        mPhoneProgressLayer.setReversedDirection(true);
        mPhoneProgressLayer.setProgress(1f);
        // Mirrors the watch arc: the start is -30 degrees and the direction is reversed, with the
        // same 120-degree maximum.
        mPhoneProgressLayer.setStartAngle(360f / (-12f));
        mPhoneProgressLayer.setMaxAngle(360f / 3f);
        mPhoneProgressLayer.setPositionX(0.4984375f);
        mCompoundLayer.addLayer(mPhoneProgressLayer);

        mWatchPointerLayer = new DrawableLayer();
        // The hands start at 90 and -90 degrees. The first setWatchBatteryPercent or
        // setPhoneBatteryPercent call replaces this rotation.
        mWatchPointerLayer.setRotation(360f / 4f);
        mWatchPointerLayer.setPositionX(0.496875f);
        mCompoundLayer.addLayer(mWatchPointerLayer);

        mPhonePointerLayer = new DrawableLayer();
        mPhonePointerLayer.setRotation(360f / (-4f));
        mPhonePointerLayer.setPositionX(0.496875f);
        mCompoundLayer.addLayer(mPhonePointerLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setHandType(String type) {
        // do nothing
    }

    public void setDisableAmbientMode(boolean disableAmbientMode) {
        mDisableAmbientMode = disableAmbientMode;
        updateGraphics();
    }

    private void updateGraphics() {
        if (mDisableAmbientMode) {
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_bg2));
            // Every hand drawable, active or dimmed, is scaled with the same point, so both
            // variants are loaded alike.
            mWatchPointerLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_hand_left, new PointF(0.4642857f, 0.86401093f)));
            mPhonePointerLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_hand_right, new PointF(0.4642857f, 0.86401093f)));
            mBatteryIndicatorsLayer.setDrawable(getScaledDrawable(R.drawable.dual_battery_bg));
            mWatchProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_left, mStyleColor));
            mPhoneProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_right, mStyleColor));
        } else {
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_bg2));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_bg2_ambient));
            mWatchPointerLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_hand_left, new PointF(0.4642857f, 0.86401093f)));
            mWatchPointerLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_hand_left_ambient, new PointF(0.4642857f, 0.86401093f)));
            mPhonePointerLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_hand_right, new PointF(0.4642857f, 0.86401093f)));
            mPhonePointerLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_hand_right_ambient, new PointF(0.4642857f, 0.86401093f)));
            mBatteryIndicatorsLayer.setActiveDrawable(getScaledDrawable(R.drawable.dual_battery_bg));
            mBatteryIndicatorsLayer.setDimmedDrawable(getScaledDrawable(R.drawable.dual_battery_bg_ambient));
            mWatchProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_left, mStyleColor));
            // In the dimmed state both arcs are tinted white instead of mStyleColor.
            mWatchProgressLayer.setDimmedProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_left, Color.WHITE));
            mPhoneProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_right, mStyleColor));
            mPhoneProgressLayer.setDimmedProgressDrawable(getScaledDrawableWithColor(R.drawable.dual_battery_indicator_right, Color.WHITE));
        }
    }

    public void setWatchBatteryPercent(float percent) {
        mWatchProgressLayer.setProgress(percent);
        // Rotation is -120 × (1 - percent) + 30, with 1 as full: 1 gives 30, 0.5 gives -30 and 0
        // gives -90. The hand therefore moves over the same 120 degrees as the arc's maximum
        // angle.
        mWatchPointerLayer.setRotation(-(360f / 3f) * (1 - percent) + 360f / 12f);
    }

    public void setPhoneBatteryPercent(float percent) {
        mPhoneProgressLayer.setProgress(percent);
        // This mirrors the watch formula: 120 × (1 - percent) - 30. So 1 gives -30, 0.5 gives 30
        // and 0 gives 90.
        mPhonePointerLayer.setRotation((360f / 3f) * (1 - percent) - 360f / 12f);
    }

    public void setStyleColor(int color) {
        // Only updateGraphics reads mStyleColor, so the new color shows up after the next init or
        // setDisableAmbientMode call.
        mStyleColor = color;
    }

    protected Drawable getScaledDrawableWithColor(int drawableRes, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(drawableRes, mScale), color);
    }

    protected Drawable getScaledDrawable(int drawableRes) {
        return mScaledDrawable.getScaledDrawable(drawableRes, mScale);
    }

    protected Drawable getScaledDrawable(int drawableRes, PointF point) {
        // Like the single-argument overload, but it also passes the point through to
        // ScaledDrawable along with mScale.
        return mScaledDrawable.getScaledDrawable(drawableRes, mScale, point);
    }
}
