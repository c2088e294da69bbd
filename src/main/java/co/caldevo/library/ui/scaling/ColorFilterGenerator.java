/*
 * Builds a ColorMatrixColorFilter that turns hues while keeping brightness.
 */
package co.caldevo.library.ui.scaling;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * Makes colour filters that change an image's colours.
 */
final class ColorFilterGenerator {

    /**
     * Luminance weights of red, green and blue, which a hue turn keeps.
     */
    private static final float LUM_R = 0.213f;
    /**
     * The three weights add up to 1, which makes each row of the matrix sum to 1, so grey and
     * white pixels keep their colour at any angle.
     */
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    private ColorFilterGenerator() {
    }

    /**
     * Returns the filter that turns every hue by the angle (the SVG hueRotate matrix): 120 turns
     * red into green, and 0 or 360 changes nothing.
     *
     * @param degrees angle to turn the hue by
     */
    static ColorFilter adjustHue(float degrees) {
        // cos and sin are worked out once and used by all nine colour entries.
        final double radians = Math.toRadians(degrees);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);
        // A 4x5 matrix, one row for each of red, green, blue and alpha, with a zero offset column.
        // At 0 degrees cos is 1 and sin is 0, so the first row is (1, 0, 0, 0, 0) and the matrix
        // is the identity. The last row copies alpha unchanged.
        final float[] matrix = {
                LUM_R + cos * (1 - LUM_R) - sin * LUM_R,
                LUM_G - cos * LUM_G - sin * LUM_G,
                LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,

                LUM_R - cos * LUM_R + sin * 0.143f,
                LUM_G + cos * (1 - LUM_G) + sin * 0.140f,
                LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,

                LUM_R - cos * LUM_R - sin * (1 - LUM_R),
                LUM_G - cos * LUM_G + sin * LUM_G,
                LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,

                0, 0, 0, 1, 0};
        return new ColorMatrixColorFilter(matrix);
    }
}
