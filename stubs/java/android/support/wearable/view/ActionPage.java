/*
 * Stand-in for android.support.wearable.view.ActionPage of the Wear support library
 * (com.google.android.support:wearable), which no registry serves. Only the members that the code
 * calls: a button that shows an image (setImageDrawable, click listener) - here a framework
 * ImageButton.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A full-screen action button showing an image.
 */
public class ActionPage extends ImageButton {

    public ActionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
