/*
 * Draws one of two drawables at its intrinsic size so that a chosen anchor of the image sits on
 * the layer's point. The drawable is picked from the watch state on every frame, and its bounds
 * are set again each time from the current face centre, so one drawable can be shared by several
 * layers.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.drawables.WatchfaceDrawable;

/**
 * Draws the dimmed drawable in AMBIENT and the active one in every other state, at its intrinsic
 * size at the layer's point. A {@link WatchfaceDrawable} puts its anchor point there, so a hand
 * turns about its pivot; any other drawable is centred. A null drawable draws nothing.
 */
public class DrawableLayer extends BasicLayer {

    /**
     * Either drawable may be null; that state then draws nothing.
     */
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;

    /**
     * Sets the same drawable for both states.
     */
    public void setDrawable(Drawable drawable) {
        // Both fields then hold the same instance, so a later change to its bounds or state shows
        // in both watch states.
        setActiveDrawable(drawable);
        setDimmedDrawable(drawable);
    }

    public void setActiveDrawable(Drawable activeDrawable) {
        mActiveDrawable = activeDrawable;
    }

    public void setDimmedDrawable(Drawable dimmedDrawable) {
        mDimmedDrawable = dimmedDrawable;
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // Chosen per frame, so a switch to or from AMBIENT shows on the next draw with no extra
        // call.
        final Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.AMBIENT
                ? mDimmedDrawable
                : mActiveDrawable;

        if (drawable != null) {
            final PointF center = watchFace.getWatchFaceCenter();
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            // The default centres the image: a 40x40 drawable on a 320 px face gets bounds (140,
            // 140, 180, 180).
            float anchorX = 0.5f;
            float anchorY = 0.5f;
            // The anchor is read as a fraction of the image size, as the centre default shows.
            if (drawable instanceof WatchfaceDrawable) {
                anchorX = ((WatchfaceDrawable) drawable).getAnchorPoint().x;
                anchorY = ((WatchfaceDrawable) drawable).getAnchorPoint().y;
            }
            // For example, a 37x380 hand anchored at (17/37, 314/380) on a 320 px face gets
            // bounds (143, -154, 180, 226), so its pivot pixel lands on (160, 160).
            final int left = Math.round(center.x - anchorX * width);
            final int top = Math.round(center.y - anchorY * height);
            // Bounds are set on every draw because the face centre can change between frames and
            // the drawable may be drawn elsewhere in between.
            drawable.setBounds(left, top, left + width, top + height);
            drawable.draw(canvas);
        }
    }
}
