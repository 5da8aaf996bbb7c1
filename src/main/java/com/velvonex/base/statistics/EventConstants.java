/*
 * Holds the module names, field keys and integer codes used when building tracking events. Module
 * names are strings such as "agentsdk_login" or "xcsdk_pay", keys name fields in the event data,
 * and the int codes are values for those fields. Codes are unique only within their own group:
 * FIRST_ACTIVE, XC_LOGIN_ACCOUNT, XC_LOGIN_TYPE_FIRST, XC_PAGE_FIRST_REGISTER and SUCCEED are all
 * 1, and CP_CALL, EXIT_GAME, AGENT_CALL_LOGOUT, XC_USER_PROTOCOL_DIALOG and
 * XC_PAGE_PHONE_REGISTER_LOGIN are all 3, so a code only has meaning together with the module and
 * key it is sent under. The three privacy switch codes are strings, not ints, and are compared as
 * text.
 */
package com.velvonex.base.statistics;

/**
 * 事件埋点常量
 */

public class EventConstants {

    /**
     * 初始化事件
     */
    public static final String MODULE_INIT = "agentsdk_init";

    /**
     * 启动游戏事件
     */
    public static final int FIRST_ACTIVE = 1;

    /**
     * 联运版隐私协议更新
     */
    public static final int PRIVACY_UPDATE = 2;

    /**
     * 登录事件
     */
    public static final String MODULE_LOGIN = "agentsdk_login";

    /**
     * Same text as the prefix of the MODULE_XC_* module names, for example "xcsdk" in
     * "xcsdk_login".
     */
    public static final String XCSDK = "xcsdk";

    /**
     * 登录phone
     */
    public static final int XC_LOGIN_PHONE = 12;

    /**
     * 快速登录
     */
    public static final int XC_LOGIN_QUICK = 13;

    /**
     * 登录account
     */
    public static final int XC_LOGIN_ACCOUNT = 1;
    /**
     * 已经注册过的用户，登录方式
     */
    public static final String XC_LOGIN_TYPE = "login_type";

    /**
     * 第一次注册进入游戏，第一次登录
     */
    public static final int XC_LOGIN_TYPE_FIRST = 1;

    /**
     * 第二次登陆的登陆方式
     */
    public static final int XC_LOGIN_TYPE_NO_FIRST = 2;

    /**
     * 自动登录
     */
    public static final int XC_LOGIN_AUTO = 4;

    /**
     * 一键登陆
     */
    public static final int XC_LOGIN_ONE_KEY = 15;

    /**
     * 注册登陆
     */
    public static final int XC_REGISTER_ACCOUNT = 14;

    /**
     * Shares value 1 with XC_PERSON_CENTER_SWITCH_ACCOUNT's neighbour codes in other groups;
     * within the switch-account group it is told apart from XC_PERSON_CENTER_SWITCH_ACCOUNT (2).
     */
    public static final int XC_LOGIN_TIPS_SWITCH_ACCOUNT = 1;

    /**
     * Second switch-account source; only 1 and 2 are defined for this group.
     */
    public static final int XC_PERSON_CENTER_SWITCH_ACCOUNT = 2;

    /**
     * 第一次注册页面
     */
    public static final int XC_PAGE_FIRST_REGISTER = 1;
    /**
     * 账号注册登陆
     */
    public static final int XC_PAGE_ACCOUNT_REGISTER_LOGIN = 2;

    /**
     * 手机快速注册登陆
     */
    public static final int XC_PAGE_PHONE_REGISTER_LOGIN = 3;

    /**
     * 第一次注册页面使用账号登陆
     */
    public static final int XC_PAGE_BUTTON_ACCOUNT = 1;

    /**
     * 第一次注册页面,手机号注册
     */
    public static final int XC_PAGE_BUTTON_PHONE = 2;

    /**
     * 第一次注册页面,快速注册
     */
    public static final int XC_PAGE_BUTTON_QUICK = 3;

    /**
     * 用户协议弹窗
     */
    public static final int XC_USER_PROTOCOL_DIALOG = 3;

    /**
     * 隐私协议弹窗
     */
    public static final int XC_PRIVACY_PROTOCOL_DIALOG = 4;

