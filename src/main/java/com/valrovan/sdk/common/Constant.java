/*
 * Groups SDK-wide values. Message holds localized texts loaded from string resources, Persistence
 * holds fixed storage names, and Api holds endpoint paths and picks hosts by the region key
 * FusionSdkContext.host. Message.init goes through ResourcesUtil, so it must run after
 * ValroVanContext.context and the language are set. Until it runs, SDK_VERSION and every Message
 * text are null.
 */
package com.valrovan.sdk.common;

import android.content.res.Resources;

import com.valrovan.official.util.ResourcesUtil;

import java.util.List;

public class Constant {

    /**
     * This flag is mutable and starts as true; other code can change it at run time.
     */
    public static boolean DEBUG = true;
    /**
     * Read from a string resource by Message.init rather than fixed in code.
     */
    public static String SDK_VERSION;

    public static final class Message {
        public static String ORDER_FAIL;// 请求订单失败
        public static String PLATFORM_INIT_FAIL;// 第三方初始化失败
        public static String PLATFORM_LOGIN_FAIL;// 第三方登录失败
        public static String PLATFORM_PAY_FAIL;// 第三方支付失败
        public static String UPDATE_CHECK_FAIL;// 更新检查失败
        public static String UPDATE_VERIFY_FAIL;// 更新验证失败
        public static String UPDATE_PATCHING;// 更新中
        public static String UPDATE_PATCH_FAIL;// 更新失败
        public static String INIT_NO_APPSECRET;// 未配置SDK秘钥
        public static String INIT_NO_APPSECRET_TIPS;
        public static String INIT_NO_APPID;// 未配置SDK ID
        public static String INIT_NO_APPID_TIPS;
        public static String FORCE_UPDATE;// 最新版本标题
        public static String GLOBAL_NOTICE;// 全局公告
        public static String PAY_REQUEST_FAIL;// 支付请求失败
        public static String AUTO_LOGIN_FAIL;// 自动登录失败
        public static String NO_PAYMENT;// 无支付平台

        public static String DEFAULT_APPNAME;// 默认应用名称
        public static String NOT_INIT;// 未初始化

        // 网络请求相关
        public static String HTTP_ERROR;// 请求失败
        public static String HTTP_PARSE_ERROR;// 解析错误
        public static String HTTP_CANCEL;// 请求被取消
        public static String HTTP_JSON_ERROR;// JSON解析错误
        public static String HTTP_UNKNOW_ERROR;// 未知错误
        public static String HTTP_DOWNLOAD_ERROR;// 下载失败
        public static String HTTP_STATUS_ERROR;// 请求状态错误

        public static String HTTP_CONNECT_ERROR;// 无法连接服务器提示
        public static String HTTP_SERVER_ERROR;// 服务器内部错误
        public static String HTTP_TIPS_TITLE;
        public static String HTTP_TIPS_MESSAGE;
        public static String HTTP_TIPS_RETRY;
        public static String HTTP_TIPS_CANCEL;

        // 加密相关
        public static String MCRYPT_NULL_ERROR;// 内容为空
        public static String MCRYPT_ENCRYPT_ERROR;// 加密错误
        public static String MCRYPT_DECRYPT_ERROR;// 解密错误

        public static String INIT_NO_AD;// 无初始化广告
        public static String INIT_NO_AD_TIPS;
        public static String INIT_NO_ADVERSION;// 无初始化广告版本
        public static String INIT_NO_ADVERSION_TIPS;


        /**
         * Assigned by init; s() depends on it, so it works only after init has run.
         */
        private static Resources r;

