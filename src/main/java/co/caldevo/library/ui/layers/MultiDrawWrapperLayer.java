package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.PointF;

import co.caldevo.library.ui.WatchFace;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper layer which draws another layer
 * multiple times in different positions
 */
public class MultiDrawWrapperLayer extends BasicLayer {

    private final List<PointF> mPositions = new ArrayList<>();
    /**
     * EMPTY placeholder keeps this field non-null, so destroy and draw need no null checks.
     */
    private BasicLayer mWrappedLayer = BasicLayer.EMPTY;

    /**
     * Sets the wrapping layer. The reference of the previous wrapped layer is
     * destroyed using {@link WatchFaceLayer#destroy(WatchFace)}, so do not reuse
     * the destroyed layer.
     * @param watchFace Watch Face
     * @param layer Layer to be wrapped
     */
    protected void setWrappedLayer(WatchFace watchFace, BasicLayer layer) {
        // The previous layer is destroyed before it is replaced, including when null is passed.
        mWrappedLayer.destroy(watchFace);

        if (layer == null) {
            mWrappedLayer = BasicLayer.EMPTY;
        } else {
            mWrappedLayer = layer;
        }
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

        for (int i = 0, length = mPositions.size(); i < length; i++) {
            // One instance is repositioned for each point, and it keeps the last position after
            // the loop.
            mWrappedLayer.setPosition(mPositions.get(i));
            mWrappedLayer.draw(watchFace, canvas);
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState state) {
        super.onWatchStateChanged(watchFace, state);
        mWrappedLayer.onWatchStateChanged(watchFace, state);
    }

    public void clearPositions() {
        mPositions.clear();
    }

    public void addPosition(PointF position) {
        // Duplicates are detected with PointF.equals, so the same point added twice is drawn once.
        if (!mPositions.contains(position)) {
            mPositions.add(position);
        }
    }
}
