/*
 * Paints the shape from DrawableHelper.getRoundRectShape in one solid color; the one-radius
 * constructor passes that radius to all four corners.
 */
package com.braletor.bill.drawable;

import android.graphics.drawable.ShapeDrawable;

public class CircleDrawable extends ShapeDrawable {
    public CircleDrawable(int color, int cornerRadius) {
        this(color, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public CircleDrawable(int color, int tl, int tr, int br, int bl) {
        getPaint().setColor(color);
        setShape(DrawableHelper.getRoundRectShape(tl, tr, br, bl));
    }
}
