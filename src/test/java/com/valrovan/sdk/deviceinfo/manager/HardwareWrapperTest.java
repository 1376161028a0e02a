/*
 * Robolectric tests of the device-info layer: HardwareWrapper's OAID lookup chosen by manifest
 * meta-data, OaidHelper's handling of failed fetches, the cached hardware identifiers and the
 * emulator check in PhoneUtils. Each test works on the shared Application. Meta-data is set
 * through the shadow package manager, Build fields through ShadowBuild, and telephony and
 * connectivity values through their shadows, before the wrapper is asked. The device unique id is
 * kept in the "ln_device_info" shared preferences, which clearKept wipes so the id must be
 * produced again.
 */
package com.valrovan.sdk.deviceinfo.manager;

import static com.valrovan.sdk.deviceinfo.LNDeviceInfoSDKTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valrovan.sdk.deviceinfo.utils.PhoneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HardwareWrapperTest {

    /**
     * The shared Robolectric application whose package manager, settings and system services the
     * tests rewrite.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void msaMetaDataTakesTheOaidFromMsaWithTheAssetCert() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("LN_DEVICE_INFO_OAID_TYPE", "msa");
        // The meta-data has to be in place before the wrapper is built and given the application,
        // because it selects the msa OAID source.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        // Made anew: the wrapper reads the meta-data once, at its first use in a process.
        Constructor<HardwareWrapper> ctor = HardwareWrapper.class.getDeclaredConstructor();
        // setAccessible lets the test call the declared constructor directly, giving an instance
        // separate from the one getInstance returns.
        ctor.setAccessible(true);
        HardwareWrapper hw = ctor.newInstance();
        hw.onApplicationCreate(app);
        // onApplicationCreate leaves the static cert asset name as the package name followed by
        // ".cert.pem".
        assertEquals(app.getPackageName() + ".cert.pem", OaidHelper.ASSET_FILE_NAME_CERT);

        List<String> got = new CopyOnWriteArrayList<>();
        // The callback may arrive on another thread, so the list is copy-on-write and the test
        // polls until exactly one value is in it.
        hw.getOAID(got::add);
        await(() -> got.size() == 1);
        assertFalse(got.get(0).isEmpty());
        // The synchronous getter then returns the same value the callback delivered.
        assertEquals(got.get(0), hw.getOAID());
    }

    @Test
    public void msaFailuresAnswerEmptyAndOnlyTheThirdFetchIsKept() {
        OaidHelper noCert = new OaidHelper();
        noCert.init(app);
        // The static cert name is changed after init and before request, so this helper looks for
        // an asset that does not exist.
        OaidHelper.ASSET_FILE_NAME_CERT = "missing.cert.pem";
        List<String> got = new CopyOnWriteArrayList<>();
        noCert.request(app, got::add);
        // A failure still calls back exactly once, with an empty string rather than null.
        assertEquals(List.of(""), got);

        OaidHelper helper = new OaidHelper();
        helper.init(app);
        ShadowBuild.setManufacturer(""); // no maker id service: MSA answers 1008611
        // Four failed fetches in a row each return the empty string.
        for (int i = 0; i < 4; i++) {
            assertEquals("", helper.requestSync(app));
        }
        ShadowBuild.setManufacturer("maker");
        assertEquals("", helper.requestSync(app)); // empty was kept after three fetches
    }

    @Test
    public void hardwareValues() {
        HardwareWrapper hw = HardwareWrapper.getInstance();
        // ANDROID_ID is written into the shadow secure settings so the wrapper has a known value
        // to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", hw.getAndroidId());
        // Without READ_PHONE_STATE granted, imei and imsi come back as empty strings.
        assertEquals("", hw.imei());
        assertEquals("", hw.imsi());
        assertEquals("02:00:00:00:00:00", hw.macAddress());

        String id = hw.getDeviceUniqueId();
        assertEquals(id, hw.getDeviceUniqueId());
        // The oversea id differs from the default unique id on the same device.
        assertNotEquals(id, hw.getDeviceUniqueIdForOversea());
        // Granting the phone permission later does not change the kept id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setSubscriberId("460001234567890");
        // Once the permission is granted, imei and imsi reflect the telephony values set just
        // above.
        assertEquals("860000000000001", hw.imei());
        assertEquals("460001234567890", hw.imsi());
        assertEquals(id, hw.getDeviceUniqueId());

        String model = hw.getDeviceModel();
        ShadowBuild.setModel(model + "-new");
        // The model is kept from its first read, so changing Build.MODEL afterwards is not seen.
        assertEquals(model, hw.getDeviceModel());
        assertEquals(Build.BRAND, hw.getDeviceBrand());
        assertEquals(Build.PRODUCT, hw.getDeviceProduct());
        assertEquals(Build.DEVICE, hw.getDeviceName());
        assertFalse(hw.isEmulator());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An active mobile connection with the LTE subtype is reported as "4G".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", hw.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the type is "NONE".
        assertEquals("NONE", hw.getNetworkType());
    }

    @Test
    public void deviceWithoutIdsGetsANewRandomIdOnlyWhenTheKeptOneIsGone() {
        HardwareWrapper hw = HardwareWrapper.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String seeded = hw.getDeviceUniqueId();
        // With ANDROID_ID present, wiping the kept id and asking again yields the same id, so it
        // is derived from device values.
        clearKept();
        assertEquals(seeded, hw.getDeviceUniqueId());

        // Removing ANDROID_ID leaves the device with no id to derive from.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        clearKept();
        String random = hw.getDeviceUniqueId();
        // The random id is stored and returned again while the preferences still hold it.
        assertEquals(random, hw.getDeviceUniqueId());
        clearKept();
        // Only once the preferences are cleared is a different random id produced.
        assertNotEquals(random, hw.getDeviceUniqueId());
    }

    @Test
    public void emulatorIsKnownByBuildMarksOrTheAndroidOperator() {
        // The default Robolectric build is not treated as an emulator.
        assertFalse(PhoneUtils.isEmulator(app));
        // This hardware value on its own is enough for the check to report an emulator.
        ShadowBuild.setHardware("ranchu");
        assertTrue(PhoneUtils.isEmulator(app));
        // reset restores the build fields, so the next check depends only on the operator name.
        ShadowBuild.reset();
        // An operator name of "Android" alone also marks an emulator.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Android");
        assertTrue(PhoneUtils.isEmulator(app));
    }

    private void clearKept() {
        // commit writes synchronously, so the next getDeviceUniqueId call already sees empty
        // preferences.
        app.getSharedPreferences("ln_device_info", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
