/*
 * Spins a drawable around the watch face center at a steady rate. Each draw adds the rotation
 * earned by the time elapsed since the previous draw, so the speed does not depend on how often it
 * is redrawn.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

public class SpinningWheelLayer extends BasicLayer
{
    private Drawable mWheelDrawable;

    private float mSpeed = 6.0f;
    private float mDirection = 1.0f;
    private float mRotationDegree = 0.0f;
    /**
     * Set at construction, so the first draw adds the rotation for all the time since the layer
     * was created.
     */
    private long lastDrawTime = Calendar.getInstance().getTimeInMillis();

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas)
    {
        super.onDraw(watchFace, canvas);

        if (mWheelDrawable != null)
        {
            mRotationDegree+= getRotationSinceLastDraw(watchFace);
            // Keeps the accumulated angle within one turn so it does not grow without bound.
            mRotationDegree %= 360;

            PointF center = watchFace.getWatchFaceCenter();

            float halfWidth = mWheelDrawable.getIntrinsicWidth() / 2f;
            float halfHeight = mWheelDrawable.getIntrinsicHeight() / 2f;

            canvas.save();
            // The direction sign is applied to the whole accumulated angle, so switching direction
            // mirrors the wheel's current position as well as its future motion.
            canvas.rotate(mDirection * mRotationDegree, center.x, center.y);

            mWheelDrawable.setBounds(
                    (int) (center.x - halfWidth),
                    (int) (center.y - halfHeight),
                    (int) (center.x + halfWidth),
                    (int) (center.y + halfHeight));

            mWheelDrawable.draw(canvas);

            canvas.restore();
        }
    }

    private float getRotationSinceLastDraw(WatchFace watchFace)
    {
        long currentTime = watchFace.getCalendar().getTimeInMillis();
        float delta = currentTime - lastDrawTime;
        // Speed is in degrees per second: 500 ms elapsed at the default 6 gives 500 * 6 / 1000 = 3
        // degrees.
        float rotation = delta * mSpeed / 1000.0f;

        lastDrawTime = currentTime;

        return rotation;
    }

    public void setRotationRight()
    {
        mDirection = 1.0f;
    }

    public void setRotationLeft()
    {
        mDirection = -1.0f;
    }

    public void setSpeed(float speed)
    {
        mSpeed = speed;
    }

    public Drawable getWheelDrawable()
    {
        return mWheelDrawable;
    }

    public void setWheelDrawable(Drawable wheelDrawable)
    {
        this.mWheelDrawable = wheelDrawable;
    }
}
