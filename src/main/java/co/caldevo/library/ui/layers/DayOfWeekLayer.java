package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Day Of Week layer
 */
public class DayOfWeekLayer extends TextLayer {

    /**
     * Formatter interface for formatting day of week strings
     */
    public interface Formatter {

        /**
         * Formats the provided day of week integer value into a string
         * @param dayOfWeek Day of week value
         * @return Formatted day of week string
         */
        String formatDayOfWeek(int dayOfWeek);

    }

    /**
     * -1 matches no DAY_OF_WEEK value, which forces the text to be set on the first draw.
     */
    protected int mLastDayOfWeek = -1;
    protected Formatter mDayOfWeekFormatter = new Formatter() {
        @Override
        public String formatDayOfWeek(int dayOfWeek) {
            // Any value other than the seven Calendar constants yields an empty string.
            String dayName = "";
            switch (dayOfWeek) {
                case Calendar.MONDAY: {
                    dayName = "MON";
                    break;
                }
                case Calendar.TUESDAY: {
                    dayName = "TUE";
                    break;
                }
                case Calendar.WEDNESDAY: {
                    dayName = "WED";
                    break;
                }
                case Calendar.THURSDAY: {
                    dayName = "THU";
                    break;
                }
                case Calendar.FRIDAY: {
                    dayName = "FRI";
                    break;
                }
                case Calendar.SATURDAY: {
                    dayName = "SAT";
                    break;
                }
                case Calendar.SUNDAY: {
                    dayName = "SUN";
                    break;
                }
            }
            return dayName;
        }
    };

    /**
     * Sets the day of week formatter
     * @param formatter Day of week formatter
     */
    public void setDayOfWeekFormatter(Formatter formatter) {
        // The last day shown is not reset here, so a new formatter shows its text only when the
        // day next changes.
        mDayOfWeekFormatter = formatter;
    }

    protected String getDayOfWeekText(Calendar calendar) {
        return mDayOfWeekFormatter.formatDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);

        final int dayOfWeek = watchFace.getCalendar().get(Calendar.DAY_OF_WEEK);

        // Text is only rebuilt when the day of week differs from the one last shown.
        if (mLastDayOfWeek != dayOfWeek) {
            setText(getDayOfWeekText(watchFace.getCalendar()));
            mLastDayOfWeek = dayOfWeek;
        }
    }

}
