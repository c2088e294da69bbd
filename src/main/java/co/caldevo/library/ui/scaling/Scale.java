/*
 * Scales bitmaps from a resource, a file or memory by one factor of their pixel size, and can cut
 * the result to a circle. All three entry points pass through scale(), which passes a null bitmap
 * on as null, keeps both sides at least one pixel and applies the circle mask last.
 */
package co.caldevo.library.ui.scaling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales bitmaps by a factor of their own pixel size: 1 keeps the size, 1.5 turns a 100x100
 * image into 150x150. The art is drawn for a 320 px face, so callers pass face size / 320.
 */
final class Scale {

    private Scale() {
    }

    /**
     * Decodes a drawable resource at its own pixel size and scales it.
     *
     * @param filter whether to filter the pixels while scaling
     * @return the scaled bitmap, or null if the resource cannot be decoded
     */
    static Bitmap scaleBitmap(int drawableRes, Context context, float scale, boolean filter, boolean isCircle) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling, so the factor applies to the resource's own pixels on every
        // screen density.
        options.inScaled = false;
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        return scale(bitmap, scale, filter, isCircle);
    }

    /**
     * @return the scaled bitmap, or null if bitmap is null
     */
    static Bitmap scaleBitmap(Bitmap bitmap, Context context, float scale, boolean isCircle) {
        // Always filters.
        return scale(bitmap, scale, true, isCircle);
    }

    /**
     * Decodes the image file at the path and scales it.
     *
     * @return the scaled bitmap, or null if the file cannot be decoded
     */
    static Bitmap getBitmap(String path, Context context, float scale) {
        // The stream is closed whether decoding succeeds or not; a missing or unreadable file ends
        // in the catch and gives null.
        try (InputStream in = new FileInputStream(path)) {
            // An undecodable file gives a null bitmap, which scale() passes on as null.
            return scale(BitmapFactory.decodeStream(in), scale, true, false);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap scale(Bitmap bitmap, float scale, boolean filter, boolean isCircle) {
        if (bitmap == null) {
            return null;
        }
        // Sizes are rounded and kept at least 1: a 1x1 image at 0.4 rounds to 0 and is kept at 1.
        final int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        final int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // Returns the same bitmap when the size is unchanged.
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        // Cutting always makes a new bitmap, even when the size is unchanged.
        return isCircle ? cutCircle(scaled) : scaled;
    }

    /**
     * Keeps only the pixels inside the circle inscribed in the bitmap; the rest become transparent.
     */
    private static Bitmap cutCircle(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint's default opaque colour draws the mask; for a 100x80 bitmap the circle has
        // radius 40, centred at (50, 40).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        // SRC_IN keeps bitmap pixels only where the mask is opaque and leaves the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
