/*
 * Loads the watch image that matches the device's screen size. The constructor sorts the display's
 * pixel size into a ScreenSize bucket once, and getDrawable joins that bucket's prefix to a base
 * name. On a 1080x1920 screen, for example, ic_watch is looked up as the drawable xl_ic_watch. One
 * shared instance, built on the application context, serves all callers. The image is loaded on
 * first request and then reused.
 */
package net.bravazo.smartwatch.mobile.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ScaledDrawable {

  private static ScaledDrawable instance;

  private Resources mResources;

  private String mPackageName;

  private ScreenSize mScreenSize;

  private Drawable mWatch;

  /**
   * Builds from the application context rather than the caller's, so an activity passed in is not
   * kept by the shared instance.
   */
  public static ScaledDrawable getInstance(Context context) {
    if (instance == null) {
      synchronized (ScaledDrawable.class) {
        if (instance == null) {
          instance = new ScaledDrawable(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public ScaledDrawable(Context context) {
    mResources = context.getResources();
    mPackageName = context.getPackageName();

    DisplayMetrics dm = mResources.getDisplayMetrics();
    // The bucket is fixed here from the metrics at construction, and later display changes do not
    // update it.
    mScreenSize = ScreenSize.getScreenSize(dm.widthPixels, dm.heightPixels);
  }

  public Drawable getIcWatch() {
    if (mWatch == null) {
      mWatch = getDrawable("ic_watch");
    }
    return mWatch;
  }

  private Drawable getDrawable(String name) {
    int imageResource = mResources.getIdentifier(mScreenSize.getResourcePrefix() + "_" + name, "drawable", mPackageName);
    return mResources.getDrawable(imageResource);
  }

  private enum ScreenSize {
    SMALL("s"),
    MEDIUM("m"),
    LARGE("l"),
    XLARGE("xl"),
    XXLARGE("xxl");

    private String resourcePrefix;

    ScreenSize(String resourcePrefix) {
      this.resourcePrefix = resourcePrefix;
    }

    public String getResourcePrefix() {
      return resourcePrefix;
    }

    /**
     * Classifies by the shorter and longer sides, so rotation does not matter. For example,
     * 1080x1920 gives shortSide=1080 and longSide=1920, which is XLARGE, while 240x400 fails
     * shortSide < 240 and lands in MEDIUM.
     */
    public static ScreenSize getScreenSize(int width, int height) {
      int shortSide = Math.min(width, height);
      int longSide = Math.max(width, height);
      return shortSide < 240 && longSide < 432
          ? SMALL : shortSide < 320 && longSide < 480
          ? MEDIUM : shortSide < 480 && longSide < 854
          ? LARGE : XLARGE;
    }
  }
}
