/*
 * Draws one anti-aliased circle at a center and radius given in pixels. Until the setters run, it
 * uses the default Paint color, black, with a radius of 0.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import co.caldevo.library.ui.WatchFace;

public class CircleLayer extends BasicLayer {

    private final Paint mPaint;
    private float mRadius;
    private final PointF mCenter;

    public CircleLayer() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mCenter = new PointF();
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
    }

    /**
     * Coordinates are canvas pixels, not fractions of the face.
     */
    public void setCenterPixels(float x, float y) {
        mCenter.set(x, y);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }
}
