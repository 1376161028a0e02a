package com.valrovan.sdk.common;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the SDK's request tasks: keeps the context they run for.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context mContext;
    /**
     * Whether the user may cancel the request; the tasks here show no progress UI, so it is only kept.
     */
    protected boolean mCancelAble = true;

    public BaseAsyncTask(Context context) {
        mContext = context;
    }

    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
