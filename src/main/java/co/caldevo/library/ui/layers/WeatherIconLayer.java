/*
 * Turns a weather icon code into a scaled, optionally tinted drawable for the active and dimmed
 * states. Setters only record the new code, scale, color mask or lookup map and raise a refresh
 * flag. The next preDraw builds both drawables through the watch face's ScaledDrawable, hands them
 * to the DrawableLayer base, then clears the flag, so resources are loaded once per change rather
 * than every frame. The two states can use different code-to-resource maps.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import co.caldevo.library.R;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import java.util.HashMap;

/**
 * This layer contains the weather icon.
 */
public class WeatherIconLayer extends DrawableLayer
{
    /**
     * Shared default lookup from icon code to drawable resource; several day and night codes share
     * one resource.
     */
    private static final HashMap<String, Integer> DEFAULT_ICON_NAME_TO_RES = new HashMap<>();

    static
    {
        DEFAULT_ICON_NAME_TO_RES.put("01d", R.drawable.ic_weather_clear_sky_day);
        DEFAULT_ICON_NAME_TO_RES.put("01n", R.drawable.ic_weather_clear_sky_night);
        DEFAULT_ICON_NAME_TO_RES.put("02d", R.drawable.ic_weather_few_clouds_day);
        DEFAULT_ICON_NAME_TO_RES.put("02n", R.drawable.ic_weather_few_clouds_night);
        DEFAULT_ICON_NAME_TO_RES.put("03d", R.drawable.ic_weather_scattered_clouds);
        DEFAULT_ICON_NAME_TO_RES.put("03n", R.drawable.ic_weather_scattered_clouds);
        DEFAULT_ICON_NAME_TO_RES.put("04d", R.drawable.ic_weather_broken_clouds);
        DEFAULT_ICON_NAME_TO_RES.put("04n", R.drawable.ic_weather_broken_clouds);
        DEFAULT_ICON_NAME_TO_RES.put("09d", R.drawable.ic_weather_shower_rain);
        DEFAULT_ICON_NAME_TO_RES.put("09n", R.drawable.ic_weather_shower_rain);
        DEFAULT_ICON_NAME_TO_RES.put("10d", R.drawable.ic_weather_rain_day);
        DEFAULT_ICON_NAME_TO_RES.put("10n", R.drawable.ic_weather_rain_night);
        DEFAULT_ICON_NAME_TO_RES.put("11d", R.drawable.ic_weather_thunderstorm);
        DEFAULT_ICON_NAME_TO_RES.put("11n", R.drawable.ic_weather_thunderstorm);
        DEFAULT_ICON_NAME_TO_RES.put("13d", R.drawable.ic_weather_snow);
        DEFAULT_ICON_NAME_TO_RES.put("13n", R.drawable.ic_weather_snow);
        DEFAULT_ICON_NAME_TO_RES.put("50d", R.drawable.ic_weather_mist);
        DEFAULT_ICON_NAME_TO_RES.put("50n", R.drawable.ic_weather_mist);
    }

    /**
     * Both maps start as the shared default and then hold whatever map was passed in by reference,
     * so later changes to a caller's map are picked up only at the next refresh.
     */
    private HashMap<String, Integer> mIconNameToResActive = DEFAULT_ICON_NAME_TO_RES;
    private HashMap<String, Integer> mIconNameToResDimmed = DEFAULT_ICON_NAME_TO_RES;

    private String mIconName = null;
    private boolean mNeedsRefresh = false;
    private Integer mColorMask = null;
    /**
     * Passed unchanged to ScaledDrawable on each refresh; it holds the float default of zero until
     * setScale is called.
     */
    public float mScale;

    public void setScale(float scale)
    {
        this.mScale = scale;
        mNeedsRefresh = true;
    }

    public void setIcon(String iconName)
    {
        mIconName = iconName;
        mNeedsRefresh = true;
    }

    public void setColorMask(Integer color)
    {
        mColorMask = color;
        mNeedsRefresh = true;
    }

    /**
     * This method allows the user to specify whether they want to use custom icons or not.
     */
    public void setIconNameToDrawableResourceMapActive(final HashMap<String, Integer> iconNameToRes)
    {
        // A null map falls back to the default rather than being stored, so getIcon can look up a
        // code without a null check.
        mIconNameToResActive = (iconNameToRes == null)
                ? DEFAULT_ICON_NAME_TO_RES
                : iconNameToRes;

        mNeedsRefresh = true;
    }

    public void setIconNameToDrawableResourceMapDimmed(final HashMap<String, Integer> iconNameToRes)
    {
        mIconNameToResDimmed = (iconNameToRes == null)
                ? DEFAULT_ICON_NAME_TO_RES
                : iconNameToRes;

        mNeedsRefresh = true;
    }

    public void setIconNameToDrawableResourceMap(final HashMap<String, Integer> iconNameToRes)
    {
        setIconNameToDrawableResourceMapActive(iconNameToRes);
        setIconNameToDrawableResourceMapDimmed(iconNameToRes);
    }

    private static Drawable getIcon(ScaledDrawable scaledDrawable, String iconName, Integer colorMask, HashMap<String, Integer> map, float scale)
    {
        BitmapDrawable iconDrawable = null;
        // A null code, or one missing from the map, yields null, which is then passed on as that
        // state's drawable.
        if (iconName != null)
        {
            Integer iconRes = map.get(iconName);
            if (iconRes != null)
            {
                // Without a color mask the resource is only scaled; with one it is also tinted
                // with that color.
                iconDrawable = colorMask == null
                        ? scaledDrawable.getScaledDrawable(iconRes, scale)
                        : scaledDrawable.getScaledDrawableWithColor(iconRes, colorMask, scale);
            }
        }
        return iconDrawable;
    }
    
    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas)
    {
        super.preDraw(watchFace, canvas);

        // Both states are rebuilt together even if only one map changed, because the flag does not
        // record which setting changed.
        if (mNeedsRefresh)
        {
            setActiveDrawable(getIcon(watchFace.getScaledDrawable(), mIconName, mColorMask, mIconNameToResActive, mScale));
            setDimmedDrawable(getIcon(watchFace.getScaledDrawable(), mIconName, mColorMask, mIconNameToResDimmed, mScale));
            mNeedsRefresh = false;
        }
    }
}
