package co.caldevo.library.ui.scaling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import co.caldevo.library.ui.drawables.WatchfaceDrawable;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * This is the process-wide entry point for scaling images to the screen. Bitmaps scaled from
 * resource ids are kept in a memory LRU cache. Bitmaps passed in or decoded from files are scaled
 * on every call, and color or hue filters are applied per call on a new drawable.
 */
public class ScaledDrawable {

    /**
     * 70MB memory cache for scaled bitmaps
     */
    private static final int CACHE_SIZE = 70 * 1024 * 1024;

    private static volatile ScaledDrawable instance;
    /**
     * Cached values are shared. Every drawable returned for the same key wraps the same Bitmap
     * instance, so recycling or drawing into it affects all of them.
     */
    private final LruCache<DrawableInfo, Bitmap> mScaledBitmapCache;
    private Context mContext;
    private Resources mRes;

    /**
     * @param context the current application context
     *
     * @return ScaledDrawable singleton
     */
    public static ScaledDrawable getInstance(Context context) {
        // The check is repeated under the lock so that two threads racing on the first call do not
        // both construct the cache.
        if (instance == null) {
            synchronized (ScaledDrawable.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton holds no Activity.
                    // The first call fixes the context and cache size, and contexts passed later
                    // are ignored.
                    instance = new ScaledDrawable(context.getApplicationContext(), CACHE_SIZE);
                }
            }
        }
        return instance;
    }

    private ScaledDrawable(Context context, int cacheSize) {
        mContext = context;
        mRes = mContext.getResources();
        mScaledBitmapCache = new LruCache<DrawableInfo, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(DrawableInfo key, Bitmap value) {
                // Entries are weighed in bytes, so the 70 MB limit bounds pixel memory rather than
                // entry count. For example, a 400x400 ARGB_8888 bitmap weighs 640,000 bytes.
                return value == null ? 0 : value.getByteCount();
            }
        };
    }

    /**
     * @param bitmap   to be provided
     * @param isCircle Whether to scale the bitmap as a circle
     * @param scale    scale of the source bitmap. 1.0f for no scaling
     *                 E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return Scaled bitmap or null if failed to scale bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, boolean isCircle, float scale) {
        return Scale.scaleBitmap(bitmap, mContext, scale, isCircle);
    }

    /**
     * @param bitmap to be provided
     * @param scale  scale of the source bitmap. 1.0f for no scaling.
     *               E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return Scaled bitmap or null if failed to scale bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return Scale.scaleBitmap(bitmap, mContext, scale, false);
    }

    /**
     * @param drawable
     * @param isCircle Whether to scale the resource as a circle
     * @param scale    Scale value of the provided resource. 1.0f for no scaling
     *                 E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return true if the scaled bitmap is cached
     */
    public boolean containsDrawable(int drawable, boolean isCircle, float scale) {
        // This builds the same key as getScaledBitmap, so the scale is compared after truncation
        // to 5 significant digits.
        DrawableInfo drawableInfo = new DrawableInfo(drawable, isCircle, scale);
        // The lookup also marks the entry as recently used. A true result can turn false before
        // the next call if later puts evict the entry.
        return mScaledBitmapCache.get(drawableInfo) != null;
    }

    /**
     * @param drawable
     * @param scale    Scale value of the provided resource. 1.0f for no scaling
     *                 E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return true if the scaled bitmap is cached
     */
    public boolean containsDrawable(int drawable, float scale) {
        return containsDrawable(drawable, false, scale);
    }

    /**
     * Decodes the bitmap stored in the provided file at the given scale.
     * The decoded bitmap is not cached.
     *
     * @param file        File of the bitmap
     * @param targetScale Scale of the source. 1.0f for no scaling
     *                    E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return the decoded scaled bitmap
     */
    public Bitmap decodeScaledBitmap(File file, float targetScale) {

        // The result is not cached, so every call decodes the file again.
        return Scale.getBitmap(file.getAbsolutePath(), mContext, targetScale);
    }

    /**
     * @param file        File of the bitmap
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *                    E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return BitmapDrawable created from the decoded scaled bitmap
     * @see #getScaledDrawable for more information
     */

    public BitmapDrawable decodeScaledDrawable(File file, float targetScale) {
        return new BitmapDrawable(mRes, decodeScaledBitmap(file, targetScale));
    }

    /**
     * @param file        File of the bitmap
     * @param targetScale Scale of the source. 1.0f for no scaling
     *                    E.g: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return WatchfaceDrawable created from the decoded scaled bitmap
     * @see #getScaledDrawable for more information
     */
    public BitmapDrawable decodeScaledDrawable(File file, float targetScale, PointF anchorPoint) {
        return new WatchfaceDrawable(mRes, decodeScaledBitmap(file, targetScale), anchorPoint);
    }

    /**
     * @param file        File of the bitmap
     * @param color       to be set
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return BitmapDrawable created from the decoded scaled bitmap with color applied onto it
     * @see #getScaledDrawableWithColor for more information
     */

    public BitmapDrawable decodeScaledDrawableWithColor(File file, float targetScale, int color) {
        // The filter is set on the new drawable, so the decoded bitmap's own pixels keep their
        // original colors.
        return applyDrawableColor(decodeScaledDrawable(file, targetScale), color);
    }

    public BitmapDrawable decodeScaledDrawableWithColor(File file, float targetScale, int color, PointF anchorPoint) {
        return applyDrawableColor(decodeScaledDrawable(file, targetScale, anchorPoint), color);
    }

    /**
     * @param drawable
     * @param isCircle    Whether to scale the resource as a circle
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return Scaled bitmap of a resource, taken from the cache or scaled and cached
     */
    public Bitmap getScaledBitmap(
            int drawable, boolean isCircle, float targetScale) {

        // A miss, including an entry evicted to stay under the byte limit, triggers a fresh scale.
        DrawableInfo drawableInfo = new DrawableInfo(drawable, isCircle, targetScale);
        Bitmap bitmap = mScaledBitmapCache.get(drawableInfo);

        if (bitmap == null) {
            bitmap = Scale.scaleBitmap(drawable, mContext, targetScale, true, isCircle);
            // A failed scale is not stored, so the next call tries again while this call returns
            // null.
            if (bitmap != null) mScaledBitmapCache.put(drawableInfo, bitmap);
        }

        return bitmap;
    }

    /**
     * @param drawable    to be provided
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return Scaled bitmap of the provided resource
     * @see #getScaledBitmap for more info
     */
    public Bitmap getScaledBitmap(int drawable, float targetScale) {
        return getScaledBitmap(drawable, false, targetScale);
    }

    /**
     * Scaled bitmap of a provided resource. The scaled bitmap
     * will be cached and returned to you as a BitmapDrawable.
     * <p/>
     * If same drawable and scale is requested,
     * cache will return the bitmap immediately
     * <p/>
     * Caution: Cache is a memory cache only.
     *
     * @param drawable    to be provided
     * @param isCircle    Whether to scale the resource as a circle
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *
     * @return a scaled drawable.
     */
    public BitmapDrawable getScaledDrawable(int drawable, boolean isCircle, float targetScale) {
        // A new drawable is made on each call. Color and hue filters set by the WithColor and
        // WithHue methods therefore stay on that drawable and do not tint other drawables wrapping
        // the same cached bitmap.
        return new BitmapDrawable(mRes, getScaledBitmap(drawable, isCircle, targetScale));
    }

    /**
     * @param drawable
     * @param targetScale Scale of the source. 1.0f for no scaling
     *
     * @return a scaled drawable.
     * @see #getScaledDrawable for more information
     */
    public BitmapDrawable getScaledDrawable(int drawable, float targetScale) {
        return getScaledDrawable(drawable, false, targetScale);
    }

    /**
     * @param drawable
     * @param targetScale
     * @param anchorPoint The anchor point of the WatchfaceDrawable
     *
     * @return WatchfaceDrawable
     * @see #getScaledDrawable for more information
     */

    public WatchfaceDrawable getScaledDrawable(int drawable, boolean isCircle, float targetScale, PointF anchorPoint) {
        return new WatchfaceDrawable(mRes, getScaledBitmap(drawable, isCircle, targetScale), anchorPoint);
    }

    public WatchfaceDrawable getScaledDrawable(int drawable, float targetScale, PointF anchorPoint) {

        return new WatchfaceDrawable(mRes, getScaledBitmap(drawable, false, targetScale), anchorPoint);
    }

    /**
     * Scale the provided resource.
     *
     * @param drawableResName resource name in String
     * @param targetScale     scale of the source bitmap. 1.0f for no scaling.
     *                        Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable from a provided resource
     */

    public WatchfaceDrawable getScaledDrawable(String drawableResName, float targetScale, PointF anchorPoint) {

        // An unknown name yields id 0, which is passed on unchecked.
        int imageResource = getDrawableIdentifier(mContext, drawableResName);
        return getScaledDrawable(imageResource, targetScale, anchorPoint);
    }

    /**
     * Scale the provided resource.
     *
     * @param drawableResName resource name in String
     * @param targetScale     scale of the source bitmap. 1.0f for no scaling.
     *                        Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable from a provided resource
     */

    public BitmapDrawable getScaledDrawable(String drawableResName, float targetScale) {
        int imageResource = getDrawableIdentifier(mContext, drawableResName);
        return getScaledDrawable(imageResource, false, targetScale);
    }

    /**
     * @param drawable    to be provided
     * @param color       to be set
     * @param isCircle    Whether to scale the resource as a circle
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with color applied onto it
     */
    public BitmapDrawable getScaledDrawableWithColor(
            int drawable, int color, boolean isCircle, float targetScale) {
        return applyDrawableColor(getScaledDrawable(drawable, isCircle, targetScale), color);
    }

    public BitmapDrawable getScaledDrawableWithColor(int drawable, int color, boolean isCircle, float targetScale, PointF anchorPoint) {
        return applyDrawableColor(getScaledDrawable(drawable, isCircle, targetScale, anchorPoint), color);
    }

    /**
     * This is a shortcut method to {@link #getScaledDrawableWithColor(int, int, boolean, float)}
     *
     * @param drawable    to be provided
     * @param color       to be set
     * @param targetScale Scale of the source. 1.0f for no scaling.
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with color applied onto it
     */
    public BitmapDrawable getScaledDrawableWithColor(int drawable, int color, float targetScale) {
        return applyDrawableColor(getScaledDrawable(drawable, false, targetScale), color);
    }


    public BitmapDrawable getScaledDrawableWithColor(int drawable, int color, float targetScale, PointF anchorPoint) {
        return applyDrawableColor(getScaledDrawable(drawable, false, targetScale, anchorPoint), color);
    }

    /**
     * @param drawableResName resource name in String format
     * @param color           to be set
     * @param isCircle       Whether to scale the resource as a circle
     * @param targetScale     Scale of the source. 1.0f for no scaling.
     *                        Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with color applied onto it
     */
    public BitmapDrawable getScaledDrawableWithColor(String drawableResName, int color, boolean isCircle, float targetScale) {
        int imageResource = getDrawableIdentifier(mContext, drawableResName);
        return getScaledDrawableWithColor(imageResource, color, isCircle, targetScale);
    }

    public BitmapDrawable getScaledDrawableWithColor(String drawableResName, int color, boolean isCircle, float targetScale, PointF anchorPoint) {
        int imageResource = getDrawableIdentifier(mContext, drawableResName);
        return getScaledDrawableWithColor(imageResource, color, isCircle, targetScale, anchorPoint);
    }

    /**
     * see {@link #getScaledDrawableWithColor(String, int, boolean, float)}
     * This is a shortcut method to {@link #getScaledDrawableWithColor(String, int, boolean, float)}
     *
     * @param drawableResName
     * @param color
     * @param targetScale
     */

    public BitmapDrawable getScaledDrawableWithColor(String drawableResName, int color, float targetScale) {
        return getScaledDrawableWithColor(drawableResName, color, false, targetScale);
    }

    public BitmapDrawable getScaledDrawableWithColor(String drawableResName, int color, float targetScale, PointF anchorPoint) {
        return getScaledDrawableWithColor(drawableResName, color, false, targetScale, anchorPoint);
    }


    /**
     * @param drawable    to be provided
     * @param hue         to be adjusted
     * @param isCircle    Whether to scale the resource as a circle
     * @param targetScale Scale of the source. 1.0f for no scaling
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with hue changes applied onto it
     */
    public BitmapDrawable getScaledDrawableWithHue(int drawable, int hue, boolean isCircle, float targetScale) {
        return applyDrawableHue(getScaledDrawable(drawable, isCircle, targetScale), hue);
    }

    public BitmapDrawable getScaledDrawableWithHue(int drawable, int hue, boolean isCircle, float targetScale, PointF anchorPoint) {
        return applyDrawableHue(getScaledDrawable(drawable, isCircle, targetScale, anchorPoint), hue);
    }

    /**
     * This is a shortcut for {@link #getScaledDrawableWithHue(int, int, boolean, float)}
     *
     * @param drawable    to be provided
     * @param hue         to be adjusted
     * @param targetScale Scale of the source. 1.0f for no scaling
     *                    Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with hue changes applied onto it
     */
    public BitmapDrawable getScaledDrawableWithHue(int drawable, int hue, float targetScale) {
        return applyDrawableHue(getScaledDrawable(drawable, false, targetScale), hue);
    }

    public BitmapDrawable getScaledDrawableWithHue(int drawable, int hue, float targetScale, PointF anchorPoint) {
        return applyDrawableHue(getScaledDrawable(drawable, false, targetScale, anchorPoint), hue);
    }

    /**
     * @param drawableResName
     * @param hue             Value to be modified
     * @param isCircle        Whether to scale the resource as a circle
     * @param targetScale     Scale of the source. 1.0f for no scaling
     *                        Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with hue changes applied onto it
     */
    public BitmapDrawable getScaledDrawableWithHue(
            String drawableResName, int hue, boolean isCircle, float targetScale) {
        int imageResource = getDrawableIdentifier(mContext, drawableResName);
        return getScaledDrawableWithHue(imageResource, hue, isCircle, targetScale);
    }

    public BitmapDrawable getScaledDrawableWithHue(
            String drawableResName, int hue, boolean isCircle, float targetScale, PointF anchorPoint) {
        int imageResource = getDrawableIdentifier(mContext, drawableResName);
        return getScaledDrawableWithHue(imageResource, hue, isCircle, targetScale, anchorPoint);
    }

    /**
     * This is a shortcut for {@link #getScaledDrawableWithHue(String, int, boolean, float)}
     *
     * @param drawableResName
     * @param hue             Value to be modified
     * @param targetScale     Scale of the source. 1.0f for no scaling
     *                        Eg: 1.0f, will scale the bitmap to the phone's screen width and height
     *
     * @return scaled drawable with hue changes applied onto it
     */
    public BitmapDrawable getScaledDrawableWithHue(String drawableResName, int hue, float targetScale) {
        return getScaledDrawableWithHue(drawableResName, hue, false, targetScale);
    }

    public BitmapDrawable getScaledDrawableWithHue(String drawableResName, int hue, float targetScale, PointF anchorPoint) {
        return getScaledDrawableWithHue(drawableResName, hue, false, targetScale, anchorPoint);
    }

    //region Helper Methods
    private static int getDrawableIdentifier(Context context, String drawableResName) {
        // The name is looked up among the drawables of the app's own package, and the result is 0
        // when none matches.
        return context.getResources()
                .getIdentifier(drawableResName, "drawable", context.getPackageName());
    }

    private static <T extends Drawable> T applyDrawableColor(T drawable, int color) {
        int r = (color & 0x00FF0000) / 65535;
        int g = (color & 0x0000FF00) / 255;
        int b = color & 0x000000FF;

        // Zero multipliers on red, green and blue, with the channel values as offsets, replace
        // every pixel's color with the given one. The alpha row copies the source alpha, so the
        // shape keeps its outline and only its color changes. The alpha byte of color is not used.
        float[] matrix = {
                0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0 };

        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return drawable;
    }

    private static <T extends Drawable> T applyDrawableHue(T drawable, int hue) {
        drawable.setColorFilter(ColorFilterGenerator.adjustHue(hue));
        return drawable;
    }
    //endregion

    private static class DrawableInfo {

        /**
         * This is the cache key. Two requests share an entry only when the id, the circle flag and
         * the truncated scale all match.
         */
        int drawableId;
        boolean isCircle;
        BigDecimal scale;

        public DrawableInfo(int drawableId, boolean isCircle, float scale) {
            this.drawableId = drawableId;
            this.isCircle = isCircle;
            // The float is widened to double and cut to 5 significant digits, rounding down.
            // Scales that differ only beyond that point share an entry; for example, 0.333333f and
            // 0.33333f both become 0.33333.
            this.scale = new BigDecimal(scale, new MathContext(5, RoundingMode.FLOOR));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DrawableInfo that = (DrawableInfo) o;

            if (drawableId != that.drawableId) return false;
            if (isCircle != that.isCircle) return false;
            // BigDecimal.equals also compares the decimal scale. So 0.5f, which stays exactly 0.5,
            // and 0.500001f, which is cut to 0.50000, remain separate keys even though their
            // values are equal.
            return scale.equals(that.scale);
        }

        @Override
        public int hashCode() {
            int result = drawableId;
            result = 31 * result + (isCircle ? 1 : 0);
            // This hashes the same three fields that equals compares, so equal keys land in the
            // same bucket.
            result = 31 * result + scale.hashCode();
            return result;
        }
    }
}
