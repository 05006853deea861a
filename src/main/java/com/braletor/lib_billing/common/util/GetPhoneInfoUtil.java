/*
 * Collects the device's static String fields of android.os.Build into a map keyed by field name,
 * with one reflective read for each such field.
 */
package com.braletor.lib_billing.common.util;

import android.app.Application;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class GetPhoneInfoUtil {
    /**
     * The device's android.os.Build string fields, read by reflection: name to value.
     */
    public static Map<String, String> getPhoneInfoByReflect(Application application) {
        Map<String, String> info = new HashMap<>();
        for (Field field : Build.class.getDeclaredFields()) {
            // field.get(null) can read only static fields, and only String values fit the map, so
            // every other field is skipped.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    // Makes non-public static fields readable as well.
                    field.setAccessible(true);
                    // A field whose value is null is still put, with a null value, which HashMap
                    // allows.
                    info.put(field.getName(), (String) field.get(null));
                } catch (Exception e) {
                    // A field that cannot be read is logged and left out, so the map may hold
                    // fewer entries than there are fields.
                    e.printStackTrace();
                }
            }
        }
        return info;
    }
}
