/*
 * Caches typefaces built from asset files in one process-wide map keyed by asset path, so each
 * font file is read only once however many views ask for it.
 */
package co.caldevo.library.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets, once per asset path.
 */
public final class TypefaceFactory {

    /**
     * Static and never cleared, so an entry lives as long as the process; guarded by the class
     * lock that get() takes.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TypefaceFactory() {
    }

    /**
     * @param assetPath path inside the assets folder, e.g. "fonts/Coronet.ttf"
     * @return the typeface made from that asset; later calls with the same path return the same
     * instance
     */
    public static synchronized Typeface get(Context context, String assetPath) {
        // Lookup and insert run under the same lock, so two threads asking for a new path at once
        // cannot create it twice.
        Typeface typeface = sTypefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            sTypefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
