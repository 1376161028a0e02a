/*
 * Obtains an OAID value through the external Main library and shares one in-flight request among
 * any number of async and sync callers. A singleton initializes the library once, then holds back
 * the first fetch until a warm-up period has passed and the init query callback has arrived or its
 * deadline has expired; later attempts skip that gate. Each fetch answer arrives in handler, where
 * "NA" schedules a delayed retry until three attempts are used, and any other answer goes to
 * finishRequest. finishRequest stores the value, releases the latch that sync callers wait on and
 * notifies queued callbacks. Request state is changed under mRequestLock, and a non-empty value,
 * or running out of attempts, is cached for later calls.
 */
package com.valrovan.sdk.deviceinfo.manager;

import android.content.Context;
import android.os.SystemClock;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.valrovan.sdk.deviceinfo.utils.LogUtils;
import com.valrovan.sdk.deviceinfo.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements Listener so the singleton itself is passed to getOpenAnmsID and receives every fetch
 * answer in handler.
 */
public class OaidByDuHelper implements Listener {

    /**
     * Manifest meta-data key read by init; a missing value is only logged and init still proceeds
     * with a null key.
     */
    public static final String APP_KEY = "LN_DEVICE_INFO_DU_APP_KEY";
    /**
     * When this wait runs out, oaidSync returns whatever mCachedOaid holds, even if the shared
     * request is still running.
     */
    private static final long SYNC_WAIT_TIMEOUT_MS = 4000L;
    /**
     * The first fetch may start no earlier than init time plus this delay.
     */
    private static final long INIT_WARM_UP_MS = 1500L;
    /**
     * If the getQueryID callback never arrives, the gate opens this long after init.
     */
    private static final long INIT_CALLBACK_MAX_WAIT_MS = 4000L;
    private static final long INIT_READY_POLL_INTERVAL_MS = 200L;
    private static final int MAX_FETCH_COUNT = 3;
    /**
     * Indexed by getRetryDelayMs: 300 ms after attempt 1 returns NA, 500 ms after attempt 2.
     */
    private static final long[] RETRY_DELAYS_MS = {300L, 500L};
    private static final OaidByDuHelper INSTANCE = new OaidByDuHelper();

    private final Object mRequestLock = new Object();
    /**
     * One thread runs both the init-gate rechecks and the NA retries, so they never run at the
     * same time.
     */
    private final ScheduledExecutorService mRetryExecutor = Executors.newSingleThreadScheduledExecutor();
    private final List<AppIdsUpdater> mPendingCallbacks = new ArrayList<>();

    private Context mAppContext;
    /**
     * Created with count 1 for each new request and released once by finishRequest.
     */
    private CountDownLatch mPendingLatch;
    private boolean isInit = false;
    private boolean hasResult = false;
    private boolean isRequestActive = false;
    private String mCachedOaid = "";
    /**
     * Counts fetches across requests and is never reset, so once it reaches 3 every new request
     * returns empty without fetching.
     */
    private int mFetchAttemptCount = 0;
    private boolean mInitCallbackDone = false;
    private long mInitEarliestRequestElapsedMs = 0L;
    private long mInitCallbackDeadlineElapsedMs = 0L;
    /**
     * Keeps at most one gate timer pending when both the init callback and a timer recheck the
     * gate.
     */
    private boolean mInitGateRetryScheduled = false;
    /**
     * Consumed in handler only while the attempt count is 1.
     */
    private boolean mMockNaForNextAttempt = false;

    public static OaidByDuHelper getInstance() {
        return INSTANCE;
    }

    public void enableMockNaForNextAttempt() {
        synchronized (mRequestLock) {
            mMockNaForNextAttempt = true;
        }
    }

