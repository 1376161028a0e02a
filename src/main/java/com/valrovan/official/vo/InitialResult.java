/*
 * Turns the server's initialization response into flat fields that the rest of the SDK reads, for
 * example the buttonInterval used by ClickDebouncer. parse converts string flags to booleans,
 * where only the exact value "1" counts as true. It maps the numeric skin code to a theme name and
 * splits the is_red string into per-entry red-dot flags. It also turns current_time, given in
 * seconds, into a Calendar. response.data must not be null, and current_time must be numeric,
 * because parsing it happens outside any try block.
 */
package com.valrovan.official.vo;

import com.valrovan.official.dto.InitializeResponse;

import java.util.Calendar;

/**
 * 初始化返回结果实体类
 */
public class InitialResult {
    public Calendar currentCalendar;
    public String access_token;
    public String barrage_content;
    public String bbs_url;
    public String customer_url;
    public String user_url;
    public String login_notice;
    public String pay_notice;
    public String txt_qq;
    public String qq;
    public String txt_weixin;
    public String weixin;
    public String txt_phone;
    public String phone;
    /**
     * Compared against ACCOUNT_REG, EMAIL_REG and MOBILE_REG below.
     */
    public String reg_type;// 1账号2邮箱3手机
    public boolean is_all_log = false; // 是否开启全版块红点

    public static final String ACCOUNT_REG = "1";
    public static final String EMAIL_REG = "2";
    public static final String MOBILE_REG = "3";

    public boolean is_autoreg;
    public boolean is_barrage;
    public boolean is_bbs;
    public boolean is_pay;
    public boolean is_customer;
    public boolean is_float;
    public boolean is_log;
    public boolean is_share;
    public boolean is_update;
    public boolean is_user;
    public boolean is_login;
    public boolean is_autologin;
    public String skin;
    /**
     * Set to 3 by parse whenever its numeric-parsing block fails.
     */
    public int login_sec = 0; //小蜜蜂登录位置 0左 1右
    public int bind_sec = 0; //账号绑定位置 0左 1右 2小蜜蜂右边
    public int pos; //小蜜蜂上下位置 0上 1中 2下
    public boolean isFloatPointRed; //悬浮球是否有红点
    public boolean isUCenterRed;//悬浮球用户中心是否有红点
    public boolean isBbsRed; //悬浮球论坛是否有红点
    public boolean isMsgRed;//悬浮球消息是否有红点
    public boolean isGiftRed;//悬浮球礼包是否有红点
    public String notice;// 全局公告内容
    public String appName;

    public String protocalUrl;//隐私协议政策url
    public String protocalVersion;//隐私协议版本号

    public boolean isValroVan;//是否为厂商sdk
    public boolean isHideAllValroVan;//是否隐藏所有品牌相关信息

    public boolean isReg; //是否启用注册
    public boolean isGuest; //是否启用游客
    public boolean isAccountLogin; //是否启用账号密码登录

    public boolean isShowGuestBind; //是否显示绑定游客
    public boolean isShowAccountBind; //是否显示绑定账号

    public int buttonInterval; //按钮防抖间隔（毫秒）

    public boolean isAntiAddiction;

    /**
     * 解析初始化请求结果
     */
    public static InitialResult parse(InitializeResponse response) {
        InitialResult result = new InitialResult();
        result.access_token = response.data.access_token;
        result.appName = response.data.name;
        result.barrage_content = response.data.barrage_content;
        result.bbs_url = response.data.bbs_url;
        result.customer_url = response.data.customer_url;
        // A null, "0" or any value other than "1" gives false.
        result.is_autoreg = "1".equals(response.data.is_autoreg);
        result.is_barrage = "1".equals(response.data.is_barrage);
        result.is_bbs = "1".equals(response.data.is_bbs);
        result.is_customer = "1".equals(response.data.is_customer);
        result.is_float = "1".equals(response.data.is_float);
        // 判断红点是否需要展示
        result.is_log = "1".equals(response.data.is_log);
        // The value "2" turns on both is_log and is_all_log. The value "1" turns on is_log alone.
        if ("2".equals(response.data.is_log)) {
            result.is_log = true;
            result.is_all_log = true;
        } else {
          result.is_all_log = false;
        }

        // 皮肤
        if (response.data.skin == 1) {
            result.skin = "ln4_theme_green";
        } else if (response.data.skin == 2) {
            result.skin = "ln4_theme_dark";
        } else if (response.data.skin == 3) {
            result.skin = "ln4_theme_shine";
        } else if (response.data.skin == 4) {
            result.skin = "ln4_theme_simple";
        } else {
            result.skin = "ln4_theme_common";
        }

        result.is_login = "1".equals(response.data.is_login);
        result.is_pay = "1".equals(response.data.is_pay);
        result.is_share = "1".equals(response.data.is_share);
        result.is_update = "1".equals(response.data.is_update);
        result.is_user = "1".equals(response.data.is_user);
        result.is_autologin = "1".equals(response.data.is_autologin);
        result.login_notice = response.data.login_notice;
        // All of these steps share one try block, so a failure leaves every later field at its
        // default. For example, if bind_sec is not numeric, login_sec is overwritten with 3 even
        // though it parsed, and pos and the red-dot flags stay 0 and false. is_red needs at least
        // five characters, one per entry; "10101" marks the float point, forum and gift entries
        // red.
        try {
            result.login_sec = Integer.parseInt(response.data.login_sec);
            result.bind_sec = Integer.parseInt(response.data.bind_sec);
            result.pos = Integer.parseInt(response.data.pos);
            result.isFloatPointRed = "1".equals(response.data.is_red.substring(0, 1));
            result.isUCenterRed = "1".equals(response.data.is_red.substring(1, 2));
            result.isBbsRed = "1".equals(response.data.is_red.substring(2, 3));
            result.isMsgRed = "1".equals(response.data.is_red.substring(3, 4));
            result.isGiftRed = "1".equals(response.data.is_red.substring(4, 5));
        } catch (Exception e) {
            e.printStackTrace();
            result.login_sec = 3;
        }
        // 联系我们相关
        result.txt_qq = response.data.txt_qq;
        result.qq = response.data.qq;
        result.txt_weixin = response.data.txt_weixin;
        result.weixin = response.data.weixin;
        result.txt_phone = response.data.txt_phone;
        result.phone = response.data.phone;
        // 全局公告
        result.notice = response.data.notice;
        result.pay_notice = response.data.pay_notice;

        // 登录注册相关
        result.reg_type = response.data.reg_type;
        // 个人中心
        result.user_url = response.data.user_url;

        result.protocalUrl = response.data.protocal_url;
        result.protocalVersion = response.data.protocal_version;

        result.isValroVan = "1".equals(response.data.is_valrovan);
        // Always the inverse of isValroVan.
        result.isHideAllValroVan = !"1".equals(response.data.is_valrovan);

        result.isReg = "1".equals(response.data.is_reg);
        result.isGuest = "1".equals(response.data.is_guest);
        result.isAccountLogin = "1".equals(response.data.is_account_login);

        // Both bind options are set only by "1"; any other value leaves both at their default
        // false.
        if ("1".equals(response.data.is_bind)) {
            result.isShowGuestBind = true;
            result.isShowAccountBind = true;
        }

        // current_time is in seconds and is multiplied by 1000 for milliseconds; "60" gives 60000
        // ms. A non-numeric value throws NumberFormatException out of parse.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(response.data.current_time) * 1000);
        result.currentCalendar = calendar;
        
        // 按钮防抖间隔
        result.buttonInterval = response.data.button_interval;

        return result;
    }
}
