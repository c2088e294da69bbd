/*
 * Builds a weather dial with a grey row of condition labels, a white copy of them revealed over an
 * arc, an arrow, a centre piece and the temperature text, all held in one compound layer that init
 * wraps. setTemperature maps the weather icon to a HighlightPosition, which sets both the arrow
 * rotation and the arc. It then stores the temperature for display and reloads the drawables.
 * setTemperatureFormat only redoes the text and the arc. updateGraphics picks snow or rain label
 * art, and either single drawables or active/dimmed pairs, tinting the arrow with the style color.
 */
package pl.tellezo.commons.layers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.RoundProgressLayer;
import co.caldevo.library.ui.layers.TextLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import java.util.HashMap;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.Fonts;
import pl.tellezo.commons.R;

public class WeatherChronoLayer extends ChronoLayer {
    /**
     * The angle feeds both the arrow rotation and the arc centre; the range is the arc's sweep,
     * split evenly on each side of the angle.
     */
    private static final HighlightPosition STORM_POSITION = new HighlightPosition(-140, 80);
    private static final HighlightPosition RAIN_POSITION = new HighlightPosition(-70, 60);
    private static final HighlightPosition CLOUDS_POSITION = new HighlightPosition(5, 90);
    private static final HighlightPosition MIST_POSITION = new HighlightPosition(75, 50);
    private static final HighlightPosition CLEAR_POSITION = new HighlightPosition(140, 80);
    /**
     * Several icons share a position: the three cloud icons map to CLOUDS, and SHOWER_RAIN and
     * SNOW map to RAIN. An icon with no entry, or null, gets null from get, which
     * setHighlightPosition treats as no highlight.
     */
    private static final HashMap<WeatherIcon, HighlightPosition> ICON_TO_POSITION = new HashMap<>();

    static {
        ICON_TO_POSITION.put(WeatherIcon.CLEAR_SKY, CLEAR_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.FEW_CLOUDS, CLOUDS_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.BROKEN_CLOUDS, CLOUDS_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.MIST, MIST_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.RAIN, RAIN_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.SCATTERED_CLOUDS, CLOUDS_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.SHOWER_RAIN, RAIN_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.SNOW, RAIN_POSITION);
        ICON_TO_POSITION.put(WeatherIcon.THUNDERSTORM, STORM_POSITION);
    }

    private CompoundBasicLayer mCompoundLayer = new CompoundBasicLayer();
    private TemperatureFormat mTemperatureFormat = TemperatureFormat.FAHRENHEIT;
    private HighlightPosition mWeatherHighlightPosition = null;
    /**
     * A negative value means no reading: updateTemperature then shows empty text, so the default
     * -1 leaves the label blank until setTemperature is called.
     */
    private double mTemperature = -1;
    private WeatherIcon mWeatherIcon = null;
    private int mThemeColor = Color.WHITE;
    private boolean mDisableAmbientMode = false;
    private final ScaledDrawable mScaledDrawable;
    private final float mScale;

    private DrawableLayer mBgLayer;
    private DrawableLayer mWeatherGrayLayer;
    private RoundProgressLayer mWeatherHighlight;
    private DrawableLayer mArrowLayer;
    private DrawableLayer mMiddleLayer;
    private TextLayer mTemperatureLayer;



    /**
     * The rain label art is loaded here, before any update. Rotating the arrow to 180 matches the
     * state setHighlightPosition uses for a null position.
     */
    public WeatherChronoLayer(Context context, ScaledDrawable scaledDrawable, float scale) {
        mScaledDrawable = scaledDrawable;
        mScale = scale;

        mBgLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mBgLayer);

        mWeatherGrayLayer = new DrawableLayer();
        mWeatherGrayLayer.setDrawable(getScaledDrawable(R.drawable.weather_text_rain_grey));
        mCompoundLayer.addLayer(mWeatherGrayLayer);

        mWeatherHighlight = new RoundProgressLayer();
        mWeatherHighlight.setProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
        mWeatherHighlight.setProgress(0);
        mWeatherHighlight.setReversedDirection(true);
        mCompoundLayer.addLayer(mWeatherHighlight);

        mArrowLayer = new DrawableLayer();
        mArrowLayer.setRotation(180);
        mCompoundLayer.addLayer(mArrowLayer);

        mMiddleLayer = new DrawableLayer();
        mCompoundLayer.addLayer(mMiddleLayer);

        // The text size and position are set once here; TemperatureLayer draws its degree sign
        // after the text at the same scale.
        mTemperatureLayer = new TemperatureLayer(mScale);
        mTemperatureLayer.setTypeface(TypefaceFactory.get(context, Fonts.NEO_SANS_MEDIUM));
        mTemperatureLayer.setTextSize(28 * mScale);
        mTemperatureLayer.setPositionX(0.4984375f);
        mTemperatureLayer.setPositionY(0.4953125f);
        mCompoundLayer.addLayer(mTemperatureLayer);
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

