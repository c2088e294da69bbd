package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * This Layer draws a progress bar on the display by showing or hiding the given Drawables. The
 * Drawables are centered on the watch face. The center of the watch is used as a pivot and the
 * direction of the progress is calculated relative to the start angle.
 *
 * This implementation uses a 'hole punch' method to hide the part of the progress drawable that
 * is not reached yet.
 */
public class RoundProgressLayer extends BasicLayer
{
    /**
     * Half the diagonal of a square of side w is w * SQRT_2 / 2, so a wedge of that radius covers
     * the drawable's corners.
     */
    private static final float SQRT_2 = (float) Math.sqrt(2.0);

    private final RectF mProgressMaskRect = new RectF();

    private Paint mProgressMaskPaint;
    private Paint mLayerPaint;
    private Drawable mBackgroundDrawable;
    private Drawable mActiveProgressDrawable;
    private Drawable mDimmedProgressDrawable;
    private Drawable mIconDrawable;

    /** The progress of this bar's layer. This number is between 0.0 and 1.0. */
    private float mProgress = 0.0f;
    private float mStartAngle = 0;
    private float mMaxAngle = 360.0f;
    private boolean mReversedDirection = false;

    /**
     * Creates the paints once so onDraw allocates none per frame.
     */
    @Override
    protected void init(WatchFace watchFace)
    {
        super.init(watchFace);

        mProgressMaskPaint = new Paint();
        mProgressMaskPaint.setColor(Color.BLACK);

        // DST_OUT erases the destination wherever the arc is drawn. Only the paint's alpha
        // matters, and opaque black erases fully.
        mProgressMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mLayerPaint = new Paint();
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas)
    {
        super.onDraw(watchFace, canvas);

        float cx = watchFace.getWatchFaceCenter().x;
        float cy = watchFace.getWatchFaceCenter().y;

        // Drawing order is background, then progress, then icon, so the icon always ends up on
        // top.
        if (mBackgroundDrawable != null)
        {
            float halfWidth = mBackgroundDrawable.getIntrinsicWidth() / 2f;
            float halfHeight = mBackgroundDrawable.getIntrinsicHeight() / 2f;

            mBackgroundDrawable.setBounds(
                    (int) (cx - halfWidth),
                    (int) (cy - halfHeight),
                    (int) (cx + halfWidth),
                    (int) (cy + halfHeight));

            mBackgroundDrawable.draw(canvas);
        }

        // This code is for the progress bar
        final Drawable activeProgressDrawable = (watchFace.getWatchState() != WatchFace.WatchState.AMBIENT)
                ? mActiveProgressDrawable
                : mDimmedProgressDrawable;

        if (activeProgressDrawable != null)
        {
            float progressHalfWidth = activeProgressDrawable.getIntrinsicWidth() / 2f;
            float progressHalfHeight = activeProgressDrawable.getIntrinsicHeight() / 2f;

            // The mask reaches the drawable's corners. Example: a 200 px wide drawable has a half
            // width of 100, so the mask half width is about 141.4, plus 4 px padding.
            float maskRectHalfWidth = activeProgressDrawable.getIntrinsicWidth() * SQRT_2 / 2f;
            float maskRectHalfHeight = activeProgressDrawable.getIntrinsicHeight() * SQRT_2 / 2f;

            float delta = 4.0f;

            mProgressMaskRect.set(
                    cx - maskRectHalfWidth - delta,
                    cy - maskRectHalfHeight - delta,
                    cx + maskRectHalfWidth + delta,
                    cy + maskRectHalfHeight + delta);

            // The separate layer limits the DST_OUT punch to the progress drawable. Without it,
            // the background drawn earlier would also be erased. The restore further down
            // composites the layer back.
            canvas.saveLayer(mProgressMaskRect, mLayerPaint, Canvas.ALL_SAVE_FLAG);

            delta = 2.0f;

            /*
             * Apply a delta to the layer mask so the masked area only is inset so that the borders
             * are included.
             */
            mProgressMaskRect.set(
                    mProgressMaskRect.left + delta,
                    mProgressMaskRect.top + delta,
                    mProgressMaskRect.right - delta,
                    mProgressMaskRect.bottom - delta);

            activeProgressDrawable.setBounds(
                    (int) (cx - progressHalfWidth),
                    (int) (cy - progressHalfHeight),
                    (int) (cx + progressHalfWidth),
                    (int) (cy + progressHalfHeight));

            activeProgressDrawable.draw(canvas);

            // A negative sweep makes drawArc run counter-clockwise.
            float reversedFactor = mReversedDirection ? -1.0f : 1.0f;
            // Invert progress because the mask is the inverse of what is actually shown
            float invertedProgress = 1.0f - mProgress;

            // The portion of max angle to hide
            float sweepAngle = mMaxAngle * invertedProgress;

            // drawArc measures degrees clockwise from 3 o'clock, so -90 moves 0 to 12 o'clock.
            // Example: progress 0.25 with max angle 360 erases a 270 degree wedge starting at the
            // start angle. useCenter makes it a pie slice reaching the center.
            canvas.drawArc(
                    mProgressMaskRect,
                    -90.0f + mStartAngle,
                    sweepAngle * reversedFactor,
                    true,
                    mProgressMaskPaint);

            canvas.restore();
        }

        // This code is for the icon
        if (mIconDrawable != null)
        {
            float halfWidth = mIconDrawable.getIntrinsicWidth() / 2f;
            float halfHeight = mIconDrawable.getIntrinsicHeight() / 2f;

            mIconDrawable.setBounds(
                    (int) (cx - halfWidth),
                    (int) (cy - halfHeight),
                    (int) (cx + halfWidth),
                    (int) (cy + halfHeight));

            mIconDrawable.draw(canvas);
        }
    }

    public void setMaxAngle(float maxAngle)
    {
        mMaxAngle = clamp(0.0f, maxAngle, 360.0f);
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable)
    {
        mBackgroundDrawable = backgroundDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable)
    {
        mIconDrawable = iconDrawable;
    }

    public void setActiveProgressDrawable(Drawable progressDrawable)
    {
        mActiveProgressDrawable= progressDrawable;
    }

    public void setDimmedProgressDrawable(Drawable progressDrawable)
    {
        mDimmedProgressDrawable = progressDrawable;
    }

    /**
     * Uses the same drawable for both the active and the ambient state.
     */
    public void setProgressDrawable(Drawable progressDrawable)
    {
        setActiveProgressDrawable(progressDrawable);
        setDimmedProgressDrawable(progressDrawable);
    }

    public void setProgress(float progress)
    {
        mProgress = clamp(0.0f, progress, 1.0f);
    }

    /**
     * Example: 90 with max angle 360 gives 0.25. The stored fraction is not rescaled if
     * setMaxAngle is called later.
     */
    public void setProgressAngle(float angle)
    {
        mProgress = clamp(0.0f, angle, mMaxAngle) / mMaxAngle;
    }

    public void setStartAngle(float startAngle)
    {
        mStartAngle = startAngle;
    }

    public void setReversedDirection(boolean reversedDirection)
    {
        mReversedDirection = reversedDirection;
    }
}
