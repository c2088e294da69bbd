package co.caldevo.library.tap;

/**
 * Hit test in the same integer coordinates that TapController receives.
 */
public abstract class TapRegion {

	/**
	 * Returns whether point is inside region
	 */
	public abstract boolean contains(int x, int y);
}
