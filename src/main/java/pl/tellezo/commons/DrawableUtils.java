package pl.tellezo.commons;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Utility methods related to Android Drawable.
 *
 * */
public final class DrawableUtils {

    /**
     * Applies the color to the given drawable.
     *
     * @param drawable
     *            The drawable to apply green, red, blue.
     * @param color
     *            The color code to apply.
     * @return The drawable applied with ColorFilter.
     */
    public static Drawable applyColor(Drawable drawable, int color) {

        int red = (color & 0xff0000) / 0xffff;
        int green = (color & 0x00ff00) / 0x00ff;
        // For 0x123456, blue is 0x56, which is 86.
        int blue = color & 0x0000ff;

        // Colour rows take nothing from the source and add a constant, so every pixel gets this
        // colour. The alpha row keeps source alpha.
        float[] matrix = { 0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0 };
        // Sets the filter on the passed drawable itself. A null drawable throws.
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));

        return drawable;

    }

    private DrawableUtils() {
    }
}
