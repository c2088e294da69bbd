/*
 * Darkens whatever was drawn before it by filling the whole canvas with translucent black. The
 * level string picks the alpha, from "6" (none) down to "1" (darkest).
 */
package pl.tellezo.commons.layers;

import android.graphics.Canvas;
import android.graphics.Color;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.BasicLayer;

public class BrightnessLayer extends BasicLayer {

    private int mBrightnessOverlay = 0;

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        // Canvas.drawColor blends with source-over, so an alpha of 0 leaves the canvas unchanged.
        canvas.drawColor(mBrightnessOverlay);
    }

    /**
     * Level "3" uses alpha 128 of 255, which roughly halves brightness. Null or unknown strings
     * fall through to the last branch and give no darkening.
     */
    public void setBrightnessLevel(String level) {
        if ("6".equals(level)) {
            mBrightnessOverlay = 0x00000000;
        } else if ("5".equals(level)) {
            mBrightnessOverlay = Color.argb(50, 0 ,0 ,0);
        } else if ("4".equals(level)) {
            mBrightnessOverlay = Color.argb(101, 0 ,0 ,0);
        } else if ("3".equals(level)) {
            mBrightnessOverlay = Color.argb(128, 0 ,0 ,0);
        } else if ("2".equals(level)) {
            mBrightnessOverlay = Color.argb(178, 0 ,0 ,0);
        } else if ("1".equals(level)) {
            mBrightnessOverlay = Color.argb(230, 0 ,0 ,0);
        } else {
            mBrightnessOverlay = 0x00000000;
        }
    }
}
