/*
 * The host that every layer is drawn against. The shown layers read it on each frame: BasicLayer
 * takes the centre, width and height to place and turn the canvas, DrawableLayer and TextLayer
 * pick their active or dimmed look from getWatchState(), and MinuteHandLayer takes the frame's
 * Calendar. Layers are handed this object on every call instead of storing it.
 */
package co.caldevo.library.ui;

import android.content.Context;
import android.graphics.PointF;

import co.caldevo.library.ui.scaling.ScaledDrawable;

import java.util.Calendar;

/**
 * A drawn watch face: the watch face service's engine or a plain View. It hosts the layer tree and
 * gives every layer the face size, the time of the current frame and the watch state.
 */
public interface WatchFace {

    /**
     * ON while the face is visible and interactive, AMBIENT while visible but dimmed, OFF while
     * hidden.
     */
    enum WatchState {
        /**
         * DrawableLayer and TextLayer treat only AMBIENT as dimmed; OFF uses the active look.
         */
        ON, OFF, AMBIENT
    }

    /**
     * Centre of the face in pixels, as of the last drawn frame.
     */
    PointF getWatchFaceCenter();

    /**
     * Used with getWatchFaceHeight() to turn a layer's fractional position into pixels.
     */
    float getWatchFaceWidth();

    float getWatchFaceHeight();

    void invalidateWatchFace();

    void postInvalidateWatchFace();

    Context getContext();

    WatchState getWatchState();

    /**
     * Calendar set to the time of the current frame.
     */
    Calendar getCalendar();

    long getCurrentTime();

    ScaledDrawable getScaledDrawable();

    void addLayer(WatchFaceLayer layer);

    void removeAllLayers();

    boolean isRound();
}
