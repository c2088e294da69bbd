/*
 * A BitmapDrawable that also carries an anchor point. When the anchor is null or not given, it
 * defaults to (0.5, 0.5).
 */
package co.caldevo.library.ui.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;

public class WatchfaceDrawable extends BitmapDrawable {

    private final PointF mAnchorPoint;

    public WatchfaceDrawable(Resources res, Bitmap bitmap, PointF anchorPoint) {
        super(res, bitmap);
        if (anchorPoint == null) {
            mAnchorPoint = new PointF(.5f, .5f);
        } else {
            mAnchorPoint = anchorPoint;
        }
    }

    public WatchfaceDrawable(Resources res, Bitmap bitmap) {
        this(res, bitmap, new PointF(.5f, .5f));
    }

    public PointF getAnchorPoint() {
        // Returns the stored instance itself, so any change a caller makes to it alters this
        // drawable's anchor.
        return mAnchorPoint;
    }
}
