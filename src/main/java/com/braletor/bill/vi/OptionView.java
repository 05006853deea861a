package com.braletor.bill.vi;

import android.content.Context;
import android.widget.TextView;

/**
 * An option button of the login and exit views.
 */
public class OptionView extends TextView {
    public OptionView(Context context) {
        super(context);
    }
}
