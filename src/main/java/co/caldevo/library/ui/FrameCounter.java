/*
 * Per-state frame tally: each addFrame call increments one of three counters chosen by the given
 * watch state, with AMBIENT counted as dimmed, until clear resets all three to zero.
 */
package co.caldevo.library.ui;

class FrameCounter {

	/**
	 * The counters are plain ints, so each one wraps to a negative value after 2,147,483,647
	 * frames.
	 */
	private int mOnStateFrames;
	private int mOffStateFrames;
	private int mDimmedStateFrames;

	/**
	 * Increments counter for the provided state. Throws {@link NullPointerException} if provided state
	 * is {@code null}
	 */
	public void addFrame(WatchFace.WatchState state) {
		if (state == null) {
			throw new NullPointerException();
		}
		switch (state) {
			case ON:
				mOnStateFrames++;
				break;
			case OFF:
				mOffStateFrames++;
				break;
			case AMBIENT:
				mDimmedStateFrames++;
				break;
			default:
				break;
		}
	}

	public int getOnStateFrames() {
		return mOnStateFrames;
	}

	public int getOffStateFrames() {
		return mOffStateFrames;
	}

	public int getDimmedStateFrames() {
		return mDimmedStateFrames;
	}

	public void clear() {
		mOnStateFrames = 0;
		mOffStateFrames = 0;
		mDimmedStateFrames = 0;
	}
}
