package com.braletor.lib_billing.common.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The plug-in's settings, read from the assets file platform_config.properties.
 */
public class PlatformConfig {
    public static final String FILE_NAME = "platform_config.properties";

    private static final PlatformConfig sInstance = new PlatformConfig();

    private final Properties mProperties = new Properties();

    public static PlatformConfig getInstance() {
        return sInstance;
    }

    public void load(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the settings with those read from the stream.
     */
    public synchronized void load(InputStream in) throws IOException {
        mProperties.clear();
        mProperties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * The value of the key, or null when it is absent.
     */
    public synchronized String get(String key) {
        return mProperties.getProperty(key);
    }
}
