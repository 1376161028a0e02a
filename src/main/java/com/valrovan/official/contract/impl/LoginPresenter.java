/*
 * Sends account or guest logins through OkHttpAsyncTask and keeps login records in two private
 * SharedPreferences files. A successful reply stores account to token in ln_login_record and the
 * account in ln_login_last under "account", then passes the user to the view. A failure only shows
 * a toast. The record methods read and edit the same files, so records outlive the presenter.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.dto.LoginResponse;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts the logins and keeps the login records: account -> token in one preferences file, the
 * last account in another. Made before the screen's onCreate, so the context is only used later.
 */
public class LoginPresenter implements LoginContract.Presenter {
    private static final String LOGIN = "/official/user/login";
    private static final String GUEST_LOGIN = "/official/user/guestLogin";
    private static final String RECORD_FILE = "ln_login_record";
    private static final String LAST_FILE = "ln_login_last";
    private static final String LAST_KEY = "account";

    private final Context mContext;
    private final LoginContract.View mView;

    public LoginPresenter(Context context, LoginContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void doLogin(UserBean bean) {
        // Map.of rejects nulls, so the bean's account and password must both be set.
        post(LOGIN, Map.of("account", bean.getAccount(), "password", bean.getPassword()));
    }

    @Override
    public void doGuestLogin() {
        // The guest login sends AndroidUtil.getUniqueID in place of credentials.
        post(GUEST_LOGIN, Map.of("device_id", AndroidUtil.getUniqueID(mContext)));
    }

    /** Success saves the record and tells the screen; a refusal shows the server's message. */
    private void post(String path, Map<String, String> fields) {
        new OkHttpAsyncTask<>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(LoginResponse response) {
                UserBean user = response.data;
                // apply updates the in-memory preferences at once and writes to disk later, so
                // getLoginRecord already sees the record when the view hears of the login; a new
                // login for the same account replaces its token.
                records().edit().putString(user.getAccount(), user.getLogin_token()).apply();
                // Holds one account only; each success overwrites it.
                prefs(LAST_FILE).edit().putString(LAST_KEY, user.getAccount()).apply();
                mView.onLoginSuccess(user);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // The view gets no callback on failure; the toast is the only sign of the server's
                // message.
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, LoginResponse.class, mContext).execute(new FusionRequest(path, new JSONObject(fields)));
    }

    @Override
    public List<UserBean> getLoginRecord() {
        List<UserBean> list = new ArrayList<>();
        // getAll gives no fixed order, so the list order is not guaranteed; the String cast holds
        // because this class only writes strings here.
        for (Map.Entry<String, ?> e : records().getAll().entrySet()) {
            list.add(record(e.getKey(), (String) e.getValue()));
        }
        return list;
    }

    @Override
    public UserBean getLastUser() {
        // With no last account the default empty name usually finds no token and the result is
        // null; a last account whose record was removed also gives null.
        String account = prefs(LAST_FILE).getString(LAST_KEY, "");
        String token = records().getString(account, null);
        return token == null ? null : record(account, token);
    }

    @Override
    public void removeLoginRecord(String account) {
        // Only the record file changes; the last-account entry stays, and getLastUser then returns
        // null for it.
        records().edit().remove(account).apply();
    }

    /**
     * Rebuilt records carry only account and token; other fields keep defaults, so isNeedCert is
     * false.
     */
    private static UserBean record(String account, String token) {
        UserBean bean = new UserBean();
        bean.setAccount(account);
        bean.setLogin_token(token);
        return bean;
    }

    private SharedPreferences records() {
        return prefs(RECORD_FILE);
    }

    private SharedPreferences prefs(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
