package com.braletor.bill.drawable;

import android.graphics.drawable.ShapeDrawable;

/**
 * A ShapeDrawable filled with one solid color, with its outline built by
 * DrawableHelper.getRoundRectShape.
 */
public class Circle1Drawable extends ShapeDrawable {
    public Circle1Drawable(int color, int cornerRadius) {
        // Passes the same radius for every corner argument.
        this(color, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public Circle1Drawable(int color, int tl, int tr, int br, int bl) {
        getPaint().setColor(color);
        setShape(DrawableHelper.getRoundRectShape(tl, tr, 0, 0));
    }
}
