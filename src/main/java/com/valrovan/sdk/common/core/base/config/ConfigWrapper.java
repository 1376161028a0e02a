package com.valrovan.sdk.common.core.base.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings: assets/channel.properties, read once by the fusion entry through load.
 */
public class ConfigWrapper {

    private static final String TAG = "ConfigWrapper";

    private static final ConfigWrapper INSTANCE = new ConfigWrapper();

    private final Properties properties = new Properties();

    public static ConfigWrapper getInstance() {
        return INSTANCE;
    }

    /** Reads assets/channel.properties of the game; a missing file leaves the settings empty. */
    public void load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("channel.properties"),
                StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            Log.e(TAG, "channel.properties not loaded", e);
        }
    }

    public String get(String key, String def) {
        return properties.getProperty(key, def);
    }

    public Properties getProperties() {
        return properties;
    }
}
