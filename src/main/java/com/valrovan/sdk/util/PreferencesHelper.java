/*
 * Wraps one SharedPreferences file opened in private mode under the given name. Reads go straight
 * to it, and each write or removal goes through its own editor committed with apply.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One private SharedPreferences file by name.
 */
public class PreferencesHelper {

    private final SharedPreferences mPreference;

    public PreferencesHelper(Context context, String name) {
        mPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Exposes the underlying preferences, so callers can edit or register listeners beyond the
     * helpers here.
     */
    public SharedPreferences getPreference() {
        return mPreference;
    }

    public String getString(String key, String defValue) {
        return mPreference.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getString right after sees the new value, but a process killed immediately may lose it.
        mPreference.edit().putString(key, value).apply();
    }

    public Map<String, ?> getAll() {
        return mPreference.getAll();
    }

    public void removeKey(String key) {
        mPreference.edit().remove(key).apply();
    }
}
