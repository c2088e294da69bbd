/*
 * Base for layers that turn an icon key into a drawable through two key-to-value maps, one for the
 * active state and one for the dimmed state. Each setter only records its value and raises a
 * refresh flag. The next preDraw looks the key up in both maps and has the subclass's getIcon
 * build both drawables, then clears the flag. Because of this, several setters called in a row
 * lead to only one rebuild.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWeatherIconLayer<K, V> extends DrawableLayer {

    private final Map<K, V> EMPTY_MAP = Collections.unmodifiableMap(new HashMap<K, V>());

    private K mIconKey = null;
    public float mScale;
    private boolean mNeedsRefresh = false;
    private Integer mColorMask = null;

    private Map<K, V> mIconKeyToValueActive = EMPTY_MAP;
    private Map<K, V> mIconKeyToValueDimmed = EMPTY_MAP;

    public void setScale(float scale) {
        mScale = scale;
        mNeedsRefresh = true;
    }

    public void setIcon(K iconKey) {
        mIconKey = iconKey;
        mNeedsRefresh = true;
    }

    public void setColorMask(Integer color) {
        mColorMask = color;
        mNeedsRefresh = true;
    }

    public void setIconKeyToValueMapActive(HashMap<K, V> map) {
        if (map == null) {
            mIconKeyToValueActive = EMPTY_MAP;
        } else {
            // Keeps the caller's map itself, so later changes to it are only noticed after some
            // setter raises the refresh flag again.
            mIconKeyToValueActive = map;
        }
        mNeedsRefresh = true;
    }

    public void setIconKeyToValueMapDimmed(HashMap<K, V> map) {
        if (map == null) {
            mIconKeyToValueDimmed = EMPTY_MAP;
        } else {
            mIconKeyToValueDimmed = map;
        }
        mNeedsRefresh = true;
    }

    /**
     * Shares one map between both states, which also raises the flag twice with the same result as
     * once.
     */
    public void setIconKeyToValueMap(HashMap<K, V> map) {
        setIconKeyToValueMapActive(map);
        setIconKeyToValueMapDimmed(map);
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas) {
        super.preDraw(watchFace, canvas);
        if (mNeedsRefresh) {
            // The rebuild waits until drawing, because the ScaledDrawable it needs comes from the
            // watch face.
            setActiveDrawable(getIcon(watchFace.getScaledDrawable(), mIconKeyToValueActive.get(mIconKey), mColorMask, mScale));
            setDimmedDrawable(getIcon(watchFace.getScaledDrawable(), mIconKeyToValueDimmed.get(mIconKey), mColorMask, mScale));
            mNeedsRefresh = false;
        }
    }

    /**
     * Called twice per refresh, once per state. The value may be null when the key is missing from
     * that state's map, and colorMask may be null.
     */
    protected abstract Drawable getIcon(ScaledDrawable scaledDrawable, V value, Integer colorMask, float scale);
}
