/*
 * Gson maps the app init response onto this object by the SerializedName keys. The response has
 * six public sections, each a nested class with private fields and only getters. A key missing
 * from the JSON leaves its field at the Java default, so absent switches read false, numbers read
 * 0 and URLs read null. The nested classes have no setters, so their values are fixed once the
 * response is parsed.
 */
package com.velvonex.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * /app/init 返回的配置，各部分分别保存（SharedPreferencesHelper.saveObject）
 */
public class ConfigInfo {
    /**
     * Each of the six section fields stays null when its key is missing from the response.
     */
    @SerializedName("url_info")
    public UrlInfo urlInfo;
    @SerializedName("switch_info")
    public SwitchInfo switchInfo;
    @SerializedName("init_param")
    public InitParamInfo initParamInfo;
    @SerializedName("update_info")
    public UpdateApkInfo updateApkInfo;
    @SerializedName("log_switch")
    public LogSwitchInfo logSwitchInfo;
    @SerializedName("pay_config")
    public PayConfigInfo payConfigInfo;

    /**
     * 协议、权限等页面地址
     */
    public static class UrlInfo {
        @SerializedName("register_url")
        private String registerUrl;
        @SerializedName("privacy_url")
        private String privacyUrl;
        @SerializedName("agreement_update_url")
        private String agreementUpdateUrl;
        @SerializedName("agreement_confirm_url")
        private String agreementConfirmUrl;
        @SerializedName("permission_agreement_url")
        private String permissionAgreementUrl;
        @SerializedName("permission_request_url")
        private String permissionRequestUrl;

        public String getRegisterUrl() {
            return registerUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getAgreementUpdateUrl() {
            return agreementUpdateUrl;
        }

        public String getAgreementConfirmUrl() {
            return agreementConfirmUrl;
        }

        public String getPermissionAgreementUrl() {
            return permissionAgreementUrl;
        }

        public String getPermissionRequestUrl() {
            return permissionRequestUrl;
        }
    }

    /**
     * 功能开关
     */
    public static class SwitchInfo {
        /**
         * Only this boolean's getter uses a get prefix; the other switches here use is.
         */
        @SerializedName("use_xingchen_pay")
        private boolean whetherUseXingchenPay;
        @SerializedName("re_show_privacy")
        private boolean reShowPrivacy;
        @SerializedName("show_agreement_confirm")
        private boolean showAgreementConfirm;
        @SerializedName("show_user_protocol")
        private boolean showUserProtocol;
        @SerializedName("show_privacy")
        private boolean showPrivacy;
        @SerializedName("show_permission_agreement")
        private boolean showPermissionAgreement;
        /**
         * Unlike the other switches this is an int, so a missing key reads 0.
         */
        @SerializedName("permission_tip_status")
        private int permissionTipStatus;

        public boolean getWhetherUseXingchenPay() {
            return whetherUseXingchenPay;
        }

        public boolean isReShowPrivacy() {
            return reShowPrivacy;
        }

        public boolean isShowAgreementConfirm() {
            return showAgreementConfirm;
        }

        public boolean isShowUserProtocol() {
            return showUserProtocol;
        }

        public boolean isShowPrivacy() {
            return showPrivacy;
        }

        public boolean isShowPermissionAgreement() {
            return showPermissionAgreement;
        }

        public int getPermissionTipStatus() {
            return permissionTipStatus;
        }
    }

    /**
     * 初始化参数
     */
    public static class InitParamInfo {
        /**
         * 权限再次申请间隔（小时）
         */
        @SerializedName("permission_request_interval")
        private int permissionRequestInterval;

        /**
         * Hours, per the field comment; for example, 24 hours is 86,400,000 ms if turned into a
         * millisecond delay.
         */
        public int getPermissionRequestInterval() {
            return permissionRequestInterval;
        }
    }

    /**
     * 更新信息
     */
    public static class UpdateApkInfo {
        @SerializedName("update")
        private boolean update;
        @SerializedName("force_update")
        private boolean forceUpdate;
        @SerializedName("package_url")
        private String packageUrl;
        /**
         * package_size is kept as a String, so its unit and format are whatever the server sends.
         */
        @SerializedName("package_size")
        private String packageSize;

        public boolean isUpdate() {
            return update;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public String getPackageSize() {
            return packageSize;
        }
    }

    /**
     * 日志上报开关
     */
    public static class LogSwitchInfo {
        @SerializedName("send_role_info")
        private boolean sendRoleInfo;
        @SerializedName("send_user_event")
        private boolean sendUserEvent;

        public boolean whetherSendRoleInfo() {
            return sendRoleInfo;
        }

        public boolean whetherSendUserEvent() {
            return sendUserEvent;
        }
    }

    /**
     * 订单轮询配置
     */
    public static class PayConfigInfo {
        /**
         * Read as a plain int count; a missing key gives 0.
         */
        @SerializedName("order_polling_times")
        private int orderPollingTimes;
        /**
         * 轮询间隔（秒）
         */
        @SerializedName("order_polling_interval")
        private int orderPollingInterval;

        public int getOrderPollingTimes() {
            return orderPollingTimes;
        }

        /**
         * Seconds, per the field comment; for example, 5 is 5000 ms when turned into a millisecond
         * delay.
         */
        public int getOrderPollingInterval() {
            return orderPollingInterval;
        }
    }
}
