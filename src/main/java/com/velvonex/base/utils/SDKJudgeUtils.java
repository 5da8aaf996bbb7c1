/*
 * Decides whether login and pay take the switched path. setSwitchSDKFlag reads stored preferences
 * into switchFlag. The two query methods combine that flag with MetaInfo.hasXingchenCode on every
 * call, so they report false until the flag is set and the manifest code matches.
 */
package com.velvonex.base.utils;

import com.velvonex.base.bean.ConfigInfo;

/**
 * 关于SDK切换的,定义一个flag去记录
 * 应该有以下3个状态。
 * 1.登入都用星辰
 * 2.支付星辰
 * 3.都用渠道
 */

public class SDKJudgeUtils {
    private static final int NO_SWITCH = 0;
    private static final int SWITCH_LOGIN_AND_PAY = 1;
    private static final int SWITCH_PAY = 2;
    private static int switchFlag = NO_SWITCH;

    private SDKJudgeUtils() {
    }

    public static void setSwitchSDKFlag() {
        boolean isUseXcLogin = SharedPreferencesHelper.getBoolean("IS_USE_XC_LOGIN");
        // A stored login switch wins and sets both login and pay; the stored SwitchInfo is read
        // only otherwise. The flag is only raised here and is never reset to NO_SWITCH.
        if (isUseXcLogin) {
            switchFlag = SWITCH_LOGIN_AND_PAY;
            return;
        } else {
            //没有切换星辰登入,走星辰切支付
            ConfigInfo.SwitchInfo switchInfo = SharedPreferencesHelper.getObject(ConfigInfo.SwitchInfo.class);
            if (switchInfo == null) {
                return;
            }
            boolean whetherUseXingchenPay = switchInfo.getWhetherUseXingchenPay();
            if (whetherUseXingchenPay) {
                switchFlag = SWITCH_PAY;
            }
        }
    }

    /**
     * 是否有星辰标识
     */
    private static boolean hasXcCode() {
        return MetaInfo.hasXingchenCode();
    }

    public static boolean whetherSwitchXingchenLogin() {
        return switchFlag == SWITCH_LOGIN_AND_PAY && hasXcCode();
    }

    public static boolean whetherSwitchXingchenPay() {
        // SWITCH_LOGIN_AND_PAY also enables pay, through whetherSwitchXingchenLogin.
        return (switchFlag == SWITCH_PAY && hasXcCode()) || whetherSwitchXingchenLogin();
    }

}
