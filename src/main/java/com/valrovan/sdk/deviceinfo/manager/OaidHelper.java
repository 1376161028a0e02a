/*
 * Fetches the device OAID through the MdidSdkHelper identifier SDK as one shared singleton.
 * requestSync blocks the caller, and request answers through a callback. Both paths use the same
 * state, guarded by one lock: a cached value with its hasResult flag, an isRequestActive flag, a
 * queue of callbacks, a latch, and an attempt counter capped at three. The first caller with no
 * cached result starts a real fetch through getDeviceIds. Callers that arrive during that fetch
 * join the queue or wait on the same latch. Each way a round can end (the SDK callback, a failure
 * code, a thrown Error, an interrupt) leads to finishRequest, which stores the value, releases the
 * latch and notifies queued callbacks; init sets the certificate asset name that the certificate
 * checks read.
 */
package com.valrovan.sdk.deviceinfo.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 信通院 OAID SDK
 */
public class OaidHelper implements IIdentifierListener {
    private static final String TAG = "OaidHelper";

    /**
     * OAID SDK 最大请求次数
     */
    private static final int MAX_FETCH_COUNT = 3;

    /**
     * startTimeNanos is set in getDeviceIds and endTimeNanos in onSupport; their difference is
     * only logged.
     */
    public static long startTimeNanos, endTimeNanos;
    private final static OaidHelper INSTANCE = new OaidHelper();
    /**
     * Empty until init runs; both certificate checks load this asset.
     */
    public static String ASSET_FILE_NAME_CERT = "";

    /**
     * Guards the request state fields. Latch waits and the callbacks run by finishRequest happen
     * outside it.
     */
    private final Object mRequestLock = new Object();
    private final List<AppIdsUpdater> mPendingCallbacks = new ArrayList<>();
    /**
     * Latch of the round in flight, created by whichever caller starts the fetch and counted down
     * in finishRequest; null between rounds.
     */
    private CountDownLatch mPendingLatch;
    private boolean isCertInit = false;
    private boolean isSDKLogOn = false;
    private boolean isInit = false;
    // 是否已有结果
    private boolean hasResult = false;
    // 是否正在真实请求中
    private boolean isRequestActive = false;
    /**
     * 缓存的oaid值
     */
    private String mCachedOaid = "";
    /**
     * 已经实际请求信通院SDK的次数，用于控制最大请求次数，避免无限循环
     */
    private int mFetchAttemptCount = 0;


    /**
     * Gets the round's value, empty when no OAID was obtained, on whichever thread ended the round
     * or answered from the cache.
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    public static OaidHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化OAID SDK
     */
    public void init(Context context) {
        // The log flag is refreshed on every call, even after the first init has returned early
        // below.
        isSDKLogOn = LogUtils.isDebug;

        if (isInit) {
            return;
        }
        LogUtils.d("信通院SDK 初始化");
        //使用应用包名拼接证书文件名
        ASSET_FILE_NAME_CERT = context.getPackageName() + ".cert.pem";//assets文件下证书文件
        // A load failure is only printed. Later SDK calls that throw an Error are caught in
        // isCertInit, getDeviceIds and the request paths.
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Set even when the library failed to load, so init never retries it.
        isInit = true;
    }

    /**
     * Waits at most three seconds in getDeviceIdsSync. A failed certificate check returns empty
     * without counting an attempt.
     */
    public String requestSync(Context context) {
        LogUtils.i("[MSA][SYNC] request start");
        if (!isCertInit(context)) {
            LogUtils.w("[MSA][SYNC] cert init failed, return empty");
            return "";
        }
        return getDeviceIdsSync(context, true, true, true);
    }

