/*
 * Draws a drawable at the watch face's center, rotated against the heading from the device's
 * rotation-vector sensor so the image keeps pointing the same way as the wearer turns. The sensor
 * listener records the latest angle, and onDraw rotates the canvas by it. The listener is
 * registered only in the ON state and removed in AMBIENT, in OFF and on destroy. When the device
 * has no such sensor, none of that happens and the angle stays at 0.
 */
package co.caldevo.library.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import co.caldevo.library.ui.WatchFace;

public class CompassLayer extends BasicLayer {

    private static final String TAG = CompassLayer.class.getSimpleName();

    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;
    private SensorManager mSensorManager;
    private Sensor mRotationSensor;
    private float mRotation = 0;
    /**
     * Reuses its arrays for every event, so no arrays are allocated per sensor reading.
     */
    private final SensorEventListener mRotationListener = new SensorEventListener() {

        private final float[] mOrientation = new float[3];
        private final float[] mRotationMatrix = new float[9];

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(mRotationMatrix , event.values);
            SensorManager.getOrientation(mRotationMatrix, mOrientation);
            // Azimuth comes back in radians. It is negated so the canvas turns the opposite way to
            // the wearer. For example, facing east gives π/2, which becomes -90°, rotating the
            // image a quarter turn counterclockwise.
            mRotation = (float)Math.toDegrees(-mOrientation[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void setActiveDrawable(Drawable activeDrawable) {
        mActiveDrawable = activeDrawable;
    }

    public void setDimmedDrawable(Drawable dimmedDrawable) {
        mDimmedDrawable = dimmedDrawable;
    }

    public void setDrawable(Drawable drawable) {
        setActiveDrawable(drawable);
        setDimmedDrawable(drawable);
    }

    @Override
    protected void init(WatchFace watchFace) {
        super.init(watchFace);

        mSensorManager = (SensorManager) watchFace.getContext().getSystemService(Context.SENSOR_SERVICE);
        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (mRotationSensor == null) {
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState state) {
        super.onWatchStateChanged(watchFace, state);
        // Without a sensor, every state change is ignored and no listener is ever registered.
        if (mRotationSensor != null) {
            switch (state) {
                case AMBIENT:
                    // In ambient the listener is removed, so the last angle stays frozen in the
                    // dimmed drawing.
                    mSensorManager.unregisterListener(mRotationListener);
                    break;
                case ON:
                    mSensorManager.registerListener(mRotationListener, mRotationSensor, SensorManager.SENSOR_DELAY_UI);
                    break;
                case OFF:
                    mSensorManager.unregisterListener(mRotationListener);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy(WatchFace watchFace) {
        super.onDestroy(watchFace);
        if (mRotationSensor != null) {
            mSensorManager.unregisterListener(mRotationListener);
        }
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // The dimmed drawable is used only in AMBIENT. A null drawable for the chosen state draws
        // nothing.
        Drawable drawable = watchFace.getWatchState() != WatchFace.WatchState.AMBIENT ? mActiveDrawable : mDimmedDrawable;

        if (drawable != null) {
            PointF watchCenter = watchFace.getWatchFaceCenter();
            float imageCenterX = drawable.getIntrinsicWidth() / 2f;
            float imageCenterY = drawable.getIntrinsicHeight() / 2f;

            // Save and restore keep the rotation from carrying over to layers drawn after this
            // one.
            int saveCount = canvas.save();
            canvas.rotate(mRotation, watchCenter.x, watchCenter.y);
            // Centers the image at its intrinsic size. For example, a 100×60 image at center
            // (160,160) gets bounds (110,130,210,190).
            drawable.setBounds(
                    (int) (watchCenter.x - imageCenterX),
                    (int) (watchCenter.y - imageCenterY),
                    (int) (watchCenter.x + imageCenterX),
                    (int) (watchCenter.y + imageCenterY)
            );
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
