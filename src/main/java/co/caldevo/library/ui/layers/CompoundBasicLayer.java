/*
 * Groups child layers under one layer. Children are kept in the order they were added, drawn in
 * that order after this layer's own content when visible, told of every watch state change, and
 * destroyed with the group or by removeAllLayers.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.WatchFaceLayer;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Compound basic layer
 */
public class CompoundBasicLayer extends BasicLayer {

    private static final WatchFaceLayer[] EMPTY_LAYER_ARRAY = new WatchFaceLayer[0];

    private WatchFaceLayer[] mLayers = EMPTY_LAYER_ARRAY;

    /**
     * Adds a layer to this group
     * @param layer Layer to be added
     */
    public void addLayer(WatchFaceLayer layer) {
        // Null layers are ignored. ArrayUtils.add returns a new array one element longer, so
        // duplicates are kept and each add copies the array.
        if (layer != null) {
            mLayers = ArrayUtils.add(mLayers, layer);
        }
    }

    /**
     * Removes all layers from this group
     * @param watchFace Watch face hosting the layer group
     */
    public void removeAllLayers(WatchFace watchFace) {
        for (int i = 0, length = mLayers.length; i < length; i++) {
            mLayers[i].destroy(watchFace);
        }

        // The array is reset after destroying the children, so destroyed children are not drawn or
        // destroyed again.
        mLayers = EMPTY_LAYER_ARRAY;
    }

    @Override
    protected void onDestroy(WatchFace watchFace) {
        super.onDestroy(watchFace);

        for (int i = 0, length = mLayers.length; i < length; i++) {
            mLayers[i].destroy(watchFace);
        }
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        for (int i = 0, length = mLayers.length; i < length; i++) {
            // Hidden children are skipped for this frame only, but they still receive state
            // changes.
            if(mLayers[i].isVisible(watchFace)) {
                mLayers[i].draw(watchFace, canvas);
            }
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState state) {
        super.onWatchStateChanged(watchFace, state);

        for (int i = 0, length = mLayers.length; i < length; i++) {
            mLayers[i].onWatchStateChanged(watchFace, state);
        }
    }

}
