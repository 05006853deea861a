package com.braletor.bill.drawable;

import android.graphics.drawable.shapes.RoundRectShape;

public class DrawableHelper {
    /**
     * A rounded rectangle with these radii at the top-left, top-right, bottom-right and
     * bottom-left corners.
     */
    public static RoundRectShape getRoundRectShape(int tl, int tr, int br, int bl) {
        float[] radii = {tl, tl, tr, tr, br, br, bl, bl};
        return new RoundRectShape(radii, null, null);
    }
}
