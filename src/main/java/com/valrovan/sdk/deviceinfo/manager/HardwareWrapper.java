/*
 * Singleton hub that hands out device identifiers. String keys map to DeviceInfoGetter instances,
 * and build properties are memoised in an int-keyed SparseArray. The constructor picks the OAID
 * source once, from the LN_DEVICE_INFO_OAID_TYPE manifest meta-data: "msa" selects OAIDGetter and
 * any other value the DU getter. getOAID(listener) pools asynchronous OAID requests: each listener
 * is queued, only the first caller in a round starts a getter, and that getter's callback reaches
 * dispatchOAIDResult, which empties the queue and opens a new round. onApplicationCreate
 * initialises the MSA getter and onActivityCreate the DU getter.
 */
package com.valrovan.sdk.deviceinfo.manager;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.deviceinfo.core.AndroidIDGetter;
import com.valrovan.sdk.deviceinfo.core.DeviceInfoGetter;
import com.valrovan.sdk.deviceinfo.core.DeviceUniqueIdGetter;
import com.valrovan.sdk.deviceinfo.core.DeviceUniqueIdOverseaGetter;
import com.valrovan.sdk.deviceinfo.core.ImeiGetter;
import com.valrovan.sdk.deviceinfo.core.ImsiGetter;
import com.valrovan.sdk.deviceinfo.core.MacAddressGetter;
import com.valrovan.sdk.deviceinfo.core.OAIDDuGetter;
import com.valrovan.sdk.deviceinfo.core.OAIDGetter;
import com.valrovan.sdk.deviceinfo.utils.AppUtils;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;
import com.valrovan.sdk.deviceinfo.utils.PackageUtils;
import com.valrovan.sdk.deviceinfo.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HardwareWrapper {
    /**
     * Cache for build properties keyed by the DEVICE_* codes below; all access goes through put
     * and get, which lock on the instance.
     */
    private SparseArray<String> ids_ = new SparseArray<>();
    /**
     * Int codes are keys into ids_ only; the string constants that follow are keys into
     * deviceInfoGetters.
     */
    public static final int DEVICE_MODEL = 1002;
    public static final int DEVICE_BRAND = 1001;
    public static final int DEVICE_PRODUCT = 1003;
    public static final int DEVICE_NAME = 1004;
    public static final int DEVICE_EMULATOR = 1005;
    /**
     * OAID and OAID_DU map to the same instances that getOAID uses, so lookups by key share their
     * caches.
     */
    public static final String OAID = "oaid";
    public static final String OAID_DU = "oaidDu";
    public static final String ANDROID_ID = "androidId";
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    public static final String MAC_ADDRESS = "macAddress";
    public static final String DEVICE_UNIQUE_ID = "deviceUniqueId";
    public static final String DEVICE_UNIQUE_ID_OVERSEA = "deviceUniqueIdOversea";
    // OAID 多监听器：多个请求共享同一次异步获取结果
    private final Object mOAIDLock = new Object();
    private final List<LNDeviceInfoSDK.OAIDGetterListener> mOAIDListeners = new ArrayList<>();
    /**
     * True from the first enqueue of a round until dispatchOAIDResult runs; read and written only
     * while holding mOAIDLock.
     */
    private boolean mOAIDAsyncRequesting = false;
    private Map<String, DeviceInfoGetter> deviceInfoGetters = new HashMap<>();
    /**
     * Both getters' listeners feed dispatchOAIDResult, so the queue is emptied whichever source
     * answers.
     */
    private OAIDGetter mOAIDGetter = new OAIDGetter(new OAIDGetter.OnOaidListener() {
        @Override
        public void onResult(final String oaid) {
            dispatchOAIDResult(oaid);
        }
    });

    private OAIDDuGetter mOAIDDuGetter = new OAIDDuGetter(new OAIDDuGetter.OnOaidListener() {
        @Override
        public void onResult(final String oaid) {
            dispatchOAIDResult(oaid);
        }
    });

    private String mType;

    private HardwareWrapper() {
        // Runs on the first getInstance call and reads the app context at that moment; a missing
        // entry falls back to "du".
        mType = PackageUtils.getMetaData(AppUtils.getApp(), "LN_DEVICE_INFO_OAID_TYPE");
        if (null == mType) {
            mType = "du";
        }
        LogUtils.d("获取OAID方式：" + mType);
        deviceInfoGetters.put(OAID, mOAIDGetter);
        deviceInfoGetters.put(OAID_DU, mOAIDDuGetter);
        deviceInfoGetters.put(ANDROID_ID, new AndroidIDGetter());
        deviceInfoGetters.put(IMEI, new ImeiGetter());
        deviceInfoGetters.put(MAC_ADDRESS, new MacAddressGetter());
        deviceInfoGetters.put(IMSI, new ImsiGetter());
        deviceInfoGetters.put(DEVICE_UNIQUE_ID, new DeviceUniqueIdGetter());
        deviceInfoGetters.put(DEVICE_UNIQUE_ID_OVERSEA, new DeviceUniqueIdOverseaGetter());
    }

    /**
     * Class initialisation by the JVM makes creation lazy and happen once, with no explicit
     * locking.
     */
    private static class HardwareWrapperHolder {
        private static final HardwareWrapper INSTANCE_ = new HardwareWrapper();
    }

    public static HardwareWrapper getInstance() {
        return HardwareWrapperHolder.INSTANCE_;
    }

    public void put(int id, String value) {
        synchronized (HardwareWrapper.this) {
            this.ids_.put(id, value);
        }
    }

    public String get(int id) {
        synchronized (HardwareWrapper.this) {
            return this.ids_.get(id);
        }
    }

    public String getAndroidId() {
        return getCachedDeviceInfoOrEmpty(ANDROID_ID, "AndroidId");
    }

    private boolean isUseTypeWithMsa() {
        if ("msa".equalsIgnoreCase(mType)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isUseTypeWithDu() {
        if ("du".equalsIgnoreCase(mType)) {
            return true;
        } else {
            return false;
        }
    }

    public void getOAID(LNDeviceInfoSDK.OAIDGetterListener oaidGetterListener) {
        // Null is rejected before queueing, so the list never holds a null listener from this
        // path.
        if (oaidGetterListener == null) {
            LogUtils.w("[HW][OAID][ASYNC] listener is null, ignore request");
            return;
        }
        boolean shouldStartRequest = false;
        synchronized (mOAIDLock) {
            mOAIDListeners.add(oaidGetterListener);
            LogUtils.i("[HW][OAID][ASYNC] enqueue listener, queueSize=" + mOAIDListeners.size() + ", requestType=" + mType);
            // For example, A calls: the queue is [A], the flag is set and A starts the getter. B
            // calls before the result: the queue is [A, B] and B returns here. The single result
            // then reaches both.
            if (!mOAIDAsyncRequesting) {
                mOAIDAsyncRequesting = true;
                shouldStartRequest = true;
                LogUtils.i("[HW][OAID][ASYNC] become first requester, start getter");
            }
        }
        if (!shouldStartRequest) {
            LogUtils.w("[HW][OAID][ASYNC] request already in progress, wait for shared result");
            return;
        }
        // The getter is called outside the lock, so other callers can enqueue while it runs.
        if (isUseTypeWithMsa()) {
            LogUtils.i("[HW][OAID][ASYNC] dispatch to MSA getter");
            mOAIDGetter.getDeviceInfoAsync(AppUtils.getApp());
        } else {
            LogUtils.i("[HW][OAID][ASYNC] dispatch to DU getter");
            mOAIDDuGetter.getDeviceInfoAsync(AppUtils.getApp());
        }
    }

    // 同步获取 OAID
    public String getOAID() {
        // The blocking form never touches the listener queue or the in-flight flag, so it runs
        // independently of any pending asynchronous round.
        LogUtils.i("[HW][OAID][SYNC] request start, requestType=" + mType);
        String result = null;
        if (isUseTypeWithMsa()) {
            if (null == mOAIDGetter) {
                LogUtils.w("[HW][OAID][SYNC] MSA getter is null");
                return "";
            }
            LogUtils.i("[HW][OAID][SYNC] dispatch to MSA getter");
            result = mOAIDGetter.getDeviceInfoSync(AppUtils.getApp());
        } else {
            if (null == mOAIDDuGetter) {
                LogUtils.w("[HW][OAID][SYNC] DU getter is null");
                return "";
            }
            LogUtils.i("[HW][OAID][SYNC] dispatch to DU getter");
            result = mOAIDDuGetter.getDeviceInfoSync(AppUtils.getApp());
        }
        result = null == result ? "" : result;
        LogUtils.i("[HW][OAID][SYNC] request finish, value=" + result);
        return result;
    }

    public String imei() {
        return getCachedDeviceInfoOrEmpty(IMEI, "IMEI");
    }

    public String imsi() {
        return getCachedDeviceInfoOrEmpty(IMSI, "IMSI");
    }

    public String macAddress() {
        return getCachedDeviceInfoOrEmpty(MAC_ADDRESS, "MAC");
    }

    // 获取设备唯一标识符
    public String getDeviceUniqueId() {
        String uniqueId = getDeviceInfo(DEVICE_UNIQUE_ID, AppUtils.getApp());
        return null == uniqueId ? "" : uniqueId;
    }

    public String getDeviceInfo(String type, Context context) {
        // An unknown key gives null here, and the getter itself may also return null; the public
        // wrappers turn both into "".
        DeviceInfoGetter getter = deviceInfoGetters.get(type);
        if (getter != null) {
            return getter.getDeviceInfo(context);
        }

        return null;
    }

    /**
     * The tag is only used in log lines; the key alone picks the getter.
     */
    private String getCachedDeviceInfoOrEmpty(String key, String tag) {
        LogUtils.i("[HW][" + tag + "] request start");
        String result = getDeviceInfo(key, AppUtils.getApp());
        if (null == result) {
            result = "";
        }
        LogUtils.i("[HW][" + tag + "] request finish, value=" + result);
        return result;
    }

    public void onActivityCreate(Context context) {
        // Each hook reacts only to its exact type. For any value other than "du" or "msa", getOAID
        // still uses the DU getter, but neither hook initialises it. Both hooks pass
        // AppUtils.getApp() rather than their argument.
        if (isUseTypeWithDu()) {
            if (null != mOAIDDuGetter) {
                mOAIDDuGetter.init(AppUtils.getApp());
            }
        }
    }

    public void onApplicationCreate(Application application) {
        if (isUseTypeWithMsa()) {
            if (null != mOAIDGetter) {
                mOAIDGetter.init(AppUtils.getApp());
            }
        }
    }

    /**
     * 获取设备型号（缓存）
     */
    public String getDeviceModel() {
        String model = get(DEVICE_MODEL);
        // Lookup and store are separate locked calls, so concurrent first calls may each query
        // PhoneUtils. A null result is stored, reads back as null and is fetched again on the next
        // call.
        if (model == null) {
            model = PhoneUtils.getDeviceModel();
            put(DEVICE_MODEL, model);
        }
        return model;
    }

    /**
     * 获取设备品牌（缓存）
     */
    public String getDeviceBrand() {
        String brand = get(DEVICE_BRAND);
        if (brand == null) {
            brand = PhoneUtils.getDeviceBrand();
            put(DEVICE_BRAND, brand);
        }
        return brand;
    }

    /**
     * 获取设备产品代码（缓存）
     */
    public String getDeviceProduct() {
        String product = get(DEVICE_PRODUCT);
        if (product == null) {
            product = PhoneUtils.getDeviceProduct();
            put(DEVICE_PRODUCT, product);
        }
        return product;
    }

    /**
     * 获取设备名称（缓存）
     */
    public String getDeviceName() {
        String name = get(DEVICE_NAME);
        if (name == null) {
            name = PhoneUtils.getDeviceName();
            put(DEVICE_NAME, name);
        }
        return name;
    }

    /**
     * 判断是否为模拟器（缓存）
     */
    public boolean isEmulator() {
        String cached = get(DEVICE_EMULATOR);
        if (cached == null) {
            // Stored as "true" or "false" because ids_ holds strings; a non-null value means the
            // check runs only once.
            cached = PhoneUtils.isEmulator(AppUtils.getApp()) ? "true" : "false";
            put(DEVICE_EMULATOR, cached);
        }
        return "true".equals(cached);
    }

    /**
     * 获取网络类型
     */
    public String getNetworkType() {
        // Read fresh on every call, unlike the cached properties above.
        return PhoneUtils.getNetworkType(AppUtils.getApp());
    }

    // 海外包模式获取device_unique_id方法
    public String getDeviceUniqueIdForOversea() {
        String uniqueId = getDeviceInfo(DEVICE_UNIQUE_ID_OVERSEA, AppUtils.getApp());
        return null == uniqueId ? "" : uniqueId;
    }

    private void dispatchOAIDResult(final String oaid) {
        final String safeOaid = oaid == null ? "" : oaid;
        List<LNDeviceInfoSDK.OAIDGetterListener> listenersSnapshot;
        // The queue is copied, cleared and the flag reset under the lock, and the listeners run
        // outside it. A listener that calls getOAID again therefore starts a new round instead of
        // joining the list being emptied.
        synchronized (mOAIDLock) {
            listenersSnapshot = new ArrayList<>(mOAIDListeners);
            mOAIDListeners.clear();
            mOAIDAsyncRequesting = false;
        }
        LogUtils.i("[HW][OAID][ASYNC] dispatch shared result, value=" + safeOaid + ", listenerCount=" + listenersSnapshot.size());
        for (LNDeviceInfoSDK.OAIDGetterListener listener : listenersSnapshot) {
            if (listener != null) {
                listener.onOAIDResult(safeOaid);
            }
        }
    }
}
