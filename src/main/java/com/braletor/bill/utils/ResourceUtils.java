package com.braletor.bill.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
    /**
     * The drawable of this name in the app's package, or null when there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
