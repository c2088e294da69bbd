package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Day Of Month layer
 */
public class DayOfMonthLayer extends TextLayer {

    /**
     * Formatter interface for formatting day of month strings
     */
    public interface DayOfMonthFormatter {

        /**
         * Formats the provided day of month integer value into a string
         * @param dayOfMonth Day of month value
         * @return Formatted day of month string
         */
        String formatDayOfMonth(int dayOfMonth);

    }

    private static final DayOfMonthFormatter DEFAULT_FORMATTER = new DayOfMonthFormatter() {
        @Override
        public String formatDayOfMonth(int dayOfMonth) {
            return String.valueOf(dayOfMonth);
        }
    };

    private DayOfMonthFormatter mDayOfMonthFormatter = DEFAULT_FORMATTER;
    private String mDayOfMonthString;
    /**
     * -1 is never a day of month, so the first draw always formats.
     */
    private int mLastDayOfMonth = -1;
    private boolean mIsTestMode = false;

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);

        prepareDayOfMonth(watchFace);

        // Runs every frame, but with the cached string from prepareDayOfMonth.
        setText(mDayOfMonthString);
    }

    /**
     * Enables test mode, in which the shown day of month advances by one every second.
     * @param isTestMode Set to {@code true} test mode, {@code false} to disable
     */
    public void setTestMode(boolean isTestMode) {
        mIsTestMode = isTestMode;
    }

    /**
     * Sets the day of month formatter
     * @param formatter Day of month formatter
     */
    public void setDayOfMonthFormatter(DayOfMonthFormatter formatter) {
        // Null restores the plain numeric formatter, so the formatter is never null.
        if (formatter == null) {
            mDayOfMonthFormatter = DEFAULT_FORMATTER;
        } else {
            mDayOfMonthFormatter = formatter;
        }
    }

    private void prepareDayOfMonth(WatchFace watchFace) {
        final Calendar calendar = watchFace.getCalendar();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        if (mIsTestMode) {
            // Shifts the day by the current second and wraps into 1..31. For example, day 30 at
            // second 5 gives (30 + 5 - 1) % 31 + 1 = 4.
            dayOfMonth = (dayOfMonth + calendar.get(Calendar.SECOND) - 1) % 31 + 1;
        }

        // The formatter runs only when the day value changes, not on every frame.
        if (dayOfMonth != mLastDayOfMonth) {
            mDayOfMonthString = mDayOfMonthFormatter.formatDayOfMonth(dayOfMonth);
            mLastDayOfMonth = dayOfMonth;
        }
    }

}