    /**
     * 注册页面,以有账号，登陆
     */
    public static final int XC_PAGE_BUTTON_ALREADY_ACCOUNT = 4;

    /**
     * 注册页面，其他方式登陆
     */
    public static final int XC_PAGE_BUTTON_OTHER = 5;

    /**
     * 一键登陆
     */
    public static final int XC_PAGE_BUTTON_ONEKEY = 6;

    /**
     * 中间件的事件key值
     */
    public static final String MODULE = "module";

    /**
     * Field key whose values are the XC_PAGE_BUTTON_* codes 1 to 6.
     */
    public static final String BUTTON = "button";

    /**
     * Field key whose value is SUCCEED (1) or FAIL (0).
     */
    public static final String RESULT = "result";

    public static final String INFORMATION = "information";

    /**
     * Value for RESULT; the same number 1 means different things under other keys.
     */
    public static final int SUCCEED = 1;

    public static final int FAIL = 0;

    /**
     * Field key name only; its value is supplied by the code that builds the event.
     */
    public static final String FAIL_DETAIL = "fail_detail";

    public static final String AGENT = "agent";

    public static final String SCENE = "scene";

    /**
     * Plain field key strings, defined here so every event uses the same spelling.
     */
    public static final String ACTION = "action";

    /**
     * 支付事件
     */
    public static final String MODULE_PAY = "agentsdk_pay";

    /**
     * 订单号
     */
    public static final String GAME_ORDER_ID = "game_order_id";

    /**
     * 优惠券码
     */
    public static final String COUPON_CODE = "coupon_code";

    /**
     * 产品的ID
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * 区服的ID
     */
    public static final String SERVER_ID = "server_id";
    /**
     * 角色的ID
     */
    public static final String ROLE_ID = "role_id";

    /**
     * Field key; its value is supplied by the caller, not defined in this class.
     */
    public static final String CHANNEL = "channel";

    /**
     * Field key whose only defined value here is PAY_SCENE_GAME.
     */
    public static final String PAY_SCENE = "pay_scene";

    /**
     * Value for PAY_SCENE; the number 1 is reused by codes in other groups.
     */
    public static final int PAY_SCENE_GAME = 1;

    /**
     * 外部通知事件
     */
    public static final String MODULE_AGENT_NOTIFY = "agentsdk_notify";

    /**
     * 星辰微信支付
     */
    public static final int XC_PAY_WECHAT = 5;

    /**
     * 星辰支付宝支付
     */
    public static final int XC_PAY_ALI = 6;

    /**
     * 联运版cp调用退出事件
     */
    public static final int CP_CALL = 3;

    /**
     * 星辰联运版用户点击退出游戏按钮
     */
    public static final int EXIT_GAME = 3;

    /**
     * Same string as Constants.TYPE in com.velvonex.base.utils, so the two are interchangeable as
     * keys.
     */
    public static final String TYPE = "type";

    /**
     * 中间件的事件key值
     */
    public static final String SWITCH_RESULT = "switch_result";

    /**
     * 登录态失效，用户退出游戏
     */
    public static final int AGENT_CALL_LOGOUT = 3;

    /**
     * 实名认证
     */
    public static final String MODULE_REALNAME = "agentsdk_realname";

    /**
     * 星辰登录事件
     */
    public static final String MODULE_XC_LOGIN = "xcsdk_login";

    /**
     * 星辰外部通知事件
     */
    public static final String MODULE_XC_NOTIFY = "xcsdk_notify";

    /**
     * 星辰支付事件
     */
    public static final String MODULE_XC_PAY = "xcsdk_pay";

    /**
     * 隐私协议开关
     */
    public static final String MODULE_PRIVACY = "privacy_information";

    /**
     * 同意协议再次提示开关
     */
    public static final String PRIVACY_AGREEMENT_REMIND_SWITCH = "2";

    /**
     * 未注册静默注册开关
     */
    public static final String QUICK_REG_PROTOCOL_SWITCH = "3";

    /**
     * 协议同意弹窗
     */
    public static final String AGREEMENT_CONFIRM_SWITCH = "1";

}