        public static void init() {
            // These Resources already carry the locale applied by setupLocale, so every text below
            // is in the configured language.
            r = ResourcesUtil.get().getResources();
            SDK_VERSION = s("lnfusion_version");

            ORDER_FAIL = s("lnfusion_order_fail");
            NOT_INIT = s("lnfusion_not_init");
            PLATFORM_INIT_FAIL = s("lnfusion_platform_init_fail");
            PLATFORM_LOGIN_FAIL = s("lnfusion_platform_login_fail");
            PLATFORM_PAY_FAIL = s("lnfusion_platform_pay_fail");
            DEFAULT_APPNAME = s("lnfusion_default_appname");

            UPDATE_CHECK_FAIL = s("lnfusion_update_check_fail");
            UPDATE_VERIFY_FAIL = s("lnfusion_update_verify_fail");
            UPDATE_PATCHING = s("lnfusion_update_patching");
            UPDATE_PATCH_FAIL = s("lnfusion_update_patch_fail");

            INIT_NO_APPSECRET = s("lnfusion_init_no_appsecret");
            INIT_NO_APPSECRET_TIPS = s("lnfusion_init_no_appsecret_tips");
            INIT_NO_APPID = s("lnfusion_init_no_appid");
            INIT_NO_APPID_TIPS = s("lnfusion_init_no_appid_tips");
            INIT_NO_AD = s("lnfusion_init_no_ad");
            INIT_NO_AD_TIPS = s("lnfusion_init_no_ad_tips");
            INIT_NO_ADVERSION = s("lnfusion_init_no_adversion");
            INIT_NO_ADVERSION_TIPS = s("lnfusion_init_no_adversion_tips");

            FORCE_UPDATE = s("lnfusion_force_update");
            GLOBAL_NOTICE = s("lnfusion_global_notice");
            PAY_REQUEST_FAIL = s("lnfusion_pay_request_fail");
            AUTO_LOGIN_FAIL = s("lnfusion_auto_login_fail");
            NO_PAYMENT = s("lnfusion_no_payment");


            HTTP_ERROR = s("lnsdk_http_error");
            HTTP_PARSE_ERROR = s("lnsdk_http_parse_error");
            HTTP_CANCEL = s("lnsdk_http_cancel");
            HTTP_JSON_ERROR = s("lnsdk_http_json_error");
            HTTP_UNKNOW_ERROR = s("lnsdk_http_unknow_error");
            HTTP_DOWNLOAD_ERROR = s("lnsdk_http_download_error");
            HTTP_STATUS_ERROR = s("lnsdk_http_status_error");
            HTTP_CONNECT_ERROR = s("lnsdk_http_connect_error");
            HTTP_SERVER_ERROR = s("lnsdk_http_server_error");
            HTTP_TIPS_TITLE = s("lnsdk_http_tips_title");
            HTTP_TIPS_MESSAGE = s("lnsdk_http_tips_message");
            HTTP_TIPS_RETRY = s("lnsdk_http_tips_retry");
            HTTP_TIPS_CANCEL = s("lnsdk_http_tips_cancel");

            MCRYPT_NULL_ERROR = s("lnsdk_mcrypt_null_error");
            MCRYPT_ENCRYPT_ERROR = s("lnsdk_mcrypt_encrypt_error");
            MCRYPT_DECRYPT_ERROR = s("lnsdk_mcrypt_decrypt_error");



        }

        /**
         * Resolves the name to an id in the app package, then reads the text. A missing name
         * yields id 0, and getString then throws Resources.NotFoundException, which stops init
         * partway and leaves the remaining fields null.
         */
        private static String s(String id) {
            return r.getString(ResourcesUtil.get().getString(id));
        }
    }

    public static final class Persistence {
        /**
         * Data is stored under these names, so renaming one means anything already saved under the
         * old name is no longer found.
         */
        public static final String DATA_BASE = "valrovan.db";

        public static final String PREFERENCE_ERROR_FILE = "fusion_error_log";
        public static final String PREFERENCE_ERROR_KEY = "fusion_error_msg";

        public static final String PREFERENCE_TIME_RECORD_FILE = "time_record";

        public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";
        public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "ln_uuid";

        public static final String DATA_PREFERENCE_OAID = "oaid";
        public static final String DATA_PREFERENCE_OAID_KEY = "ln_oaid";

        public static final String CACHE_FOLDER = "valrovan";
        public static final String PROTOCOL = "protocol";

        public static final String IS_FIRST_OPEN = "is_first_open";
        public static final String IS_FIRST_OPEN_KEY = "is_first_open_key";
    }

    public static final class Api {

        /**
         * Each path starts with a slash and carries no host; the host comes from the getHosts
         * family of methods at the end of this class.
         */
        public static final String VERIFY_QRCODE = "/pc/user/checkQrcode";
        public static final String GET_PC_LOGIN_CODE = "/cp/user/getLoginCode";

