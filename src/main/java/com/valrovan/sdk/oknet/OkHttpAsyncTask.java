/*
 * Adapts a typed IResponse<T> to the string-based StringOkhttpAsyncTask by wrapping it in a
 * listener that parses each body. onStart and transport errors pass straight through; bodies go
 * through Gson and the ret check before they reach the caller.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.google.gson.ln.Gson;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * A StringOkhttpAsyncTask whose body is parsed with Gson into T. A BaseResponse with ret != 0 goes
 * to onError as ValroVanFusionException(ret, msg); a body that does not parse as ParseJsonException -101.
 */
public class OkHttpAsyncTask<T> extends StringOkhttpAsyncTask {

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> clazz, Context context) {
        // Defaults showNetworkError to true.
        this(listener, clazz, context, true);
    }

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> clazz, Context context, boolean showNetworkError) {
        super(parsing(listener, clazz), context, showNetworkError);
    }

    private static <T> IResponse<String> parsing(final IResponse<T> listener, final Class<T> clazz) {
        return new IResponse<String>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onComplete(String body) {
                T result;
                try {
                    result = new Gson().fromJson(body, clazz);
                    // A null parse result is handled like a parse failure, so the caller never
                    // receives a null T.
                    if (result == null) {
                        throw new IllegalStateException("empty body");
                    }
                } catch (Exception e) {
                    // The raw body becomes the exception detail, so toString shows what the server
                    // sent.
                    listener.onError(new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, body, e));
                    return;
                }
                // Only a T derived from BaseResponse is checked. For example,
                // {"ret":1002,"msg":"bad sign"} reaches onError with code 1002 and message "bad
                // sign", while ret 0 reaches onComplete.
                if (result instanceof BaseResponse && ((BaseResponse) result).getRet() != 0) {
                    listener.onError(new ValroVanFusionException(((BaseResponse) result).getRet(), ((BaseResponse) result).getMsg()));
                } else {
                    listener.onComplete(result);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                listener.onError(e);
            }
        };
    }
}