    /**
     * The warm-up and deadline timestamps are taken before Main.init, so the gate is measured from
     * the start of this call; isInit is set before getQueryID is issued.
     */
    public synchronized void init(Context context) {
        if (isInit) {
            return;
        }
        long nowElapsedMs = SystemClock.elapsedRealtime();
        synchronized (mRequestLock) {
            mInitCallbackDone = false;
            mInitEarliestRequestElapsedMs = nowElapsedMs + INIT_WARM_UP_MS;
            mInitCallbackDeadlineElapsedMs = nowElapsedMs + INIT_CALLBACK_MAX_WAIT_MS;
        }
        LogUtils.d("数盟SDK 初始化");
        String appKey = PackageUtils.getMetaData(context, APP_KEY);
        if (appKey == null) {
            LogUtils.e("数盟SDK appKey is null.");
        }
        Main.init(context, appKey, false);
        Main.setConfig("pkglist", "1");
        Main.setConfig("cdlmt", "1");
        Main.setConfig("imei", "1");
        Main.setConfig("wifi", "1");
        Main.setConfig("storage", "1");
        Main.setConfig("location", "1");
        Main.setConfig("bluetooth", "1");
        isInit = true;
        Main.getQueryID(context, "", "", true, new Listener() {
            @Override
            public void handler(String s) {
                // A request that arrived before this callback is already waiting on a gate timer;
                // rechecking here lets it start as soon as the warm-up allows instead of at the
                // next poll.
                boolean shouldStartFetch = false;
                synchronized (mRequestLock) {
                    mInitCallbackDone = true;
                    shouldStartFetch = isRequestActive && mFetchAttemptCount == 0 && !hasResult;
                }
                LogUtils.i("[DU][INIT] getQueryID callback received, value=" + (s == null ? "" : s));
                if (shouldStartFetch) {
                    LogUtils.i("[DU][INIT] pending request detected after init callback, recheck ready gate");
                    startFirstFetchWhenReady();
                }
            }
        });
    }

    /**
     * Callers that join an active request are queued and get the value when finishRequest runs; a
     * cached result or exhausted attempts answer at once on the calling thread.
     */
    public void oaid(Context context, AppIdsUpdater callback) {
        LogUtils.i("[DU][ASYNC] request start");
        if (callback == null) {
            LogUtils.w("[DU][ASYNC] callback is null, ignore request");
            return;
        }
        if (!isInit && context != null) {
            init(context.getApplicationContext());
        }

        boolean isRefetch;
        synchronized (mRequestLock) {
            if (hasResult) {
                LogUtils.i("[DU][ASYNC] return cached result immediately, attempt=" + mFetchAttemptCount + ", value=" + mCachedOaid);
                callback.onIdsValid(mCachedOaid);
                return;
            }
            // Running out of attempts is cached as an empty result, so later calls return at once.
            if (mFetchAttemptCount >= MAX_FETCH_COUNT) {
                hasResult = true;
                mCachedOaid = "";
                LogUtils.w("[DU][ASYNC] reach max fetch count(3), stop fetching and return empty");
                callback.onIdsValid(mCachedOaid);
                return;
            }
            // The callback is queued before the active check so that both the first requester and
            // joiners are notified by finishRequest.
            mPendingCallbacks.add(callback);
            if (isRequestActive) {
                LogUtils.w("[DU][ASYNC] request already in progress, join queue, pendingCallbacks=" + mPendingCallbacks.size() + ", attempt=" + mFetchAttemptCount);
                return;
            }
            isRequestActive = true;
            mPendingLatch = new CountDownLatch(1);
            // The application context is kept because the fetch may start later on the executor
            // thread.
            mAppContext = context == null ? null : context.getApplicationContext();
            isRefetch = mFetchAttemptCount > 0;
            LogUtils.i("[DU][ASYNC] become first requester, create latch and start real fetch");
        }

        // After an earlier request ended empty, attempt 1 is done and the fetch goes on as a retry.
        if (isRefetch) {
            startRetryFetch();
        } else {
            startFirstFetchWhenReady();
        }
    }

