/*
 * Stand-in for the Wear support library's android.support.wearable.watchface.CanvasWatchFaceService,
 * which no registry serves; only the members this project calls. The watch's system drives a watch
 * face through its engine: it hands over the surface (onCreate), then calls onVisibilityChanged,
 * onAmbientModeChanged, onTimeTick, onPropertiesChanged, onTapCommand, onApplyWindowInsets,
 * onInterruptionFilterChanged and onDestroy. Drawing goes through the surface holder's canvas.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

/**
 * A watch face service whose engine draws on a {@link Canvas}.
 */
public abstract class CanvasWatchFaceService extends WallpaperService {
    /**
     * Touch down, touch cancelled and a completed tap, as given to onTapCommand.
     */
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    /**
     * Key of the onPropertiesChanged bundle: true when the screen shows few colours in ambient.
     */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    /**
     * Keeps the state that the system reports (visible, ambient) and draws a frame on the main
     * looper's next turn after {@link #invalidate()}, with {@link #onDraw(Canvas, Rect)} on the
     * holder's locked canvas.
     */
    public class Engine extends WallpaperService.Engine {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawRequested = false;
                draw();
            }
        };
        private final Runnable mInvalidateRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };

        private SurfaceHolder mHolder;
        private boolean mDrawRequested;
        private boolean mVisible;
        private boolean mInAmbientMode;
        private WatchFaceStyle mWatchFaceStyle;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onDestroy() {
            mMainHandler.removeCallbacks(mDrawRunnable);
            mMainHandler.removeCallbacks(mInvalidateRunnable);
            mDrawRequested = false;
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        /**
         * Called by the system once a minute.
         */
        public void onTimeTick() {
        }

        /**
         * The device's properties, such as {@link CanvasWatchFaceService#PROPERTY_LOW_BIT_AMBIENT}.
         */
        public void onPropertiesChanged(Bundle properties) {
        }

        /**
         * A touch on the face, once the style accepts tap events; tapType is one of TAP_TYPE_*.
         */
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        /**
         * Kept for the watch's system UI, which would read it to lay itself out over the face.
         */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        /**
         * Asks for a frame; requests before it is drawn make one frame. Main thread only.
         */
        public void invalidate() {
            if (!mDrawRequested) {
                mDrawRequested = true;
                mMainHandler.post(mDrawRunnable);
            }
        }

        /**
         * invalidate() from any thread.
         */
        public void postInvalidate() {
            mMainHandler.post(mInvalidateRunnable);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /**
         * No frame without a surface: a holder not given yet or a canvas that can't be locked
         * skips it.
         */
        private void draw() {
            final SurfaceHolder holder = mHolder;
            if (holder == null) {
                return;
            }
            final Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
