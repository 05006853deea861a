package com.braletor.bill.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {
    /**
     * The bitmap read from the file at this path, or null when there is none.
     */
    public static Bitmap getBitmapFromPath(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
