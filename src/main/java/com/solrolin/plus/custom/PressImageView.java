/*
 * Sets its own alpha each time its drawable state changes: 0.6 while pressed and fully opaque
 * otherwise. The whole view dims this way, not only its drawable.
 */
package com.solrolin.plus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn lighter while it is pressed.
 */
public class PressImageView extends ImageView {

    public PressImageView(Context context) {
        super(context);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // On release the same hook sets the alpha back to 1.
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}
