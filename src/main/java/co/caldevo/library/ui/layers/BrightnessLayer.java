/*
 * Darkens everything drawn beneath it by filling the canvas with semi-transparent black. The
 * amount depends on a level string from "1" to "6", which can differ between the active and the
 * ambient state.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;

import co.caldevo.library.ui.WatchFace;

public class BrightnessLayer extends BasicLayer {

	private int mActiveBrightnessOverlay = 0;
	private int mDimmedBrightnessOverlay = 0;

	public BrightnessLayer() {
		super();
	}

	@Override
	protected void onDraw(WatchFace watchFace, Canvas canvas) {
		super.onDraw(watchFace, canvas);
		// The dimmed overlay is used only in AMBIENT. Every other state, OFF included, uses the
		// active one.
		canvas.drawColor(watchFace.getWatchState() != WatchFace.WatchState.AMBIENT ? mActiveBrightnessOverlay : mDimmedBrightnessOverlay);
	}

	public void setBrightnessLevel(String brightnessLevel) {
		setActiveBrightnessLevel(brightnessLevel);
		setDimmedBrightnessLevel(brightnessLevel);
	}

	public void setActiveBrightnessLevel(String brightnessLevel) {
		mActiveBrightnessOverlay = brightnessLevelToColor(brightnessLevel);
	}

	public void setDimmedBrightnessLevel(String brightnessLevel) {
		mDimmedBrightnessOverlay = brightnessLevelToColor(brightnessLevel);
	}

	/**
	 * Level "6" is fully transparent, and each lower level raises the black alpha. For example,
	 * "3" gives alpha 128 of 255, about half-dark, and "1" gives 230. A null or unknown string
	 * falls through to transparent, leaving the picture unchanged.
	 */
	private static int brightnessLevelToColor(String brightnessLevel) {
		int color = Color.TRANSPARENT;
		if ("6".equals(brightnessLevel)) {
			color = Color.TRANSPARENT;
		} else if ("5".equals(brightnessLevel)) {
			color = Color.argb(50, 0, 0, 0);
		} else if ("4".equals(brightnessLevel)) {
			color = Color.argb(101, 0, 0, 0);
		} else if ("3".equals(brightnessLevel)) {
			color = Color.argb(128, 0, 0, 0);
		} else if ("2".equals(brightnessLevel)) {
			color = Color.argb(178, 0, 0, 0);
		} else if ("1".equals(brightnessLevel)) {
			color = Color.argb(230, 0, 0, 0);
		}
		return color;
	}
}
