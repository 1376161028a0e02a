/*
 * Holds the payload of an init reply as a plain data holder: the reply extends BaseResponse and
 * carries its settings in the public data field, whose Data object has one private field plus a
 * getter and setter for each setting. No method parses, checks or converts anything. Each flag is
 * kept as the raw String that was stored, so callers compare with string literals such as "1"
 * rather than with numbers or booleans. Accessor names follow the field spelling as it stands, for
 * example getProtocal_url and getIs_vertify.
 */
package com.valrovan.sdk.dto;

public class InitResponse extends BaseResponse
{
    /**
     * Public and null until assigned, so any caller reading data.getX() has to check data for null
     * first or it throws NullPointerException.
     */
    public Data                 data;

    /**
     * A non-static inner class, so each Data instance is bound to an enclosing InitResponse;
     * building one by hand needs outer.new Data() rather than new Data().
     */
    public class Data
    {
        private String          access_token;               // token
        private String          notice;                     // 获取公告信息
        /**
         * Held as text, so a check must use equals with the string code; comparing with == or
         * parsing it as an int without a null check can fail.
         */
        private String          is_update;                  // 版本自动升级标识: 0 不弹出更新 1 强制升级 2 非强制升级
        private String          is_push;                    // 开启推送
        private String          is_barrage;                 //开启弹幕
        private String          login_notice;               // 登录通告
        private String          pay_notice;                 // 充值通告
        private String          is_log;                     // 是否提交日志: 0 不提交1提交
        private String          barrage_content;            //弹幕内容
        private String          check_login;                // 是否验证登录用户： 0不验证 1验证
        private String          check_pay;                  // 是否验证支付 0 不验证 1验证
        /**
         * One of only two numeric fields; it defaults to 0 when never set, so 0 cannot be told
         * apart from a missing value.
         */
        private long            alive;
        private String          is_ota;
        private String          is_autologin;               // 自动登录接口
        private String          is_pay_failover;            // 订单完成失败的降级接口
        private String          is_vertify;                 // 是否需要实名认证
        private String          vertify_key;                // 实名认证的验证串
        private String          h5_url;                     // 游戏客户信息上传网址
        private String          is_anti_addiction;          // 是否启动认证模块 0 不启动 1启动
        /**
         * Kept as a String, so it must be parsed before any time arithmetic; a null value means it
         * was never set.
         */
        private String          current_time;               // 当前时间
        private String          protocal_url;               // 用户协议的网址
        private String          protocal_version;           // 服务协议版本号
        private String          record_number;              // 版号
        private String          record_number_url;          // 版号网址
        /**
         * Stored as one undivided string; splitting it into its three parts and reading the
         * switch, percentage and link is left entirely to whoever calls getConfig.
         */
        private String          config;                     // 防劫持配置，第一个开关，第二个为百分比，第三个为防劫持接口链接
        private String          protocal_update;
        private String          is_scan;                    // 打包时用 获取游戏盒子设置可以扫码登录 0不可以 1可以
        /**
         * Defaults to 0 when never set, and a period of 0 seconds gives no usable upload interval,
         * so callers should guard against it.
         */
        private int             role_level_interval;        // 角色等级上传频率(s)

        /**
         * Each getter returns the field exactly as stored, with no default substituted, so unset
         * String fields come back as null.
         */
        public String getAccess_token()
        {
            return access_token;
        }

        public void setAccess_token(String access_token)
        {
            this.access_token = access_token;
        }

        public String getNotice()
        {
            return notice;
        }

        public void setNotice(String notice)
        {
            this.notice = notice;
        }

        public String getIs_update()
        {
            return is_update;
        }

        public void setIs_update(String is_update)
        {
            this.is_update = is_update;
        }

        public String getIs_push()
        {
            return is_push;
        }

        public void setIs_push(String is_push)
        {
            this.is_push = is_push;
        }

        public String getIs_barrage()
        {
            return is_barrage;
        }

        public void setIs_barrage(String is_barrage)
        {
            this.is_barrage = is_barrage;
        }

