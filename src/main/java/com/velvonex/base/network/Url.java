/*
 * Holds the endpoint addresses used by the network layer and the switch between the main and spare
 * domains. Each constant is built once, when the class is initialised, from RequestUrl.BASE_URL,
 * so it names the main domain. HttpHelper swaps the domain per request by string replacement when
 * useSpareUrl is true. The event-tracking address is built from RequestUrl.EVENT_TRACK_URL
 * instead, so that replacement leaves it unchanged unless EVENT_TRACK_URL itself contains
 * BASE_URL.
 */
package com.velvonex.base.network;

import com.velvonex.base.url.RequestUrl;

/**
 * Constants without an access modifier are package-private, so only classes in
 * com.velvonex.base.network can read them; the public ones are reachable from other packages.
 */
public class Url {
    /**
     * Shared by all requests and set to true by HttpHelper after a failed postRequest. Nothing in
     * these files sets it back to false, so once set, every later postRequest and getDomainUrl
     * call uses the spare domain for the rest of the process.
     */
    public static boolean useSpareUrl = false;

    /**
     * 应用初始化
     */
    public static final String BY_INIT = RequestUrl.BASE_URL + "/app/init";
    /**
     * 设备激活
     */
    static final String BY_DEVICE_ACTIVE = RequestUrl.BASE_URL + "/app/active";
    /**
     * 获取浮标状态
     */
    static final String BY_FLOAT_WINDOW = RequestUrl.BASE_URL + "/app/float";
    /**
     * 发送验证码
     */
    static final String BY_SEND_CODE = RequestUrl.BASE_URL + "/app/sms";
    /**
     * 验证验证码
     */
    static final String BY_CHECK_CODE = RequestUrl.BASE_URL + "/app/code";
    /**
     * 随机生成一个账号密码
     */
    static final String BY_GENERATE_ACCOUNT = RequestUrl.BASE_URL + "/account/generate";
    /**
     * 快速游戏
     */
    static final String BY_QUICK_LOGIN = RequestUrl.BASE_URL + "/account/quick";
    /**
     * 账号注册
     */
    static final String BY_ACCOUNT_REGISTER = RequestUrl.BASE_URL + "/account/register";
    /**
     * 账号登录
     */
    static final String BY_ACCOUNT_LOGIN = RequestUrl.BASE_URL + "/account/login";
    /**
     * 手机号登录
     */
    static final String BY_PHONE_LOGIN = RequestUrl.BASE_URL + "/account/phoneLogin";
    /**
     * 自动登录
     */
    static final String BY_AUTO_LOGIN = RequestUrl.BASE_URL + "/account/autoLogin";
    /**
     * 一键登录
     */
    static final String BY_ONE_KEY_LOGIN = RequestUrl.BASE_URL + "/account/oneKeyLogin";
    /**
     * 更改登录凭证(Token)
     */
    static final String BY_CHANGE_TOKEN = RequestUrl.BASE_URL + "/account/token";
    /**
     * 获取用户信息详情
     */
    public static final String BY_USER_INFO_DETAIL = RequestUrl.BASE_URL + "/profile/detail";
    /**
     * 忘记密码
     */
    static final String BY_FORGET_PASSWORD = RequestUrl.BASE_URL + "/profile/forgetPassword";
    /**
     * 获取实名认证信息
     */
    public static final String BY_CERTIFICATION = RequestUrl.BASE_URL + "/profile/auth";
    /**
     * 游戏心跳上报
     */
    public static final String BY_HEARTBEAT = RequestUrl.BASE_URL + "/log/online";
    /**
     * 角色日志上报
     */
    static final String BY_ROLE_LOG = RequestUrl.BASE_URL + "/log/role";
    /**
     * 上传用户操作日志
     */
    static final String BY_UPLOAD_USER_UP_DOWN_LOG = RequestUrl.BASE_URL + "/log/event";
    /**
     * 支付状态查询
     */
    static final String BY_ORDER_QUERY = RequestUrl.BASE_URL + "/go/status";
    /**
     * 自动领取代金券
     */
    static final String BY_AUTO_GET_COUPON = RequestUrl.BASE_URL + "/coupon/autoExchange";
    /**
     * 创建订单
     */
    static final String BY_ORDER = RequestUrl.BASE_URL + "/go/place";
    /**
     * 第三方登录
     */
    static final String BY_OAUTH = RequestUrl.BASE_URL + "/account/thirdLogin";
    /**
     * 获取支付信息
     */
    public static final String BY_GET_ORDER = RequestUrl.BASE_URL + "/go/init";
    /**
     * 发送支付凭证
     */
    static final String BY_SEND_PAY_PROOF = RequestUrl.BASE_URL + "/go/verify";
    /**
     * 信息收集上报
     */
    static final String BY_LOG_APP = RequestUrl.BASE_URL + "/log/app";
    /**
     * 获取打开微游戏的入口参数
     */
    static final String BY_GET_MICRO_GAME_URL = RequestUrl.BASE_URL + "/app/micro";
    /**
     * 获取分享信息
     */
    static final String BY_SHARE_INFO = RequestUrl.BASE_URL + "/app/share";
    /**
     * 获取VIP信息
     */
    static final String BY_GET_VIP_INFO = RequestUrl.BASE_URL + "/app/vip";
    /**
     * 获取消息中心信息列表
     */
    static final String BY_GET_MESSAGE_LIST = RequestUrl.BASE_URL + "/profile/message";
    /**
     * 订阅服务请求
     */
    static final String BY_NOTIFY_SUBSCRIBE = RequestUrl.BASE_URL + "/profile/subscribe";
    /**
     * Public and built on BASE_URL, so when sent through postRequest after a failure it is
     * rewritten to the spare domain like the other BASE_URL addresses.
     */
    public static final String GO_CALLBACK = RequestUrl.BASE_URL + "/go/callback";
    /**
     * 获取场景弹窗列表
     */
    static final String BY_POPUP_LIST = RequestUrl.BASE_URL + "/app/popup";
    /**
     * 事件上报
     */
    public static final String BY_EVENT_TRACK = RequestUrl.EVENT_TRACK_URL + "/api/v1/sdk/report";

    /**
     * 红包弹窗
     */
    public static final String RED_ENVELOPE_POPUP = RequestUrl.BASE_URL + "/red_envelope/mq/popup";
    public static final String RED_ENVELOPE_PLACE = RequestUrl.BASE_URL + "/red_envelope/mq/anchor/place";

    /**
     * 储值卡下单
     */
    public static final String SAVINGS_GO_PLACE = RequestUrl.BASE_URL + "/savings_card/go/place";

    /**
     * 获取当前域名
     */
    public static String getDomainUrl() {
        // HttpHelper uses this value as the replacement for BASE_URL. For example, with the flag
        // true, BASE_URL + "/app/init" is sent as SPARE_URL + "/app/init".
        if (useSpareUrl) {
            return RequestUrl.SPARE_URL;
        } else {
            return RequestUrl.BASE_URL;
        }
    }
}