    public void request(Context context, AppIdsUpdater idsUpdater) {
        LogUtils.i("[MSA][ASYNC] request start");

        // Certificate failure is reported before the null check, so a null callback here is simply
        // skipped.
        if (!isCertInit(context)) {
            if (idsUpdater != null) {
                //证书初始化失败，直接返回空
                LogUtils.w("[MSA][ASYNC] cert init failed, return empty");
                idsUpdater.onIdsValid("");
            }
            return;
        }
        if (idsUpdater == null) {
            LogUtils.w("[MSA][ASYNC] callback is null, ignore request");
            return;
        }
        // Decided under the lock but acted on outside it, so other callers can join the queue
        // while the SDK call runs.
        boolean shouldFireRealFetch = false;
        synchronized (mRequestLock) {
            if (hasResult) {
                LogUtils.i("[MSA][ASYNC] return cached result immediately, attempt=" + mFetchAttemptCount + ", value=" + mCachedOaid);
                idsUpdater.onIdsValid(mCachedOaid);
                return;
            }
            // Once three fetches have started without a kept result, the empty value is cached, so
            // later calls stop reaching the SDK.
            if (mFetchAttemptCount >= MAX_FETCH_COUNT) {
                hasResult = true;
                mCachedOaid = "";
                LogUtils.w("[MSA][ASYNC] reach max fetch count(" + MAX_FETCH_COUNT + "), stop fetching and return empty");
                idsUpdater.onIdsValid(mCachedOaid);
                return;
            }
            // Queued even when this caller starts the round, so it is answered by finishRequest
            // like every other waiter.
            mPendingCallbacks.add(idsUpdater);
            if (isRequestActive) {
                LogUtils.w("[MSA][ASYNC] request already in progress, join queue, pendingCallbacks=" + mPendingCallbacks.size() + ", attempt=" + mFetchAttemptCount);
            } else {
                isRequestActive = true;
                // A fresh latch per round lets sync callers that arrive during an async round wait
                // on it too.
                mPendingLatch = new CountDownLatch(1);
                shouldFireRealFetch = true;
                LogUtils.i("[MSA][ASYNC] become first requester, create latch and start real fetch");
            }
        }
        if (shouldFireRealFetch) {
            getDeviceIds(context, true, true, true, false);
        }
    }

    /**
     * 验证cert
     */
    public boolean isCertInit(Context context) {
        // Only success is remembered. A false result or an Error leaves the flag unset, so the
        // next request calls InitCert again.
        if (isCertInit) {
            return true;
        } else {
            try {
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                e.printStackTrace();
                return false;
            }
            if (!isCertInit) {
                LogUtils.w("OaidHelper isCertInit: cert init failed");
            }
            return isCertInit;
        }
    }

    /**
     * Runs one real round: counts the attempt, retries the certificate if needed, then calls
     * InitSdk with this object as listener. Failure codes go through onSupport with a fresh
     * IdSupplierImpl, so they end the round the same way a callback does. The async-delay code
     * leaves the round open for the SDK's own onSupport call. If it is called when no round is
     * active, finishRequest ignores its result, but the attempt still counts.
     */
    public void getDeviceIds(Context context, boolean support, boolean limitValue, boolean isCache, boolean isBlock) {
        synchronized (mRequestLock) {
            // Counted before the SDK call, so every way this round can end sees the new count: the
            // third round raises it to 3, and shouldKeepResult then keeps even an empty value.
            mFetchAttemptCount++;
            LogUtils.d("[MSA][REAL_FETCH] start attempt " + mFetchAttemptCount + "/" + MAX_FETCH_COUNT);
        }
        startTimeNanos = System.nanoTime();

        if (!isCertInit) {
            try {
                startTimeNanos = System.nanoTime();
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                LogUtils.w("OaidHelper getDeviceIds: cert init failed");
            }
        }

        // Blocking rounds skip the 5-second SDK timeout; the sync path bounds its own wait at
        // three seconds instead.
        if (!isBlock) {
            try {
                //设置全局超时时间
                MdidSdkHelper.setGlobalTimeout(5000L);
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, support, limitValue, isCache, this);
        } catch (Error error) {
            LogUtils.e("OaidHelper MdidSdkHelper x86 throws error:" + error.getMessage());
            error.printStackTrace();
            finishRequest("", shouldKeepResult(""));
        } finally {
            LogUtils.d("OaidHelper Time Consume:" + (endTimeNanos - startTimeNanos));
        }

        //错误码交给 onSupport 统一收尾
        IdSupplier idSupplier = new IdSupplierImpl();
        if (errCode == 1008616) {
            //证书未初始化或证书无效
            LogUtils.w("[MSA][REAL_FETCH] cert not init or check not pass");
            onSupport(idSupplier);
        } else if (errCode == 1008612) {
            //不支持的设备
            LogUtils.w("[MSA][REAL_FETCH] device not supported");
            onSupport(idSupplier);
        } else if (errCode == 1008613) {
            //加载配置文件出错
            LogUtils.w("[MSA][REAL_FETCH] failed to load config file");
            onSupport(idSupplier);
        } else if (errCode == 1008611) {
            //不支持的设备厂商
            LogUtils.w("[MSA][REAL_FETCH] manufacturer not supported");
            onSupport(idSupplier);
        } else if (errCode == 1008615) {
            //反射调用出错
            LogUtils.w("[MSA][REAL_FETCH] sdk call error");
            onSupport(idSupplier);
        } else if (errCode == 1008614) {
            //结果会在回调中异步返回
            LogUtils.i("[MSA][REAL_FETCH] result delay (async)");
        } else if (errCode == 1008610) {
            //获取接口是同步的
            LogUtils.i("[MSA][REAL_FETCH] result ok (sync)");
        } else {
            // Any other code ends the round empty. This includes the 0 left after a caught Error,
            // where finishRequest was already called and now returns early.
            LogUtils.w("[MSA][REAL_FETCH] unknown code: " + errCode);
            finishRequest("", shouldKeepResult(""));
        }
    }

