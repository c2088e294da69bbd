/*
 * Draws one wrapped layer several times per frame: once for each stored ChronoPosition, after
 * applying that position to the layer. Subclasses supply the wrapped layer through
 * setWrappedLayer. Destroy and watch-state changes are forwarded to it.
 */
package pl.tellezo.commons.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.BasicLayer;

import java.util.ArrayList;
import java.util.List;

import pl.tellezo.commons.model.ChronoPosition;

public class ChronoLayer extends BasicLayer {

    private final List<ChronoPosition> mPositions = new ArrayList<>();

    /**
     * Starts as BasicLayer.EMPTY, and a null argument is replaced by EMPTY, so this field is never
     * null.
     */
    private BasicLayer mWrappedLayer = BasicLayer.EMPTY;

    protected void setWrappedLayer(WatchFace watchFace, BasicLayer wrappedLayer) {
        // The previous layer is destroyed before it is replaced, even when the same layer is
        // passed in again.
        mWrappedLayer.destroy(watchFace);
        if (wrappedLayer == null) {
            wrappedLayer = BasicLayer.EMPTY;
        }
        mWrappedLayer = wrappedLayer;
    }

    protected BasicLayer getWrappedLayer() {
        return mWrappedLayer;
    }

    @Override
    protected void onDestroy(WatchFace watchFace) {
        super.onDestroy(watchFace);
        mWrappedLayer.destroy(watchFace);
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        int count = mPositions.size();
        // Positions are applied in insertion order, and the wrapped layer keeps the last applied
        // position afterwards. With no positions, nothing wrapped is drawn.
        for (int i = 0; i < count; i++) {
            mPositions.get(i).applyPosition(mWrappedLayer);
            mWrappedLayer.draw(watchFace, canvas);
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
        super.onWatchStateChanged(watchFace, watchState);
        mWrappedLayer.onWatchStateChanged(watchFace, watchState);
    }

    public void clearPositions() {
        mPositions.clear();
    }

    public void addPosition(ChronoPosition p) {
        // A position equal to one already stored is ignored, so the same position is never drawn
        // twice per frame.
        if (!mPositions.contains(p)) {
            mPositions.add(p);
        }
    }
}
