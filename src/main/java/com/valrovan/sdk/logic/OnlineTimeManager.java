/*
 * Uploads a role's online minutes to the server, with at most one request in flight at a time, and
 * fans the request's callbacks out to a shared set of listeners. upload claims the in-flight flag,
 * and the task's onComplete or onError releases it before it notifies each listener in turn.
 * Listeners are registered on the singleton apart from any upload call, and OnlineTimeTask.exit
 * clears them all.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnlineTimeManager {

    /**
     * Sent as the last argument of every online-time request.
     */
    private static final int CONST_TYPE = 4;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile OnlineTimeManager sInstance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a callback loop iterates,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<IResponse<UploadOnlineResponse>> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Set while one request is in flight. It is cleared on completion, on error, or when the task
     * never starts.
     */
    private final AtomicBoolean mIsUploading = new AtomicBoolean(false);

    private OnlineTimeManager() {
    }

    public static OnlineTimeManager getInstance() {
        if (sInstance == null) {
            synchronized (OnlineTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new OnlineTimeManager();
                }
            }
        }
        return sInstance;
    }

    public void addListener(IResponse<UploadOnlineResponse> listener) {
        if (listener == null) return;
        // addIfAbsent compares with equals, so registering the same listener twice still gives one
        // callback per event.
        mListeners.addIfAbsent(listener);
    }

    public boolean removeListener(IResponse<UploadOnlineResponse> listener) {
        return mListeners.remove(listener);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    public void upload(Context context, String roleid, String serverId, String channel, long onlineMin) {
        if (context == null) {
            return;
        }
        if (!FusionSdkContext.isInitSucc()) {
            return;
        }

        // A call made while a request is in flight is dropped, not queued; its minutes are never
        // sent unless the caller calls upload again later.
        if (!mIsUploading.compareAndSet(false, true)) {
            return;
        }

        OkHttpAsyncTask httpAsyncTask = new OkHttpAsyncTask<>(
                new IResponse<UploadOnlineResponse>() {
                    @Override
                    public void onStart() {
                        // onStart does not release the flag; only onComplete, onError and the
                        // not-started branch do.
                        for (IResponse<UploadOnlineResponse> listener : mListeners) {
                            try {
                                listener.onStart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete(UploadOnlineResponse result) {
                        // The flag is released before the listeners run, so a listener may start
                        // the next upload from inside its own callback.
                        mIsUploading.set(false);
                        for (IResponse<UploadOnlineResponse> listener : mListeners) {
                            try {
                                listener.onComplete(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        mIsUploading.set(false);
                        notifyError(e);
                    }
                }, UploadOnlineResponse.class, context, false);
        httpAsyncTask.setCancelAble(false);
        if (httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpAsyncTask.execute(NetMsgHandler.createUploadOnlineRequest(roleid, serverId, channel, onlineMin, CONST_TYPE));
        } else {
            // No request went out, so the flag is released here; otherwise every later upload
            // would return early.
            mIsUploading.set(false);
        }
    }

    /**
     * Each listener is called inside its own try, so one that throws does not keep the rest from
     * hearing of the error.
     */
    private void notifyError(ValroVanFusionException e) {
        for (IResponse<UploadOnlineResponse> listener : mListeners) {
            try {
                listener.onError(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isUploading() {
        return mIsUploading.get();
    }
}