    /**
     * The arc is centred on the arrow. For CLOUDS (5, 90) the arrow turns to 5 and the arc starts
     * at 5 - 45 = -40, sweeping 90 to end at 50. A null position resets the arrow to 180 with zero
     * start and sweep.
     */
    private void setHighlightPosition(HighlightPosition position) {
        if (position == null) {
            mArrowLayer.setRotation(180);
            mWeatherHighlight.setStartAngle(0);
            mWeatherHighlight.setProgressAngle(0);
        } else {
            mArrowLayer.setRotation(position.angle);
            mWeatherHighlight.setStartAngle(position.angle - (position.range / 2));
            mWeatherHighlight.setProgressAngle(position.range);
        }
    }

    public void setTemperatureFormat(TemperatureFormat format) {
        // A null format falls back to Fahrenheit, the same default as the field, so
        // updateTemperature always has a format to convert with.
        mTemperatureFormat = format != null ? format : TemperatureFormat.FAHRENHEIT;
        updateTemperature();
    }


    public void setTemperature(double temperature, WeatherIcon icon) {
        mWeatherIcon = icon;
        mTemperature = temperature;

        // The position must be stored before updateTemperature, because that call is what applies
        // it to the arrow and the arc.
        mWeatherHighlightPosition = ICON_TO_POSITION.get(icon);

        updateTemperature();
        updateGraphics();
    }

    public void setDisableAmbientMode(boolean disableAmbient) {
        mDisableAmbientMode = disableAmbient;
        updateGraphics();
    }

    private void updateTemperature() {
        setHighlightPosition(mWeatherHighlightPosition);
        // The temperature is held in Kelvin and converted to the chosen format, and the int cast
        // then drops the fraction toward zero. Any negative stored value shows an empty string
        // instead.
        mTemperatureLayer.setText(mTemperature < 0 ? "" : "" + (int)mTemperatureFormat.convertFromKelvin(mTemperature));
    }

    private void updateGraphics() {
        // With ambient mode disabled, each layer gets one drawable and the grey labels stay
        // visible when dimmed. Otherwise the grey labels are hidden when dimmed, the background
        // and centre get ambient variants, and the dimmed arrow is tinted white instead of the
        // theme color.
        if (mDisableAmbientMode) {
            mBgLayer.setDrawable(getScaledDrawable(R.drawable.weather_bg));
            mWeatherGrayLayer.setVisibleWhenDimmed(true);
            mMiddleLayer.setDrawable(getScaledDrawable(R.drawable.weather_middle));
            mArrowLayer.setDrawable(getScaledDrawableWithColor(R.drawable.weather_indicator, mThemeColor));
            // Only SNOW uses the snow label art; every other icon, including null, gets the rain
            // art.
            if (mWeatherIcon == WeatherIcon.SNOW) {
                mWeatherGrayLayer.setDrawable(getScaledDrawable(R.drawable.weather_text_snow_grey));
                mWeatherHighlight.setProgressDrawable(getScaledDrawable(R.drawable.weather_text_snow_white));
            } else {
                mWeatherGrayLayer.setDrawable(getScaledDrawable(R.drawable.weather_text_rain_grey));
                mWeatherHighlight.setProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
            }
        } else {
            mBgLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_bg));
            mBgLayer.setDimmedDrawable(getScaledDrawable(R.drawable.weather_bg_ambient));
            mWeatherGrayLayer.setVisibleWhenDimmed(false);
            mMiddleLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_middle));
            mMiddleLayer.setDimmedDrawable(getScaledDrawable(R.drawable.weather_middle_ambient));
            mArrowLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.weather_indicator, mThemeColor));
            mArrowLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.weather_indicator, Color.WHITE));
            if (mWeatherIcon == WeatherIcon.SNOW) {
                mWeatherGrayLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_text_snow_grey));
                mWeatherHighlight.setActiveProgressDrawable(getScaledDrawable(R.drawable.weather_text_snow_white));
                mWeatherHighlight.setDimmedProgressDrawable(getScaledDrawable(R.drawable.weather_text_snow_white));
            } else {
                mWeatherGrayLayer.setActiveDrawable(getScaledDrawable(R.drawable.weather_text_rain_grey));
                mWeatherHighlight.setActiveProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
                mWeatherHighlight.setDimmedProgressDrawable(getScaledDrawable(R.drawable.weather_text_rain_white));
            }
        }
    }

    /**
     * Scales the drawable and then tints it through DrawableUtils.applyColor; the arrow uses this
     * to follow mThemeColor.
     */
    protected Drawable getScaledDrawableWithColor(int drawableRes, int color) {
        return DrawableUtils.applyColor(mScaledDrawable.getScaledDrawable(drawableRes, mScale), color);
    }

    protected Drawable getScaledDrawable(int drawableRes) {
        return mScaledDrawable.getScaledDrawable(drawableRes, mScale);
    }

    /**
     * Pairs an arrow angle with an arc sweep; the static positions above are shared by every
     * instance of the layer.
     */
    private static class HighlightPosition {
        float angle;
        float range;

        public HighlightPosition(float angle, float range) {
            this.angle = angle;
            this.range = range;
        }
    }
}
