/*
 * Circular tap region given by a centre and radius, in the same pixel coordinates as tap events.
 */
package co.caldevo.library.tap;

public class CircleRegion extends TapRegion {

	private final float mCenterX;
	private final float mCenterY;
	private final float mRadius;

	public CircleRegion(float centerX, float centerY, float radius) {
		mCenterX = centerX;
		mCenterY = centerY;
		mRadius = radius;
	}

	@Override
	public boolean contains(int x, int y) {
		// The comparison is strict, so a point exactly on the edge is outside: for a radius-5
		// circle at the origin, (3,4) is at distance 5 and is rejected.
		return Math.hypot(mCenterX - x, mCenterY - y) < mRadius;
	}

	@Override
	public String toString() {
		return "CircleRegion{" +
				"mCenterX=" + mCenterX +
				", mCenterY=" + mCenterY +
				", mRadius=" + mRadius +
				'}';
	}

}
