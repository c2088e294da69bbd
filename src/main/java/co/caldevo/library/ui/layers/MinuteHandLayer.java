/*
 * Turns the minute hand by setting this layer's rotation in preDraw, before the base draw turns
 * the canvas. The hand image is drawn by a DrawableLayer child that is attached in init; the
 * drawable setters forward to that child, so they can be called before or after setup.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Minute Hand layer
 */
public class MinuteHandLayer extends WrapperLayer {

    /**
     * The hand image is drawn through this child, which is attached as the wrapped layer in init.
     */
    private final DrawableLayer mDrawableLayer = new DrawableLayer();
    /**
     * In milliseconds; always less than an hour in size.
     */
    private long mTimeOffset = 0;

    public void setActiveDrawable(Drawable activeDrawable) {
        mDrawableLayer.setActiveDrawable(activeDrawable);
    }

    public void setDimmedDrawable(Drawable dimmedDrawable) {
        mDrawableLayer.setDimmedDrawable(dimmedDrawable);
    }

    public void setDrawable(Drawable drawable) {
        mDrawableLayer.setDrawable(drawable);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);

        // Runs inside init, so the child is attached once per setup and again after destroy.
        setWrappedLayer(watchFace, mDrawableLayer);
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);

        // Fraction of a full turn in degrees: at 10:15:30 the hand stands at 15.5 / 60 * 360 = 93.
        setRotation(getCurrentMinutes(watchFace) / 60f * 360.0f);
    }

    /**
     * Java's remainder keeps the sign, so -90 min becomes -30 min and the hand turns back half a
     * turn.
     */
    public void setTimeOffset(long millis) {
        // Only the part below an hour turns the minute hand: 5 h 30 min becomes 30 min.
        mTimeOffset = millis % DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Current minutes with the seconds as a fraction, plus the time offset.
     */
    private float getCurrentMinutes(WatchFace watchFace) {
        // The frame's Calendar, so every layer in one frame sees the same time.
        Calendar calendar = watchFace.getCalendar();
        // The total can pass 60: at 59:30 with a 30 min offset it is 89.5, giving 537 degrees,
        // which draws the same as 177.
        return calendar.get(Calendar.MINUTE)
                + calendar.get(Calendar.SECOND) / 60f
                + mTimeOffset / (float) DateUtils.MINUTE_IN_MILLIS;
    }
}
