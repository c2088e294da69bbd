/*
 * Fills the whole canvas with one color. The default of 0 is fully transparent, so nothing shows
 * until setColor is called.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

public class ColorLayer extends BasicLayer {

    private int mColor;

    public ColorLayer() {
        super();
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        canvas.drawColor(mColor);
    }

    public void setColor(int color) {
        mColor = color;
    }
}