    /**
     * Blocks the caller for up to SYNC_WAIT_TIMEOUT_MS; it either starts the shared request or
     * waits on the latch of the one already running.
     */
    public String oaidSync(Context context) {
        LogUtils.i("[DU][SYNC] request start");
        if (!isInit && context != null) {
            init(context.getApplicationContext());
        }

        CountDownLatch latchToWait;
        boolean shouldStartFetchNow = false;
        boolean isRefetch = false;
        synchronized (mRequestLock) {
            if (hasResult) {
                LogUtils.i("[DU][SYNC] return cached result immediately, attempt=" + mFetchAttemptCount + ", value=" + mCachedOaid);
                return mCachedOaid;
            }
            if (mFetchAttemptCount >= MAX_FETCH_COUNT) {
                hasResult = true;
                mCachedOaid = "";
                LogUtils.w("[DU][SYNC] reach max fetch count(3), stop fetching and return empty");
                return mCachedOaid;
            }
            if (!isRequestActive) {
                isRequestActive = true;
                mPendingLatch = new CountDownLatch(1);
                mAppContext = context == null ? null : context.getApplicationContext();
                shouldStartFetchNow = true;
                isRefetch = mFetchAttemptCount > 0;
                LogUtils.i("[DU][SYNC] no active request, create latch and start real fetch");
            } else {
                LogUtils.w("[DU][SYNC] request already in progress, wait current latch, attempt=" + mFetchAttemptCount);
            }
            latchToWait = mPendingLatch;
        }

        if (shouldStartFetchNow && isRefetch) {
            startRetryFetch();
        } else if (shouldStartFetchNow) {
            startFirstFetchWhenReady();
        }
        try {
            // The return value of await is not checked; on timeout the code falls through and
            // returns the current cache, which may still be empty.
            latchToWait.await(SYNC_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            // An interrupted caller ends the shared request with an empty value, which also
            // releases every other waiter and queued callback.
            finishRequest("", shouldKeepResult(""));
        }

        String finalValue = mCachedOaid;
        LogUtils.i("[DU][SYNC] request finish, finalValue=" + finalValue + ", attempt=" + mFetchAttemptCount);
        return finalValue;
    }

    /**
     * Starts attempt 1 only when the init gate is open; otherwise it schedules one recheck and
     * returns.
     */
    private void startFirstFetchWhenReady() {
        Context fetchContext;
        synchronized (mRequestLock) {
            // Catches a timer that fires after the request finished or after attempt 1 already
            // started.
            if (!isRequestActive || hasResult || mFetchAttemptCount > 0) {
                mInitGateRetryScheduled = false;
                return;
            }
            long gateDelayMs = getInitGateDelayLocked();
            if (gateDelayMs > 0) {
                if (mInitGateRetryScheduled) {
                    return;
                }
                mInitGateRetryScheduled = true;
                LogUtils.i("[DU][INIT] request waits for init gate, delayMs=" + gateDelayMs + ", callbackDone=" + mInitCallbackDone);
                scheduleFirstFetchRetry(gateDelayMs);
                return;
            }
            mInitGateRetryScheduled = false;
            fetchContext = mAppContext;
            // With no context the request ends empty; shouldKeepResult("") is false unless
            // attempts are already used up, so a later call can try again.
            if (fetchContext == null) {
                finishRequest("", shouldKeepResult(""));
                return;
            }
            mFetchAttemptCount++;
            LogUtils.d("[DU][REAL_FETCH] start attempt " + mFetchAttemptCount + "/" + MAX_FETCH_COUNT);
        }
        // Called outside the lock so that an answer delivered straight into handler can take
        // mRequestLock.
        Main.getOpenAnmsID(fetchContext, this);
    }

    /**
     * Skips the init gate; it is reached from an NA retry or from a new request after an earlier
     * one ended empty.
     */
    private void startRetryFetch() {
        Context retryContext;
        synchronized (mRequestLock) {
            retryContext = mAppContext;
            if (retryContext == null) {
                finishRequest("", shouldKeepResult(""));
                return;
            }
            mFetchAttemptCount++;
            LogUtils.d("[DU][REAL_FETCH] start attempt " + mFetchAttemptCount + "/" + MAX_FETCH_COUNT);
        }
        Main.getOpenAnmsID(retryContext, this);
    }

    private void scheduleFirstFetchRetry(long retryDelayMs) {
        mRetryExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (mRequestLock) {
                    mInitGateRetryScheduled = false;
                }
                startFirstFetchWhenReady();
            }
        }, retryDelayMs, TimeUnit.MILLISECONDS);
    }

    private void retryGetDeviceIds(long retryDelayMs) {
        mRetryExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                startRetryFetch();
            }
        }, retryDelayMs, TimeUnit.MILLISECONDS);
    }


    /**
     * Example: attempt 1 returns NA, attempt 2 starts after 300 ms; that NA starts attempt 3 after
     * 500 ms; an NA then fails the count test (3 < 3), becomes "" and is kept because attempts are
     * used up.
     */
    @Override
    public void handler(String s) {
        synchronized (mRequestLock) {
            // 测试钩子：第一次拉取时注入一次 NA，用于验证重试
            if (mMockNaForNextAttempt && mFetchAttemptCount == 1) {
                mMockNaForNextAttempt = false;
                s = "NA";
                LogUtils.w("[DU][CALLBACK] test hook injects NA for retry verification");
            }
        }
        if ("NA".equalsIgnoreCase(s) && mFetchAttemptCount < MAX_FETCH_COUNT) {
            long retryDelayMs = getRetryDelayMs(mFetchAttemptCount);
            LogUtils.w("[DU][CALLBACK] value=NA, schedule retry after " + retryDelayMs + "ms, nextAttempt=" + (mFetchAttemptCount + 1));
            retryGetDeviceIds(retryDelayMs);
            return;
        }
        String finalValue = normalizeOaid(s);
        boolean finalHasResult = shouldKeepResult(finalValue);
        LogUtils.i("[DU][CALLBACK] rawValue=" + s + ", normalizedValue=" + finalValue + ", keepResult=" + finalHasResult);
        finishRequest(finalValue, finalHasResult);
    }

    private String normalizeOaid(String rawValue) {
        if (rawValue == null || rawValue.isEmpty() || "NA".equalsIgnoreCase(rawValue)) {
            return "";
        }
        return rawValue;
    }

    /**
     * Example: "" after attempt 1 gives false, so the next request fetches again; "" after attempt
     * 3 gives true and is cached.
     */
    private boolean shouldKeepResult(String finalValue) {
        // 真重试最终都失败后，也允许命中内存缓存，避免后续请求继续打数盟。
        return (finalValue != null && !finalValue.isEmpty()) || mFetchAttemptCount >= MAX_FETCH_COUNT;
    }

    private long getRetryDelayMs(int currentAttempt) {
        // Clamps into the table: attempt 1 gives index 0 (300 ms), 2 gives index 1 (500 ms), 0
        // gives 0 and 5 gives 1.
        int index = Math.max(0, Math.min(currentAttempt - 1, RETRY_DELAYS_MS.length - 1));
        return RETRY_DELAYS_MS[index];
    }

    // 初始化门禁：预热期未过或 getQueryID 回调未到（且未超时）时，返回还需等待的毫秒数
    private long getInitGateDelayLocked() {
        // Must be called holding mRequestLock. With init at t=0: at 1000 ms it returns 500; at
        // 2000 ms with no callback it returns the 200 ms poll; once the callback is done, or from
        // 4000 ms on, it returns 0.
        long now = SystemClock.elapsedRealtime();
        long earliestDelayMs = Math.max(0L, mInitEarliestRequestElapsedMs - now);
        if (mInitCallbackDone) {
            return earliestDelayMs;
        }
        if (now >= mInitCallbackDeadlineElapsedMs) {
            LogUtils.w("[DU][INIT] getQueryID callback timeout, open request gate after fallback wait");
            return earliestDelayMs;
        }
        return earliestDelayMs > 0 ? earliestDelayMs : INIT_READY_POLL_INTERVAL_MS;
    }

    /**
     * Only the first call for an active request has any effect; later calls, such as an answer
     * arriving after an interrupt ended the request, return early.
     */
    private void finishRequest(String finalValue, boolean keepResult) {
        List<AppIdsUpdater> callbacks;
        CountDownLatch latchToRelease;
        synchronized (mRequestLock) {
            if (!isRequestActive) {
                return;
            }
            mCachedOaid = finalValue == null ? "" : finalValue;
            hasResult = keepResult;
            isRequestActive = false;
            mInitGateRetryScheduled = false;
            callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            latchToRelease = mPendingLatch;
            mPendingLatch = null;
        }

        LogUtils.i("[DU][FINISH] cachedValue=" + mCachedOaid + ", keepResult=" + keepResult + ", callbackCount=" + callbacks.size() + ", attempt=" + mFetchAttemptCount);
        // The callbacks run outside the lock, so a callback may call oaid again and get the cached
        // result without blocking.
        if (latchToRelease != null && latchToRelease.getCount() > 0) {
            latchToRelease.countDown();
        }

        for (AppIdsUpdater callback : callbacks) {
            if (callback != null) {
                callback.onIdsValid(mCachedOaid);
            }
        }
    }

    /**
     * Callers receive "" when no value was obtained, never null.
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

}
