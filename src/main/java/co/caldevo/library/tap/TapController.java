/*
 * Maps integer ids to tap regions, each with an optional feedback layer, and turns watch-face tap
 * commands into layer visibility changes and listener callbacks. A touch shows the feedback layer
 * of every region under the point, and a touch cancel hides them all. A completed tap hides them
 * all and reports each region that contains the point. Regions may overlap, so one tap can give
 * several callbacks, delivered in ascending id order because SparseArray keeps its keys sorted.
 */
package co.caldevo.library.tap;

import android.support.v4.util.Pair;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;

import co.caldevo.library.ui.layers.BasicLayer;

public class TapController {

	private final SparseArray<Pair<TapRegion, BasicLayer>> mTapRegions = new SparseArray<>();
	private OnRegionTappedListener mOnRegionTappedListener;

	public void setOnRegionTappedListener(OnRegionTappedListener listener) {
		mOnRegionTappedListener = listener;
	}

	/**
	 * Reusing an id replaces the earlier region and layer. The layer starts hidden so that it
	 * appears only while its region is touched.
	 */
	public void addRegion(int id, TapRegion region, BasicLayer feedbackLayer) {
		mTapRegions.put(id, Pair.create(region, feedbackLayer));
		if (feedbackLayer != null) {
			feedbackLayer.setVisible(false);
		}
	}

	public TapRegion getRegion(int id) {
		return mTapRegions.get(id).first;
	}

	public void removeRegion(int id) {
		mTapRegions.delete(id);
	}

	public void removeAllRegions() {
		mTapRegions.clear();
	}

	public void onTapCommand(int tapType, int x, int y, long eventTime) {
		switch (tapType) {
			case CanvasWatchFaceService.TAP_TYPE_TOUCH: // touch
				onTouch(x, y);
				break;
			case CanvasWatchFaceService.TAP_TYPE_TOUCH_CANCEL: // touch cancel
				onCancel();
				break;
			case CanvasWatchFaceService.TAP_TYPE_TAP: // tap
				onTap(x, y);
				break;
			default:
				break;
		}
	}

	private void onTap(int x, int y) {
		// With no listener set, a tap changes nothing, and that includes feedback layer
		// visibility.
		if (mOnRegionTappedListener != null) {
			for (int i = 0, length = mTapRegions.size(); i < length; i++) {
				final int id = mTapRegions.keyAt(i);
				final Pair<TapRegion, BasicLayer> pair = mTapRegions.valueAt(i);
				if (pair.second != null) {
					pair.second.setVisible(false);
				}
				if (pair.first.contains(x, y)) {
					mOnRegionTappedListener.onRegionTapped(id, pair.first);
				}
			}
		}
	}

	private void onTouch(int x, int y) {
		for (int i = 0, length = mTapRegions.size(); i < length; i++) {
			final Pair<TapRegion, BasicLayer> pair = mTapRegions.valueAt(i);
			if (pair.first.contains(x, y) && pair.second != null) {
				pair.second.setVisible(true);
			}
		}
	}

	private void onCancel() {
		for (int i = 0, length = mTapRegions.size(); i < length; i++) {
			final Pair<TapRegion, BasicLayer> pair = mTapRegions.valueAt(i);
			if (pair.second != null) {
				pair.second.setVisible(false);
			}
		}
	}

	public interface OnRegionTappedListener {
		void onRegionTapped(int regionId, TapRegion region);
	}
}
