package com.braletor.lib_billing.common.util;

public class EmptyUtils {
    /**
     * True when the object is null or an empty string.
     */
    public static boolean checkObject(Object obj) {
        return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }
}
