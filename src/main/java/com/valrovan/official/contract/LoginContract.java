package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * Login screen and its presenter.
 */
public interface LoginContract {

    interface View {
        void onLoginSuccess(UserBean userBean);
    }

    interface Presenter {
        /** Posts the account and password of the bean. */
        void doLogin(UserBean bean);

        void doGuestLogin();

        /** The stored records (account and token), in a list the caller may change. */
        List<UserBean> getLoginRecord();

        /** The record of the last login, or null. */
        UserBean getLastUser();

        void removeLoginRecord(String account);
    }
}
