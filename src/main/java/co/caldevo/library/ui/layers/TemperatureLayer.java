/*
 * Shows a temperature held in kelvin as whole degrees in the chosen format, and resets the text
 * whenever the reading or the format changes.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Rect;

import co.caldevo.library.model.TemperatureFormat;

public class TemperatureLayer extends TextLayer
{
    private static final String TEMPERATURE_SUFFIX = "°";

    /**
     * A negative value means no reading, which clears the text; the layer starts that way.
     */
    private double mKelvin = -1;
    private TemperatureFormat mTemperatureFormat = TemperatureFormat.FAHRENHEIT;

    public void setTemperature(double kelvin)
    {
        mKelvin = kelvin;
        updateTemperature();
    }

    public void setTemperatureFormat(TemperatureFormat temperatureFormat)
    {
        mTemperatureFormat = temperatureFormat == null
                ? TemperatureFormat.FAHRENHEIT
                : temperatureFormat;

        updateTemperature();
    }

    private void updateTemperature()
    {
        if (mKelvin < 0)
        {
            setText(null);
        }
        else
        {
            double value = mTemperatureFormat.convertFromKelvin(mKelvin);

            // The int cast truncates toward zero, so 71.9 becomes "71°" and -3.7 becomes "-3°".
            setText(((int) value) + TEMPERATURE_SUFFIX);
        }
    }

    @Override
    protected void onMeasureText(String text, Rect outBoundsRect)
    {
        // Measure without the trailing suffix character
        if (text != null && text.length() > 1)
        {
            // Drops the last character, the degree suffix added in updateTemperature, so it does
            // not affect the measured bounds.
            super.onMeasureText(text.substring(0, text.length() - 1), outBoundsRect);
        }
        else
        {
            super.onMeasureText(text, outBoundsRect);
        }
    }
}
