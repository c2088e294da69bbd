/*
 * Shows a date dial: a background, a grey day-of-week ring, a white segment and a colored
 * indicator segment over it, and the day of month in the centre. Both segments are
 * RoundProgressLayers of the same fixed angular width. Before each draw, onDraw turns them to the
 * current weekday read from the watch face calendar. updateGraphics reloads the drawables when the
 * color or ambient setting changes, using either single drawables or active/dimmed pairs.
 */
package pl.tellezo.commons.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.layers.DayOfMonthLayer;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.RoundProgressLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import java.util.Calendar;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.Fonts;
import pl.tellezo.commons.R;

public class DateChronoLayer extends ChronoLayer {

    private static final float PROGRESS_MARGIN = 16f;
    /**
     * The segment width in degrees. Half of it is subtracted in onDraw to centre the segment.
     */
    private static final float PROGRESS_ANGLE = 49.142857f;
    private final ScaledDrawable mScaledDrawable;
    private final float mScale;

    /**
     * Pads days below 10 with a leading zero: 7 becomes "07", while 23 stays "23".
     */
    private static final DayOfMonthLayer.DayOfMonthFormatter DAY_OF_MONTH_FORMATTER = new DayOfMonthLayer.DayOfMonthFormatter() {
        @Override
        public String formatDayOfMonth(int dayOfMonth) {
            return dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
        }
    };

    private CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private DrawableLayer mDateBgLayer;
    private DrawableLayer mDayOfWeekGray;
    private RoundProgressLayer mDayOfWeekLayer;
    private RoundProgressLayer mProgressLayer;

    private boolean mDisableAmbientMode = false;
    private int mThemeColor = Color.WHITE;


    /**
     * The context is used only to load the day-of-month typeface.
     */
    public DateChronoLayer(Context context, ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        // date bg layer
        mDateBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mDateBgLayer);

        // day of week layer
        mDayOfWeekGray = new DrawableLayer();
        // This relies on mScaledDrawable and mScale being assigned above. Moving the call before
        // those assignments would scale with an unset source and a zero factor.
        mDayOfWeekGray.setDrawable(getScaledDrawable(R.drawable.date_text_grey));
        mCompoundLayer.addLayer(mDayOfWeekGray);

        mDayOfWeekLayer = new RoundProgressLayer();
        // Both segments get the same width and reversed direction. onDraw also gives them the same
        // start angle, so the white day name and the indicator cover the same arc.
        mDayOfWeekLayer.setProgressAngle(PROGRESS_ANGLE);
        mDayOfWeekLayer.setReversedDirection(true);
        mCompoundLayer.addLayer(mDayOfWeekLayer);

        // date progress
        mProgressLayer = new RoundProgressLayer();
        mProgressLayer.setProgressAngle(PROGRESS_ANGLE);
        mProgressLayer.setReversedDirection(true);
        mCompoundLayer.addLayer(mProgressLayer);

        // day of month
        float fontSize = 28f;
        DayOfMonthLayer dayOfMonthLayer = new DayOfMonthLayer();
        // The base size 28 is multiplied by mScale, so the text scales together with the
        // drawables.
        dayOfMonthLayer.setTextSize(fontSize * mScale);
        dayOfMonthLayer.setTypeface(TypefaceFactory.get(context, Fonts.NEO_SANS_MEDIUM));
        dayOfMonthLayer.setPositionX(0.4984375f);
        dayOfMonthLayer.setPositionY(0.4953125f);
        dayOfMonthLayer.setDayOfMonthFormatter(DAY_OF_MONTH_FORMATTER);
        mCompoundLayer.addLayer(dayOfMonthLayer);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        setWrappedLayer(watchFace, mCompoundLayer);
        updateGraphics();
    }

    public void setStyleColor(int color) {
        mThemeColor = color;
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbientMode) {
        mDisableAmbientMode = disableAmbientMode;
        updateGraphics();
    }

    /**
     * Maps each Calendar day constant to the centre angle of its segment in degrees. Any other
     * value returns 0. Going from Thursday (8.5) to Wednesday (317), the angles only increase.
     */
    private static float getDayAngle(int calendarDay) {
        float angleOffset;
        switch (calendarDay) {
            case Calendar.SUNDAY:
                angleOffset = 155f;
                break;
            case Calendar.MONDAY:
                angleOffset = 211f;
                break;
            case Calendar.TUESDAY:
                angleOffset = 266f;
                break;
            case Calendar.WEDNESDAY:
                angleOffset = 317f;
                break;
            case Calendar.THURSDAY:
                angleOffset = 8.5f;
                break;
            case Calendar.FRIDAY:
                angleOffset = 55f;
                break;
            case Calendar.SATURDAY:
                angleOffset = 103f;
                break;
            default:
                angleOffset = 0f;
                break;
        }
        return angleOffset;
    }

    private void updateGraphics() {
        if (mDisableAmbientMode) {
            mDateBgLayer.setDrawable(getScaledDrawable(R.drawable.date_bg));
            // The grey ring stays visible in the dimmed state only when ambient handling is
            // disabled.
            mDayOfWeekGray.setVisibleWhenDimmed(true);
            mProgressLayer.setProgressDrawable(getScaledDrawableWithColor(R.drawable.date_indicator_red, mThemeColor));
            mDayOfWeekLayer.setProgressDrawable(getScaledDrawable(R.drawable.date_text_white));
        } else {
            mDateBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.date_bg));
            mDateBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.date_bg_ambient));
            mDayOfWeekGray.setVisibleWhenDimmed(false);
            mProgressLayer.setActiveProgressDrawable(getScaledDrawableWithColor(R.drawable.date_indicator_red, mThemeColor));
            // The indicator gets no dimmed drawable, while the day name switches to its ambient
            // variant.
            mProgressLayer.setDimmedProgressDrawable(null);
            mDayOfWeekLayer.setActiveProgressDrawable(getScaledDrawable(R.drawable.date_text_white));
            mDayOfWeekLayer.setDimmedProgressDrawable(getScaledDrawable(R.drawable.date_text_ambient));
        }
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        int dayOfWeek = watchFace.getCalendar().get(Calendar.DAY_OF_WEEK);
        // center the progress segment on the day's angle
        float startAngle = getDayAngle(dayOfWeek) - PROGRESS_ANGLE / 2;
        // Monday gives 211 - 24.571 = 186.43, so the segment spans from 186.43 to 235.57 degrees.
        // Thursday gives a negative start angle of -16.07.
        mDayOfWeekLayer.setStartAngle(startAngle);
        mProgressLayer.setStartAngle(startAngle);
        // The start angles are set before super.onDraw because that call draws the wrapped
        // compound layer at every position.
        super.onDraw(watchFace, canvas);
    }

    protected Drawable getScaledDrawableWithColor(int drawableRes, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(drawableRes, mScale), color);
    }

    protected Drawable getScaledDrawable(int drawableRes) {
        return mScaledDrawable.getScaledDrawable(drawableRes, mScale);
    }
}
