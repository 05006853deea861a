package com.braletor.bill.vi;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.braletor.bill.drawable.CircleDrawable;

/**
 * The plug-in's dialog: a white window with rounded corners.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Gives the window a white background with this corner radius; 0 keeps it square.
     */
    public void setRadius(int radius) {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new CircleDrawable(0xFFFFFFFF, radius));
        }
    }
}