        // 获取假返利的key
        public static final String GET_FAKE_REBATE_KEY = "vavSlt6Z7KOH/E70Dryl/w==";

        // 假返利倒计时
        public static final String GET_FAKE_REBATE = "/api/App/countDownCover";

        // 从服务器获取假返利数据
        public static final String GET_REBATE = "/sdk/app/getRebateV2";

        // 用户领取假覆盖活动信息
        public static final String REBATE_ACT = "/sdk/app/getRebateActV2";

        // 检查返利是否完成
        public static final String CHECK_REBATE = "/sdk/app/checkRebateFinish";

        public static final String GET_IP = "/getip";// ip接口
        public static final String INIT = "/sdk/app/initialize";// 初始化
        public static final String LOGIN = "/sdk/user/login";// 登录
        public static final String CHECK_LOGIN = "/sdk/user/check";// 登录状态校验
        public static final String CHECK_EMULATOR = "/sdk/app/checkDeviceIsEmulator";// 模拟器检测
        public static final String CHECK_PAY = "/sdk/pay/check";// 防沉迷检测
        public static final String COLLECT_ROLE = "/sdk/role/collect";// 防沉迷数据收集
        public static final String ONLINE_UPLOAD = "/sdk/user/online";// 防沉迷数据收集

        public static final String ORDER = "/sdk/pay/request";// 获取订单
        public static final String ORDER_STATUS = "/sdk/pay/getOrderPayStatus";// 获取订单支付状态
        public static final String GOOGLE_PAY_CONSUME = "/sdk/google/notify";// 谷歌支付通知
        public static final String YSDK_PAY_NOTIFY = "/sdk/ysdk/notify";// YSDK支付通知

        public static final String REPORT_BUG = "/sdk/report/bug";// 问题上报
        public static final String CHECK_UPDATE = "/sdk/check/update";// 版本检查
        public static final String CHECK_UPDATE_NEW = "/sdk/check/forcedUpdatePopup"; // 强制更新弹窗
        public static final String CHECK_UPDATE_COMPAT = "/sdk/check/compatupdate";// 兼容版本检查
        public static final String CHECK_UPDATE_DIFF = "/sdk/check/diff";// 补丁差分包
        public static final String REDIRECT_URL = "/sdk/user/redirect";// 更新WebView地址
        public static final String ACTIVATE = "/sdk/app/logo";// 服务端激活
        public static final String PIC_POPUP = "/sdk/popup/sdkPushPopup";// 图片弹框
        public static final String PIC_POPUP_BEHAVIOR = "/sdk/popup/recordBehavior";// 图片弹框行为记录

        /**
         * This path goes with the host from getWsHost, not with the HTTP host lists.
         */
        public static final String WEBSOCKET_URL = "/ws";// websocket连接

        /**
         * Looks up the list for FusionSdkContext.host and falls back to the "cn" list for an
         * unknown key; HashMap also accepts null as a lookup key. For example, "cn-debug" gives
         * the single debug host, while "us" gives the "cn" list.
         */
        public static List<HostList.Host> getHosts() {
            if (HostList.HOSTS.containsKey(FusionSdkContext.host)) {
                return HostList.HOSTS.get(FusionSdkContext.host);
            } else {
                return HostList.getDefault();
            }
        }

        /**
         * AdvHostList as built holds only "cn", so every key ends with the "cn" list, either
         * directly or through getDefault.
         */
        public static List<AdvHostList.Host> getAdvHosts() {
            if (AdvHostList.HOSTS.containsKey(FusionSdkContext.host)) {
                return AdvHostList.HOSTS.get(FusionSdkContext.host);
            } else {
                return AdvHostList.getDefault();
            }
        }

        /**
         * WsHost holds only "cn", so as with the ad hosts, every key resolves to that one
         * websocket host.
         */
        public static WsHost.Host getWsHost() {
            if (WsHost.HOSTS.containsKey(FusionSdkContext.host)) {
                return WsHost.HOSTS.get(FusionSdkContext.host);
            } else {
                return WsHost.getDefault();
            }
        }

        /**
         * Ignores the region key and always returns the "protocol" list.
         */
        public static List<HostList.Host> getProtocolHosts() {
            return HostList.getProtocolHost();
        }
    }
}
