package co.caldevo.library.ui;

import android.graphics.Canvas;

/**
 * Every callback receives the watch face, so a layer can read its size, time and state without
 * holding a reference to it.
 */
public interface WatchFaceLayer {

	/**
	 * Draws layer on the canvas
	 */
	void draw(WatchFace watchFace, Canvas canvas);

	/**
	 * Returns whether this layer is visible or not
	 */
	boolean isVisible(WatchFace watchFace);

	/**
	 * Called when watch state changed
	 */
	void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState state);

	/**
	 * Called immediately before watch face is destroyed
	 */
	void destroy(WatchFace watchFace);
}
