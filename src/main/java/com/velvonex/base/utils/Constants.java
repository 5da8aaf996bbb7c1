/*
 * String keys shared across the base utilities, mostly JSON field or request parameter names for
 * login, certification, minor restrictions and device identifiers. FILE_PROVIDER is a suffix
 * rather than a full key.
 */
package com.velvonex.base.utils;

/**
 * 常量
 */
public class Constants {

    /**
     * token
     */
    public static final String ACCESS_TOKEN = "access_token";

    public static final String PHONE = "phone";

    /**
     * Same text as EventConstants.TYPE, so either constant reads the same field.
     */
    public static final String TYPE = "type";
    /**
     * 授权码
     */
    public static final String AUTHORIZE_CODE = "authorize_code";

    public static final String CERTIFICATION = "certification";
    /**
     * The CERTIFICATION_* keys share the "certification" prefix and are separate entries, not
     * nested fields.
     */
    public static final String CERTIFICATION_STATUS = "certification_status";
    public static final String CERTIFICATION_FAILURE_TIME = "certification_failure_time";
    public static final String CERTIFICATION_FAILURE_CONTENT = "certification_failure_content";
    /**
     * 防沉迷标识
     */
    public static final String AUTH_IDENTITY = "auth_identity";

    /**
     * The restriction and tourist-mode keys are plain field names; their values are not defined
     * here.
     */
    public static final String RESTRICT_MINOR_LOGIN = "restrict_minor_login";

    public static final String STRICT_TOURIST_MODE = "strict_tourist_mode";

    public static final String RESTRICT_MINOR_PLAY = "restrict_minor_play";

    public static final String RESTRICT_MINOR_RECHARGE = "restrict_minor_recharge";

    public static final String COUNTRY_CERTIFICATION = "country_certification";

    public static final String CERTIFICATION_PI = "certification_pi";

    public static final String VERIFY_CODE = "verify_code";

    public static final String PASSWORD = "password";

    public static final String USER_NAME = "username";

    public static final String CODE = "code";

    public static final String IS_FIRST = "is_first";

    public static final String EXTRA = "extra";

    public static final String FIRST_ACTIVE_TIME = "first_active_time";

    /**
     * Three device-identifier keys that differ only in their last part.
     */
    public static final String ANDROID_OAID = "android_oaid";
    public static final String ANDROID_VAID = "android_vaid";
    public static final String ANDROID_AAID = "android_aaid";

    /**
     * Begins with a dot, so appended after a package name it gives one dotted name.
     */
    public static final String FILE_PROVIDER = ".velvonex.middleware.fileprovider";
}
