package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Hour Hand layer
 */
public class HourHandLayer extends WrapperLayer {

    /**
     * The hand image is drawn through this child, which is attached as the wrapped layer in init.
     */
    private final DrawableLayer mDrawableLayer = new DrawableLayer();
    private long mTimeOffset = 0;
    private boolean m24HourMode = false;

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

        setWrappedLayer(watchFace, mDrawableLayer);
    }

    /**
     * Switches the {@link HourHandLayer} between 12 and 24 hour mode.
     * @param is24HourMode {@code true} to 24 hour mode, {@code false} for 12 hour
     */
    public void set24HourMode(boolean is24HourMode) {
        m24HourMode = is24HourMode;
    }

    /**
     * Checks if the {@link HourHandLayer} is in 24 hour mode
     * @return {@code true} if in 24 hour mode, {@code false} for 12 hour
     */
    public boolean is24HourMode() {
        return m24HourMode;
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);

        float hoursPerDial = m24HourMode ? 24f : 12f;
        // Fraction of a full turn in degrees. At 15:30, 12-hour mode gives 15.5 / 12 * 360 = 465,
        // which is the same as 105; 24-hour mode gives 232.5.
        float rotationDegrees = getCurrentHours(watchFace) / hoursPerDial * 360.0f;

        setRotation(rotationDegrees);
    }

    public void setTimeOffset(long millis) {
        // Reduced modulo one day, keeping the sign: 26 h becomes 2 h, and -3 h stays -3 h.
        mTimeOffset = millis % DateUtils.DAY_IN_MILLIS;
    }

    public long getTimeOffset() {
        return mTimeOffset;
    }

    /**
     * Retrieves the current hours from the watch face, adding properly formatted minutes
     * @param watchFace Watch face
     * @return Current hours with fractional values based on minutes and time offset
     */
    private float getCurrentHours(WatchFace watchFace) {
        Calendar calendar = watchFace.getCalendar();
        // Seconds are ignored, so the hand moves in one-minute steps.
        return calendar.get(Calendar.HOUR_OF_DAY)
                + calendar.get(Calendar.MINUTE) / 60f
                + mTimeOffset / (float) DateUtils.HOUR_IN_MILLIS;
    }
}
