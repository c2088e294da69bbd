package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

/**
 * A WrapperLayer draws a single wrapped Layer and forwards watch state changes to it.
 * The destruction of the wrapped Layer is handled by this Layer.
 */
public class WrapperLayer extends BasicLayer
{
    /**
     * Never null: the setter maps null to EMPTY, so callers need no null checks.
     */
    private BasicLayer mWrappedLayer = EMPTY;

    protected void setWrappedLayer(WatchFace watchFace, BasicLayer wrappedLayer)
    {
        // destroy the previous layer before replacing it
        mWrappedLayer.destroy(watchFace);
        // Passing the layer already wrapped destroys it and then keeps it.
        mWrappedLayer = wrappedLayer == null ? EMPTY : wrappedLayer;
    }

    protected BasicLayer getWrappedLayer()
    {
        return mWrappedLayer;
    }

    @Override
    protected void onDestroy(WatchFace watchFace)
    {
        super.onDestroy(watchFace);
        // The wrapped layer is destroyed after this layer's own teardown.
        mWrappedLayer.destroy(watchFace);
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas)
    {
        super.onDraw(watchFace, canvas);
        // Drawn after this layer's own content, so it appears on top.
        mWrappedLayer.draw(watchFace, canvas);
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState)
    {
        super.onWatchStateChanged(watchFace, watchState);
        mWrappedLayer.onWatchStateChanged(watchFace, watchState);
    }
}