    /**
     * Mirrors request under the same lock, but waits on the round's latch instead of queuing a
     * callback, so sync and async callers can share one round. After the wait it returns
     * mCachedOaid whether or not the latch was released; on timeout that is empty unless some
     * round has finished with a value.
     */
    private String getDeviceIdsSync(Context context, boolean support, boolean limitValue, boolean isCache) {
        boolean shouldFireRealFetch = false;
        CountDownLatch pendingLatch;
        synchronized (mRequestLock) {
            if (hasResult) {
                LogUtils.i("[MSA][SYNC] return cached result immediately, attempt=" + mFetchAttemptCount + ", value=" + mCachedOaid);
                return mCachedOaid;
            }
            if (mFetchAttemptCount >= MAX_FETCH_COUNT) {
                hasResult = true;
                mCachedOaid = "";
                LogUtils.w("[MSA][SYNC] reach max fetch count(" + MAX_FETCH_COUNT + "), stop fetching and return empty");
                return mCachedOaid;
            }
            if (!isRequestActive) {
                isRequestActive = true;
                mPendingLatch = new CountDownLatch(1);
                shouldFireRealFetch = true;
                LogUtils.i("[MSA][SYNC] no active request, create latch and start real fetch");
            } else {
                LogUtils.w("[MSA][SYNC] request already in progress, wait current latch, attempt=" + mFetchAttemptCount);
            }
            // Copied under the lock because finishRequest nulls the field. Awaiting a latch
            // already at zero returns at once.
            pendingLatch = mPendingLatch;
        }
        if (shouldFireRealFetch) {
            // Runs on the calling thread, so if the SDK answers synchronously the latch is already
            // released before the wait begins.
            getDeviceIds(context, support, limitValue, isCache, true);
        }
        try {
            // 最多等待3秒
            pendingLatch.await(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag, then closes the round empty, which also releases every
            // other waiter and callback.
            Thread.currentThread().interrupt();
            finishRequest("", shouldKeepResult(""));
        }
        LogUtils.i("[MSA][SYNC] request finish, finalValue=" + mCachedOaid + ", attempt=" + mFetchAttemptCount);
        return mCachedOaid;
    }


    /**
     * oaid 异步回调
     */
    @Override
    public void onSupport(IdSupplier supplier) {
        // Both the SDK and getDeviceIds call this, and either way the round must end, so even a
        // null supplier reaches finishRequest.
        if (supplier == null) {
            LogUtils.w("[MSA][CALLBACK] supplier is null");
            finishRequest("", shouldKeepResult(""));
            return;
        }
        endTimeNanos = System.nanoTime();

        boolean support = supplier.isSupported();
        boolean limit = supplier.isLimited();
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        // Nanoseconds to milliseconds: 12,500,000 / 1000000F gives "12.5ms".
        String time = ((endTimeNanos - startTimeNanos) / 1000000F) + "ms";
        LogUtils.d("OaidHelper onSupport: ids: \n"
                + "support: " + (support ? "true" : "false")
                + "\nlimit: " + (limit ? "true" : "false")
                + "\nOAID: " + oaid
                + "\nVAID: " + vaid
                + "\nAAID: " + aaid
                + "\nTime Consume: " + time
                + "\n");
        // Null becomes "" so finishRequest and shouldKeepResult see one empty form.
        String normalizedOaid = (TextUtils.isEmpty(oaid) || "".equalsIgnoreCase(oaid)) ? "" : oaid;
        // An empty value on attempt 2 is not kept, so the next request starts attempt 3; an empty
        // value on attempt 3 is kept.
        boolean keepResult = shouldKeepResult(normalizedOaid);
        LogUtils.i("[MSA][CALLBACK] normalizedValue=" + normalizedOaid + ", keepResult=" + keepResult);
        finishRequest(normalizedOaid, keepResult);
    }

    /**
     * 判断当前请求结果是否应该被缓存。
     * <p>
     * 规则：
     * 1. 成功拿到了 oaid 时缓存
     * 2. 已经达到最大请求次数时也缓存（此时为空）
     * <p>
     * 这样如果第 1 次失败，但第 2 次成功，后续仍然能继续命中缓存，避免继续白白请求。
     *
     * @param candidateValue 当前这次请求得到的 oaid 文本。
     * @return true=后续相同请求可以直接走缓存；false=本次结果不缓存。
     */
    private boolean shouldKeepResult(String candidateValue) {
        return !TextUtils.isEmpty(candidateValue) || mFetchAttemptCount >= MAX_FETCH_COUNT;
    }

    /**
     * 统一兜底收尾方法：
     * 不论信通院 SDK 是异步回调成功、同步返回成功、反射调用失败还是拿不到 supplier，
     * 都只能从这里结束本轮请求，保证等待中的层把同一个结果拿走。
     * <p>
     * 这里是“单轮请求落幕点”，负责把本轮结果一次性广播给所有等待者。
     * </p>
     *
     * @param finalValue 本次请求最终结论。成功时是 oaid，失败或未拿到时是空字符串。
     * @param keepResult 当前结果是否缓存给后续请求复用。
     */
    private void finishRequest(String finalValue, boolean keepResult) {
        List<AppIdsUpdater> callbacks;
        CountDownLatch pendingLatch;

        synchronized (mRequestLock) {
            // Only the first ending of a round acts. Later endings, such as an SDK callback
            // arriving after the interrupt path closed the round, return here.
            if (!isRequestActive) {
                return;
            }
            // 记录本轮结论，keepResult 决定后续请求是否直接复用。
            mCachedOaid = finalValue == null ? "" : finalValue;
            // A false value lets the next request start a new round instead of reading the cache.
            hasResult = keepResult;
            isRequestActive = false;
            // 本轮结束后立刻摘走等待队列，避免后续又挂上来的调用误以为还在等同一轮请求。
            callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            pendingLatch = mPendingLatch;
            mPendingLatch = null;
        }

        LogUtils.i("[MSA][FINISH] cachedValue=" + mCachedOaid + ", keepResult=" + keepResult + ", callbackCount=" + callbacks.size() + ", attempt=" + mFetchAttemptCount);
        if (pendingLatch != null && pendingLatch.getCount() > 0) {
            pendingLatch.countDown();
        }

        // Runs outside the lock on the thread that ended the round.
        for (AppIdsUpdater callback : callbacks) {
            if (callback != null) {
                callback.onIdsValid(mCachedOaid);
            }
        }
    }

    /**
     * 读取Asset目录下证书文件
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName) {
        // readLine strips line ends, so each line gets '\n' back to keep the PEM layout. A missing
        // asset yields an empty string, which InitCert then receives.
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader bf = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder pem = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                pem.append(line);
                pem.append('\n');
            }
            return pem.toString();
        } catch (IOException e) {
            LogUtils.e("OaidHelper loadPemFromAssetFile failed");
            return "";
        }
    }

}