        public String getLogin_notice()
        {
            return login_notice;
        }

        public void setLogin_notice(String login_notice)
        {
            this.login_notice = login_notice;
        }

        public String getPay_notice()
        {
            return pay_notice;
        }

        public void setPay_notice(String pay_notice)
        {
            this.pay_notice = pay_notice;
        }

        public String getIs_log()
        {
            return is_log;
        }

        public void setIs_log(String is_log)
        {
            this.is_log = is_log;
        }

        public String getBarrage_content()
        {
            return barrage_content;
        }

        public void setBarrage_content(String barrage_content)
        {
            this.barrage_content = barrage_content;
        }

        public String getCheck_login()
        {
            return check_login;
        }

        public void setCheck_login(String check_login)
        {
            this.check_login = check_login;
        }

        public String getCheck_pay()
        {
            return check_pay;
        }

        public void setCheck_pay(String check_pay)
        {
            this.check_pay = check_pay;
        }

        /**
         * Returns 0L if setAlive was never called.
         */
        public long getAlive()
        {
            return alive;
        }

        public void setAlive(long alive)
        {
            this.alive = alive;
        }

        public String getIs_ota()
        {
            return is_ota;
        }

        public void setIs_ota(String is_ota)
        {
            this.is_ota = is_ota;
        }

        public String getIs_autologin()
        {
            return is_autologin;
        }

        public void setIs_autologin(String is_autologin)
        {
            this.is_autologin = is_autologin;
        }

        public String getIs_pay_failover()
        {
            return is_pay_failover;
        }

        public void setIs_pay_failover(String is_pay_failover)
        {
            this.is_pay_failover = is_pay_failover;
        }

        public String getIs_vertify()
        {
            return is_vertify;
        }

        public void setIs_vertify(String is_vertify)
        {
            this.is_vertify = is_vertify;
        }

        public String getVertify_key()
        {
            return vertify_key;
        }

        public void setVertify_key(String vertify_key)
        {
            this.vertify_key = vertify_key;
        }

        public String getH5_url()
        {
            return h5_url;
        }

        public void setH5_url(String h5_url)
        {
            this.h5_url = h5_url;
        }

        public String getIs_anti_addiction()
        {
            return is_anti_addiction;
        }

        public void setIs_anti_addiction(String is_anti_addiction)
        {
            this.is_anti_addiction = is_anti_addiction;
        }

        public String getCurrent_time()
        {
            return current_time;
        }

        public void setCurrent_time(String current_time)
        {
            this.current_time = current_time;
        }

        public String getProtocal_url()
        {
            return protocal_url;
        }

        public void setProtocal_url(String protocal_url)
        {
            this.protocal_url = protocal_url;
        }

        public String getProtocal_version()
        {
            return protocal_version;
        }

        public void setProtocal_version(String protocal_version)
        {
            this.protocal_version = protocal_version;
        }

        /**
         * Returns the whole raw config string, not the split parts.
         */
        public String getConfig()
        {
            return config;
        }

        public void setConfig(String config)
        {
            this.config = config;
        }

        public String getProtocal_update()
        {
            return protocal_update;
        }

        public void setProtocal_update(String protocal_update)
        {
            this.protocal_update = protocal_update;
        }

        public String getRecord_number()
        {
            return record_number;
        }

        public void setRecord_number(String record_number)
        {
            this.record_number = record_number;
        }

        public String getRecord_number_url()
        {
            return record_number_url;
        }

        public void setRecord_number_url(String record_number_url)
        {
            this.record_number_url = record_number_url;
        }

        public String getIs_scan()
        {
            return is_scan;
        }

        public void setIs_scan(String is_scan)
        {
            this.is_scan = is_scan;
        }

        /**
         * Returns 0 when never set.
         */
        public int getRole_level_interval()
        {
            return role_level_interval;
        }

        /**
         * Any int is accepted, including zero and negatives; no range check is done here.
         */
        public void setRole_level_interval(int role_level_interval)
        {
            this.role_level_interval = role_level_interval;
        }
    }
}
