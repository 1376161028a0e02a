package com.valrovan.official.vo;

/**
 * A user: the login form's fields, a stored login record (account, token) or the login reply's
 * data, which also says whether the real-name screen is due (1/0 flags, times in seconds).
 */
public class UserBean {
    private String uid;
    private String account;
    private String password;
    private String login_token;
    private int need_cert;
    private int is_force_cert;
    private int show_time;
    private String cert_msg;
    private long current_time;
    private long expire_time;

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public boolean isNeedCert() {
        return need_cert == 1;
    }

    public boolean isForceCert() {
        return is_force_cert == 1;
    }

    public boolean isShowTime() {
        return show_time == 1;
    }

    public String getCert_msg() {
        return cert_msg;
    }

    public long getCurrent_time() {
        return current_time;
    }

    public long getExpire_time() {
        return expire_time;
    }
}
