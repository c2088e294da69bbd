package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * Pointer Progress layer
 */
public class PointerProgressLayer extends BasicLayer {

    private Drawable mActivePointerDrawable;
    private Drawable mDimmedPointerDrawable;
    /**
     * Set to the watch face center in init; setRotationAxis replaces it afterwards.
     */
    private PointF mRotationAxis;

    private float mStartAngle = 0;
    /**
     * Default sweep is half a turn.
     */
    private float mAngleRange = 180;
    private float mProgress = 0;

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);
        mRotationAxis = watchFace.getWatchFaceCenter();
    }

    /**
     * Draws the pointer centered on the rotation axis, rotated by the start angle plus the
     * progress share of the angle range.
     *
     * @param watchFace Watch face
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // Every state except AMBIENT uses the active drawable; if the chosen drawable is null,
        // nothing is drawn.
        final Drawable drawableToUse = watchFace.getWatchState() != WatchFace.WatchState.AMBIENT
                ? mActivePointerDrawable
                : mDimmedPointerDrawable;

        if (drawableToUse != null) {
            // save and restore keep the rotation from affecting layers drawn later.
            canvas.save();

            // Angle = start + range * progress. For example, start -90, range 180 and progress
            // 0.25 give -45 degrees.
            canvas.rotate(
                    mStartAngle + mAngleRange * mProgress,
                    mRotationAxis.x,
                    mRotationAxis.y);

            // Centered on the axis at intrinsic size; the int casts truncate fractional bounds.
            final float halfWidth = drawableToUse.getIntrinsicWidth() / 2.0f;
            final float halfHeight = drawableToUse.getIntrinsicHeight() / 2.0f;

            drawableToUse.setBounds(
                    (int) (mRotationAxis.x - halfWidth),
                    (int) (mRotationAxis.y - halfHeight),
                    (int) (mRotationAxis.x + halfWidth),
                    (int) (mRotationAxis.y + halfHeight)
            );

            drawableToUse.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * Sets the same pointer drawable for both {@link PointerProgressLayer#setActivePointerDrawable(Drawable)} and
     * {@link PointerProgressLayer#setDimmedPointerDrawable(Drawable)}. Use those functions if the ambient progress bar
     * should look different.
     * @param pointerDrawable the drawable for the pointer.
     */
    public void setPointerDrawable(Drawable pointerDrawable) {
        setActivePointerDrawable(pointerDrawable);
        setDimmedPointerDrawable(pointerDrawable);
    }

    /**
     * Sets the image to be drawn when the watch is in active mode
     * @param activePointerDrawable Image for active mode
     */
    public void setActivePointerDrawable(Drawable activePointerDrawable) {
        mActivePointerDrawable = activePointerDrawable;
    }

    /**
     * Sets the image to be drawn when the watch is in ambient (dimmed) mode
     * @param dimmedPointerDrawable Image for dimmed mode
     */
    public void setDimmedPointerDrawable(Drawable dimmedPointerDrawable) {
        mDimmedPointerDrawable = dimmedPointerDrawable;
    }

    /**
     * Gets the currently active pointer drawable.
     *
     * @return drawable used in active mode
     */
    public Drawable getActivePointerDrawable() {
        return mActivePointerDrawable;
    }

    /**
     * Gets the currently dimmed pointer drawable.
     *
     * @return drawable used in dimmed mode
     */
    public Drawable getDimmedPointerDrawable() {
        return mDimmedPointerDrawable;
    }

    /**
     * Sets the start angle (in degrees) of the progress pointer
     *
     * @param startDegrees start angle
     */
    public void setStartAngle(float startDegrees) {
        mStartAngle = startDegrees;
    }

    /**
     * Sets the rotation axis of the pointer. The rotation start at the degree specified by
     * {@link PointerProgressLayer#setStartAngle(float)}.
     * @param axis rotation axis relative to canvas
     */
    public void setRotationAxis(PointF axis) {
        if (axis == null) {
            // Rejected here because onDraw reads the axis without a null check.
            throw new NullPointerException();
        }

        mRotationAxis = axis;
    }

    /**
     * Sets the range of the angle (in degrees) which the progress pointer covers.<br /><br />
     * Up to 360 degrees are allowed.<br />
     * <i>Note:</i> Values below 0 and above 360 will be clamped into that range.
     * @param angleRange in degrees
     */
    public void setAngleRange(float angleRange) {
        // Keeps the sweep within one full turn.
        mAngleRange = clamp(0, angleRange, 360.0f);
    }

    /**
     * Sets the current progress shown
     * @param progress The percentage completed as floating point between 0 and 1
     */
    public void setProgress(float progress) {
        // Progress is a fraction in 0..1, not a 0..100 percentage.
        mProgress = clamp(0.0f, progress, 1.0f);
    }

}
