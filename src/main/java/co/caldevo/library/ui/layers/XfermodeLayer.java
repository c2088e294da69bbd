/*
 * Draws a wrapped layer into an offscreen buffer the size of the watch face, then draws a mask
 * bitmap centered on top with a caller-chosen Xfermode, so the mask and the layer's pixels combine
 * under that mode. When no mask is set, drawing passes straight to the wrapped layer. setMask
 * turns any Drawable into a bitmap and keeps its intrinsic size for centering. init must run
 * before a masked draw, since it creates the mask paint.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * layer that applies a mask to another layer
 */
public class XfermodeLayer extends WrapperLayer {

    private final RectF mLayerRect = new RectF();
    private final Rect mMaskRect = new Rect();
    public Xfermode mXfermode;
    private Paint mPaint;
    private Bitmap mMask;

    private Paint mLayerPaint = new Paint();

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);


    }

    @Override
    public void setWrappedLayer(WatchFace watchFace, BasicLayer wrappedLayer) {
        super.setWrappedLayer(watchFace, wrappedLayer);
    }

    public void setMask(Drawable maskDrawable) {
        if (maskDrawable == null) {
            mMaskRect.setEmpty();
            mMask = null;
        } else {
            mMaskRect.set(0, 0, maskDrawable.getIntrinsicWidth(), maskDrawable.getIntrinsicHeight());
            mMask = drawableToBitmap(maskDrawable);
        }


    }

    public void setXfermode(Xfermode xfermode) {
        mXfermode = xfermode;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {

        if (mMask == null) {
            super.onDraw(watchFace, canvas);
        } else {
            // Applied on every draw, so a later setXfermode takes effect on the next frame; a null
            // mode clears it and the mask is drawn normally over the layer.
            mPaint.setXfermode(mXfermode);
            mLayerRect.set(0, 0, watchFace.getWatchFaceWidth(), watchFace.getWatchFaceHeight());

            // The offscreen layer keeps the Xfermode from mixing the mask with pixels already on
            // the canvas; restoreToCount then composites the result back.
            int saveCount = canvas.saveLayer(mLayerRect, mLayerPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.onDraw(watchFace, canvas);

            // Centers the mask, e.g. a 400x400 face with a 200x100 mask gives offset (100, 150).
            canvas.drawBitmap(mMask, (mLayerRect.width() - mMaskRect.width()) / 2, (mLayerRect.height() - mMaskRect.height()) / 2, mPaint);

            canvas.restoreToCount(saveCount);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report a non-positive value, and createBitmap
        // rejects sizes below 1.
        if (intrinsicWidth <= 0) {
            intrinsicWidth = 1;
        }
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight <= 0) {
            intrinsicHeight = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
