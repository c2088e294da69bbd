package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * Rectangle Progress layer
 */
public class RectangleProgressLayer extends BasicLayer {

    /**
     * Fractional coordinates, multiplied by the face width and height at draw time. This instance
     * is stored by reference, so it must not be mutated.
     */
    private static final PointF DEFAULT_ROTATION_AXIS = new PointF(0.5f, 0.5f);

    private Drawable mBackgroundDrawable;
    private Paint mProgressPaint;
    private PointF mProgressRotationAxis = DEFAULT_ROTATION_AXIS;

    /**
     * Width and height are fractions of the face size, so 0.1 is 10 %. A zero or negative value
     * skips the bar but not the background.
     */
    private float mProgressWidth = 0.1f;
    private float mProgressHeight = 0.1f;
    private float mHorizontalShift = 0f;
    private float mVerticalShift = 0f;
    private float mProgressRotationDegree = 0.0f;
    /**
     * Starts full, so the whole bar shows until setProgress is called.
     */
    private float mProgress = 1.0f;
    private int mProgressColorActive = Color.WHITE;
    private int mProgressColorDimmed = Color.WHITE;

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        mProgressPaint = new Paint();
        mProgressPaint.setColor(Color.WHITE);
    }

    /**
     * Draws the rotated progress rectangle, filled from the bottom according to the progress,
     * and then the background drawable centered on the watch face.
     *
     * @param watchFace Watch face
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        final float centerX = watchFace.getWatchFaceCenter().x;
        final float centerY = watchFace.getWatchFaceCenter().y;

        if (mProgressHeight > 0 && mProgressWidth > 0) {
            canvas.save();

            // The axis is scaled by the face size; for example, (0.5, 0.5) on a 400 x 400 face
            // rotates about (200, 200).
            canvas.rotate(
                    mProgressRotationDegree,
                    mProgressRotationAxis.x * watchFace.getWatchFaceWidth(),
                    mProgressRotationAxis.y * watchFace.getWatchFaceHeight());

            final float currProgressWidth = mProgressWidth * watchFace.getWatchFaceWidth();
            final float currProgressHeight = mProgressHeight * watchFace.getWatchFaceHeight();

            final float verticalShift = mVerticalShift * watchFace.getWatchFaceHeight();
            final float horizontalShift = mHorizontalShift * watchFace.getWatchFaceWidth();

            // The bar fills from the bottom, because only the top edge moves. With a height of 100
            // px and progress 0.3, the top drops by 70 px, leaving 30 px filled.
            final float fullHeightOffset = (1 - mProgress) * currProgressHeight;

            // Example for a 400 x 400 face with width 0.1, height 0.5, no shift and progress 1:
            // the result is (180, 100, 220, 300).
            final RectF progressRect = new RectF(
                    centerX - (currProgressWidth / 2f) + horizontalShift,
                    centerY - (currProgressHeight / 2f) + verticalShift + fullHeightOffset,
                    currProgressWidth / 2f + centerX + horizontalShift,
                    currProgressHeight / 2f + centerY + verticalShift);

            // Only ON uses the active color; AMBIENT and every other state use the dimmed color.
            final int color = watchFace.getWatchState() == WatchFace.WatchState.ON
                    ? mProgressColorActive : mProgressColorDimmed;

            mProgressPaint.setColor(color);
            canvas.drawRect(progressRect, mProgressPaint);

            canvas.restore();
        }

        // Drawn after restore, so the background is neither rotated nor shifted and covers the bar
        // wherever it is opaque.
        if (mBackgroundDrawable != null) {
            final float halfWidth = mBackgroundDrawable.getIntrinsicWidth() / 2.0f;
            final float halfHeight = mBackgroundDrawable.getIntrinsicHeight() / 2.0f;

            mBackgroundDrawable.setBounds(
                    (int) (centerX - halfWidth),
                    (int) (centerY - halfHeight),
                    (int) (centerX + halfWidth),
                    (int) (centerY + halfHeight));

            mBackgroundDrawable.draw(canvas);
        }
    }

    /**
     * Sets the drawable to be used as the background
     * @param backgroundDrawable Background drawable
     */
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
    }

    /**
     * Sets the width of the progress bar
     *
     * @param widthFraction width as a fraction of the watch faces width
     */
    public void setProgressWidth(float widthFraction) {
        mProgressWidth = widthFraction;
    }

    /**
     * Sets the height of the progress bar
     *
     * @param heightFraction height as a fraction of the watch faces height
     */
    public void setProgressHeight(float heightFraction) {
        mProgressHeight = heightFraction;
    }

    /**
     * Sets a horizontal shift (as a fraction of the watch faces width)
     * of the progress bar relative to the watch faces center
     *
     * @param shiftFraction distance between watch faces symmetry axis and progress symmetry axis
     */
    public void setHorizontalShift(float shiftFraction) {
        mHorizontalShift = shiftFraction;
    }

    /**
     * Sets a vertical shift (as a fraction of the watch faces height)
     * of the progress bar relative to the watch faces center
     *
     * @param shiftFraction distance between watch faces symmetry axis and progress symmetry axis
     */
    public void setVerticalShift(float shiftFraction) {
        mVerticalShift = shiftFraction;
    }

    /**
     * Rotation of the background with progress bar overlay (in degrees)<br><br>
     * <i>Note</i>: The anchor of the rotation is at (0.5,0.5) of the canvas
     *
     * @see #setProgressRotation(float, PointF)
     * @param rotationDegree Rotation in degrees
     */
    public void setProgressRotation(float rotationDegree) {
        setProgressRotation(rotationDegree, DEFAULT_ROTATION_AXIS);
    }

    /**
     * Rotation of the background with progress bar overlay (in degrees)<br><br>
     * The rotation is anchored at the given PointF as fraction of the canvas dimensions.
     * I.e. (0,0) is the top left corner and
     * (1,1) the bottom right corner of the canvas.<br /><br />
     * Use setProgressRotationAxis to set a rotation axis without setting the rotation angle
     *
     * @param rotationDegree Rotation in degrees
     * @param rotationAnchor Position of the rotation anchor as fraction of the canvas width and height
     */
    public void setProgressRotation(float rotationDegree, PointF rotationAnchor) {
        mProgressRotationDegree = rotationDegree;
        // Null falls back to the centered default axis.
        mProgressRotationAxis = rotationAnchor == null ? DEFAULT_ROTATION_AXIS : rotationAnchor;
    }

    /**
     * Sets the rotation axis of the progress bar.
     * I.e. (0,0) is the top left corner of the canvas and (1,1) is the bottom right corner.
     * @param progressRotationAxis PointF with x and y specifying the rotation axis
     */
    public void setProgressRotationAxis(PointF progressRotationAxis) {
        // Stored as given and read at draw time as a fraction of the face size.
        mProgressRotationAxis = progressRotationAxis;
    }

    /**
     * Sets a progress bar color for both active and dimmed mode.<br>
     * If you want to have different colors for the dimmed mode, use
     * {@link #setProgressColorActive(int)} and {@link #setProgressColorDimmed(int)}
     *
     * @param color Color to use as progress bar color
     */
    public void setProgressColor(int color) {
        mProgressColorDimmed = color;
        mProgressColorActive = color;
    }

    /**
     * @see #setProgressColor(int)
     *
     * @param colorActive Color to be used as progress bar color in active mode (watch face in ON state).
     */
    public void setProgressColorActive(int colorActive) {
        mProgressColorActive = colorActive;
    }

    /**
     * Sets the progress bar color used when watch in is dimmed (ambient) state
     *
     * @param colorDimmed Color to be used as progress bar color in dimmed state (watch face in
     *                    AMBIENT mode)
     */
    public void setProgressColorDimmed(int colorDimmed) {
        mProgressColorDimmed = colorDimmed;
    }

    /**
     * Sets the percentage completed to determine length of progress bar
     *
     * @param progress The percentage completed as floating point between 0 and 1
     */
    public void setProgress(float progress) {
        // Progress is a fraction in 0..1, not a 0..100 percentage.
        mProgress = clamp(0.0f, progress, 1.0f);
    }

}
