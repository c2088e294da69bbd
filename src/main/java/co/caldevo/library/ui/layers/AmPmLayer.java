/*
 * A text layer that shows "am" or "pm", or replacement strings, depending on the watch face's
 * current time. Its own calendar starts in the default time zone until setTimeZone changes it.
 * Each preDraw resets that calendar to the current time before choosing a string.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;
import java.util.TimeZone;

public class AmPmLayer extends TextLayer {

    private String mAmString = "am";
    private String mPmString = "pm";
    private Calendar mCalendar;

    public AmPmLayer() {
        mCalendar = Calendar.getInstance();
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);
        mCalendar.setTimeInMillis(watchFace.getCurrentTime());
        // Picks the AM string when the calendar's hour of day is below 12, otherwise the PM
        // string. For example, 00:15 shows AM and 12:00 shows PM.
        setText(mCalendar.get(Calendar.AM_PM) == Calendar.AM ? mAmString : mPmString);
    }

    public void setTimeZone(TimeZone timeZone) {
        mCalendar.setTimeZone(timeZone);
    }

    public String getAmString() {
        return mAmString;
    }

    public void setAmString(String amString) {
        mAmString = amString;
    }

    public String getPmString() {
        return mPmString;
    }

    public void setPmString(String pmString) {
        mPmString = pmString;
    }
}
