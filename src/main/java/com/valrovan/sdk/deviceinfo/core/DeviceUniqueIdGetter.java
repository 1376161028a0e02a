package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id made once and kept in the "ln_device_info" preferences, so every later call (and
 * a later run) answers the same. It is a name-based UUID of the IMEI and the android id, or a
 * random UUID when the device gives neither.
 */
public class DeviceUniqueIdGetter implements DeviceInfoGetter {

    protected String key() {
        return "device_unique_id";
    }

    protected String seed(Context context) {
        return new ImeiGetter().getDeviceInfo(context) + new AndroidIDGetter().getDeviceInfo(context);
    }

    @Override
    public synchronized String getDeviceInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ln_device_info", Context.MODE_PRIVATE);
        String id = sp.getString(key(), null);
        if (id == null) {
            String seed = seed(context);
            id = seed.isEmpty() ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes((key() + seed).getBytes(StandardCharsets.UTF_8)).toString();
            sp.edit().putString(key(), id).apply();
        }
        return id;
    }
}
