/*
 * A drawable layer that switches between AM and PM drawables, each with an active and a dimmed
 * variant. On every preDraw it copies the watch face's time zone and instant into its own
 * calendar, shifts the time by a configurable offset, and hands the pair that matches the half of
 * the day to DrawableLayer. init must run before drawing, because that is where the calendar is
 * created.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

public class AmPmDrawableLayer extends DrawableLayer {

    /**
     * Milliseconds added to the watch face's time. Because it is narrowed to int before being
     * added, it must stay within the int range, about ±24.8 days.
     */
    private long mTimeOffset;
    private Drawable mActiveAm;
    private Drawable mActivePm;
    private Drawable mDimmedAm;
    private Drawable mDimmedPm;
    /**
     * A private calendar, so shifting the time never changes the watch face's own calendar.
     */
    private Calendar mCalendar;

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        mCalendar = Calendar.getInstance();
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);
        // Copies the zone and the instant, then adds the offset. For example, at 11:30 an offset
        // of 3,600,000 gives 12:30, so the PM drawables are used.
        mCalendar.setTimeZone(watchFace.getCalendar().getTimeZone());
        mCalendar.setTimeInMillis(watchFace.getCalendar().getTimeInMillis());
        mCalendar.add(Calendar.MILLISECOND, (int) mTimeOffset);
        if(mCalendar.get(Calendar.AM_PM)==Calendar.AM) {
            setActiveDrawable(mActiveAm);
            setDimmedDrawable(mDimmedAm);
        } else {
            setActiveDrawable(mActivePm);
            setDimmedDrawable(mDimmedPm);
        }
    }

    /**
     * Uses the same drawable for the active and dimmed states. The specific setters below can
     * override either one afterwards.
     */
    public void setAmDrawable(Drawable drawable) {
        setActiveAmDrawable(drawable);
        setDimmedAmDrawable(drawable);
    }

    public void setPmDrawable(Drawable drawable) {
        setActivePmDrawable(drawable);
        setDimmedPmDrawable(drawable);
    }

    public void setActiveAmDrawable(Drawable drawable) {
        mActiveAm = drawable;
    }
    public void setActivePmDrawable(Drawable drawable) {
        mActivePm = drawable;
    }
    public void setDimmedAmDrawable(Drawable drawable) {
        mDimmedAm = drawable;
    }
    public void setDimmedPmDrawable(Drawable drawable) {
        mDimmedPm = drawable;
    }

    public void setTimeOffset(long timeOffset) {
        this.mTimeOffset = timeOffset;
    }

    public long getTimeOffset()  {
        return mTimeOffset;
    }
}
