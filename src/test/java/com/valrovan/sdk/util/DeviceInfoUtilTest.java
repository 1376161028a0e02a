/*
 * Checks that DeviceInfoUtil's JSON and AndroidUtil agree with the device values under
 * Robolectric, and that getDomain reads its value from the loaded config.
 */
package com.valrovan.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {

    @Test
    public void allInfoAndAndroidUtilGiveTheDeviceValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID is stored so the android_id field can be compared exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        JSONObject info = new JSONObject(DeviceInfoUtil.getAllInfoToJsonStr(app));

        // uuid must match LNDeviceInfoSDK's id, and getUniqueID must return the same value.
        assertEquals(LNDeviceInfoSDK.deviceUniqueId(), info.getString("uuid"));
        assertEquals(info.getString("uuid"), AndroidUtil.getUniqueID(app));
        // No IMEI is available here, so an empty string is expected.
        assertEquals("", AndroidUtil.getIMEI(app));
        assertEquals("d4e5f6", info.getString("android_id"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(0, info.getInt("is_emulator"));

        // getDomain reads the loaded config, so the load must come before the call below.
        ConfigWrapper.getInstance().load(app);
        assertEquals("127.0.0.1:18086", AndroidUtil.getDomain("fusion_sdk"));
    }
}
