package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Digital clock layer
 */
public class DigitalClockLayer extends TextLayer {

    private long mTimeOffset;
    private boolean mIs24hMode = false;
    /**
     * Forces a rebuild on the next draw after a mode or time zone change, even when hour and
     * minute are unchanged.
     */
    private boolean mIsUpdated = false;

    private String mPreviousTimeString = null;
    private int mPreviousHour = -1;
    private int mPreviousMinute = -1;

    /**
     * Separate Calendar, so the time zone and offset set here affect only this layer.
     */
    private Calendar mCalendar = Calendar.getInstance();

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);

        setText(constructTimeString(watchFace));
    }

    /**
     * Checks if the clock is in 24hr mode
     * @return {@code true} if clock is in 24hr mode
     */
    public boolean is24hMode() {
        return mIs24hMode;
    }

    /**
     * Sets the mode to 24hr
     * @param is24hMode Set to {@code true} to set to 24hr mode
     */
    public void setIs24hMode(boolean is24hMode) {
        mIs24hMode = is24hMode;
        mIsUpdated = true;
    }

    /**
     * Sets the time zone of the digital clock
     * @param timeZone Time zone
     */
    public void setTimeZone(TimeZone timeZone) {
        mCalendar.setTimeZone(timeZone);
        mIsUpdated = true;
    }

    private String constructTimeString(WatchFace watchFace) {
        // The offset is in milliseconds and is added before any field is read.
        mCalendar.setTimeInMillis(watchFace.getCurrentTime() + mTimeOffset);

        final int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int minute = mCalendar.get(Calendar.MINUTE);

        // Rebuilds only on a new hour or minute, or after a settings change; otherwise the cached
        // string is returned.
        if (hour != mPreviousHour || minute != mPreviousMinute || mIsUpdated) {
            mPreviousTimeString = getTimeString(mCalendar);
            mPreviousHour = hour;
            mPreviousMinute = minute;
            mIsUpdated = false;
        }

        return mPreviousTimeString;
    }

    protected String getTimeString(Calendar calendar) {
        return getHourString(calendar) + ":" + getMinuteString(calendar);
    }

    protected String getHourString(Calendar calendar) {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

        // In 12-hour mode only hours 13 to 23 are reduced, so 15 becomes "03", while 0 and 12 are
        // kept as they are.
        if (!mIs24hMode && hours > 12) {
            hours -= 12;
        }

        // Pads to two digits, so 7 becomes "07".
        return hours < 10 ? "0" + hours : String.valueOf(hours);
    }

    protected String getMinuteString(Calendar calendar) {
        final int minutes = calendar.get(Calendar.MINUTE);
        return minutes < 10 ? "0" + minutes : String.valueOf(minutes);
    }

    public long getTimeOffset() {
        return mTimeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        // Takes effect on the next draw that moves the shown hour or minute.
        mTimeOffset = timeOffset;
    }
}
