/*
 * Rectangular tap region backed by a RectF; a RectF passed to the first constructor is held by
 * reference, so later edits to it move the region.
 */
package co.caldevo.library.tap;

import android.graphics.RectF;

public class SquareRegion extends TapRegion {

	private final RectF mRect;

	public SquareRegion(RectF rect) {
		mRect = rect;
	}

	public SquareRegion(float left, float top, float right, float bottom) {
		mRect = new RectF(left, top, right, bottom);
	}

	@Override
	public boolean contains(int x, int y) {
		// RectF.contains includes the left and top edges but not the right and bottom ones, and an
		// empty rectangle contains no point.
		return mRect.contains(x, y);
	}
}
