/*
 * Draws the temperature text through the base class, then adds a smaller degree sign just right of
 * the text bounds, raised like a superscript.
 */
package pl.tellezo.commons.layers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.TextLayer;

public class TemperatureLayer extends TextLayer {
    private final TextPaint mDegreesPaint = new TextPaint();
    private final float mScale;
    private static final String DEGREES = "\u00B0";

    public TemperatureLayer(float scale) {
        mScale = scale;
    }

    @Override
    protected void onTextDrawn(WatchFace watchFace, Canvas canvas, String text, float x, float y, Rect textBounds,
                               TextPaint paint) {
        super.onTextDrawn(watchFace, canvas, text, x, y, textBounds, paint);

        // The paint is copied on every draw so the sign's typeface and color follow the main text;
        // only the size changes, to 14 times the scale.
        mDegreesPaint.set(mPaint);
        mDegreesPaint.setTextSize(14 * mScale);
        // Paint.ascent() is negative, so mPaint.ascent() + y is the top of the digits. Subtracting
        // 1.22 times the sign's ascent lowers its baseline by 1.22 of its own height, leaving its
        // top just below the top of the digits.
        canvas.drawText(DEGREES, mTextRect.right + x, mPaint.ascent() + y - (1.22f * mDegreesPaint.ascent()), mDegreesPaint);
    }
}
