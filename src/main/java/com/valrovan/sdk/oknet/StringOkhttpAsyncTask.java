/*
 * Runs one HTTP POST of a BaseRequest on a shared cached thread pool and hands the raw response
 * text to an IResponse listener. onPreExecute registers the task in the static httpTaskStack and
 * calls onStart. doInBackground chooses the OkHttpUtil post method by InterfaceType, trims the
 * body to its last '}' and records any exception. onPostExecute deregisters the task and calls
 * onComplete or onError. A network failure can instead show a dialog whose retry runs a fresh task
 * with the same request and settings, and stopAllHttpTask cancels every registered task.
 */
package com.valrovan.sdk.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.sdk.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StringOkhttpAsyncTask extends BaseAsyncTask<BaseRequest, Void, String> {

    private static final String TAG = "StringOkhttpAsyncTask";
    private BaseRequest mRequest;
    /**
     * Default error, reported when no later step has replaced it.
     */
    private ValroVanFusionException mValroVanException = new ValroVanFusionException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
    private boolean isShowNetworkError = true;
    /**
     * Written in doInBackground and read in onPostExecute. Only an HttpAccessException sets it to
     * true, and that is what makes the retry dialog possible.
     */
    private boolean isNetWorkError = false;
    private IResponse<String> mResponseListener;
    private InterfaceType interfaceType = InterfaceType.SDK;
    public enum InterfaceType {
        SDK, PC, ADV
    }
    /**
     * Holds tasks from onPreExecute until completion or cancellation. AsyncTask runs those
     * callbacks on the main thread, which is where this set is changed.
     */
    public static Set<StringOkhttpAsyncTask> httpTaskStack = new HashSet<StringOkhttpAsyncTask>();
    public static int retryTimesLimit = 2;
    /**
     * Cached pool: each concurrent request gets its own thread, so requests run in parallel rather
     * than one after another.
     */
    public static ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Defaults: the network error dialog is shown and the SDK post method is used.
     */
    public StringOkhttpAsyncTask(IResponse<String> responseListener, Context mContext) {
        super(mContext);
        this.mResponseListener = responseListener;
        this.interfaceType = InterfaceType.SDK;
    }

    public StringOkhttpAsyncTask(IResponse<String> responseListener, Context mContext, boolean isShowNetworkError) {
        super(mContext);
        this.isShowNetworkError = isShowNetworkError;
        this.mResponseListener = responseListener;
        this.interfaceType = InterfaceType.SDK;
    }

    public StringOkhttpAsyncTask(IResponse<String> responseListener, Context mContext, boolean isShowNetworkError, InterfaceType interfaceType) {
        super(mContext);
        this.isShowNetworkError = isShowNetworkError;
        this.mResponseListener = responseListener;
        this.interfaceType = interfaceType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        httpTaskStack.add(this);
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    protected String doHttpPost(BaseRequest requestBean) throws HttpAccessException, ParseJsonException {
        String response = "";
        switch (interfaceType) {
            case SDK:
                response = OkHttpUtil.getInstance(mContext).doPost(requestBean);
                break;
            case PC:
                response = OkHttpUtil.getInstance(mContext).doCpPost(requestBean);
                break;
            case ADV:
                response = OkHttpUtil.getInstance(mContext).doIpV6Post(requestBean);
                break;
        }
        String resultStr = "";
        try {
            // Drop anything after the closing brace of the JSON body
            resultStr = response.substring(0, response.lastIndexOf("}") + 1);
        } catch (Exception e) {
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, requestBean.getApiUrl() + ", " + response, e);
        }
        LogUtil.Network.i("StringOkhttpAsyncTask-response", resultStr);
        return resultStr;
    }


    /**
     * A call with a single BaseRequest selects this overload over AsyncTask's varargs execute, so
     * the task runs on executorService.
     */
    public void execute(BaseRequest request) {
        executeOnExecutor(executorService, new BaseRequest[]{request});
    }

    @Override
    protected String doInBackground(BaseRequest... params) {
        super.doInBackground(params);

        mRequest = params[0];
        String result = "";
        try {

            result = doHttpPost(mRequest);
            isNetWorkError = false;
            // A task cancelled during the request yields null, and AsyncTask then calls
            // onCancelled instead of onPostExecute.
            return isCancelled() ? null : result;
        } catch (HttpAccessException e) {
            e.printStackTrace();
            mValroVanException = e;
            isNetWorkError = true;
        } catch (ParseJsonException e) {
            mValroVanException = e;
            isNetWorkError = false;
        } catch (Exception e) {
            e.printStackTrace();
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR, mRequest.getApiUrl() + ", " + result, e);
            isNetWorkError = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        httpTaskStack.remove(this);
        if (s != null) {
            if (mResponseListener != null) {
                mResponseListener.onComplete(s);
            }
        } else if (s == null && isShowNetworkError && isNetWorkError) {
            new AlertDialog.Builder(mContext).setTitle(Constant.Message.HTTP_TIPS_TITLE)
                    .setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                    .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // AsyncTask refuses a second execute, so retry builds a new task that
                            // reuses the listener, context, flags, interface type and mRequest.
                            StringOkhttpAsyncTask httpTask = new StringOkhttpAsyncTask(mResponseListener, mContext, isShowNetworkError, interfaceType);
                            httpTask.execute(mRequest);
                        }
                    }).setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel reports the same exception that the failed run recorded.
                    if (mResponseListener != null) {
                        mResponseListener.onError(mValroVanException);
                    }
                }
            })
                    .show();
        } else {
            if (mResponseListener != null) {
                mResponseListener.onError(mValroVanException);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        httpTaskStack.remove(this);
        // Only records the cancel error; no listener is called from here.
        mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
    }

    /**
     * cancel(false) does not interrupt requests already running. Each such task later returns
     * null, and its onCancelled then removes it from the set, which does nothing after the clear()
     * here.
     */
    public static void stopAllHttpTask() {
        Iterator<StringOkhttpAsyncTask> iterator = httpTaskStack.iterator();
        while (iterator.hasNext()) {
            StringOkhttpAsyncTask task = iterator.next();
            task.cancel(false);
        }
        httpTaskStack.clear();
    }
}
