/*
 * Base layer that puts a layer's drawing at its own point on the face and handles its visibility
 * and one-time setup. draw() first runs init once, then preDraw, then saves the canvas, moves and
 * turns it, calls onDraw and restores the canvas, so one layer's transform never reaches the next.
 * Subclasses only override the hooks. destroy() runs onDestroy and re-arms init, so the next draw
 * or state change sets the layer up again.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.PointF;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.WatchFaceLayer;

/**
 * Base of every layer. A layer's position is a fraction of the face, (0.5, 0.5) being the centre,
 * and its rotation is in degrees. Before onDraw the canvas is moved by (position - 0.5) times the
 * face size and turned by the rotation about that point, so a layer draws about the face centre
 * and a layer drawn inside another one is placed relative to it.
 */
public class BasicLayer implements WatchFaceLayer {

    /**
     * A layer that draws nothing, used where a layer is required but none is set.
     */
    public static final BasicLayer EMPTY = new BasicLayer();

    /**
     * Final and changed in place by the setters. For example, (0.75, 0.5) on a 320 px face moves
     * the canvas 80 px right and none down.
     */
    private final PointF mPosition = new PointF(0.5f, 0.5f);
    private float mRotation = 0;

    private boolean mVisible = true;
    private boolean mVisibleWhenDimmed = true;
    private boolean mVisibleWhenOff = true;

    /**
     * Set before init() is called, so an init that draws or changes state does not start init
     * again.
     */
    private boolean mInitialized = false;

    /**
     * Called once before the first draw or state change, and again before the first one after
     * destroy.
     */
    protected void init(WatchFace watchFace) {
    }

    /**
     * Called on every draw before the canvas is moved, so the position and rotation set here
     * apply to this frame.
     */
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
    }

    /**
     * Draws the layer about the watch face centre of the moved canvas.
     */
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
    }

    protected void onDestroy(WatchFace watchFace) {
    }

    @Override
    public void draw(WatchFace watchFace, Canvas canvas) {
        // Init runs before preDraw, so anything a subclass sets up in init, such as
        // MinuteHandLayer's child, exists on the first frame.
        initOnce(watchFace);
        preDraw(watchFace, canvas);

        final PointF center = watchFace.getWatchFaceCenter();
        // restoreToCount also drops any saves that onDraw left open, so sibling layers always
        // start from the canvas this layer was given.
        final int saveCount = canvas.save();
        canvas.translate((mPosition.x - 0.5f) * watchFace.getWatchFaceWidth(),
                (mPosition.y - 0.5f) * watchFace.getWatchFaceHeight());
        // The turn is about the face centre in the moved canvas, which is the layer's own point on
        // screen: at (0.75, 0.5) on a 320 px face it turns about (240, 160).
        canvas.rotate(mRotation, center.x, center.y);
        onDraw(watchFace, canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Hidden layers are never visible. Otherwise AMBIENT and OFF follow setVisibleWhenDimmed and
     * setVisibleWhenOff, and ON is visible.
     */
    @Override
    public boolean isVisible(WatchFace watchFace) {
        // The hidden flag wins over the per-state flags.
        if (!mVisible) {
            return false;
        }
        switch (watchFace.getWatchState()) {
            case AMBIENT:
                return mVisibleWhenDimmed;
            case OFF:
                return mVisibleWhenOff;
            default:
                // ON, and any other state, is visible whenever the layer is not hidden.
                return true;
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState state) {
        // A state change that arrives before the first frame also runs init, so a layer is never
        // told about state before it is set up.
        initOnce(watchFace);
    }

    private void initOnce(WatchFace watchFace) {
        if (!mInitialized) {
            mInitialized = true;
            init(watchFace);
        }
    }

    @Override
    public void destroy(WatchFace watchFace) {
        onDestroy(watchFace);
        // Cleared after onDestroy, so the layer will run init again on its next draw or state
        // change.
        mInitialized = false;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setVisibleWhenDimmed(boolean visibleWhenDimmed) {
        mVisibleWhenDimmed = visibleWhenDimmed;
    }

    public void setVisibleWhenOff(boolean visibleWhenOff) {
        mVisibleWhenOff = visibleWhenOff;
    }

    /**
     * The values are copied, so later changes to the given point do not move the layer.
     */
    public void setPosition(PointF position) {
        mPosition.set(position.x, position.y);
    }

    public void setPosition(float x, float y) {
        mPosition.set(x, y);
    }

    public void setPositionX(float x) {
        mPosition.x = x;
    }

    public void setPositionY(float y) {
        mPosition.y = y;
    }

    /**
     * @param degrees clockwise rotation about the layer's position
     */
    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    /**
     * Limits value to the range from min to max.
     */
    protected static float clamp(float min, float value, float max) {
        // Example: clamp(0, 1.4, 1) is 1 and clamp(0, -0.2, 1) is 0. If min exceeds max, the
        // result is min.
        return Math.max(min, Math.min(value, max));
    }
}
