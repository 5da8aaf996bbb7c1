// Stand-in for the YSDK entry point (com.tencent.ysdk.api.YSDKApi): sign-in and billing.
// Sign-in always succeeds (asynchronously, on the main looper) with a login record of platform QQ
// whose open id is stable for the device and whose tokens are new for each sign-in.
// Billing answers "not paid" (the user cancelled) unless a test has called
// setRechargeAnswersPaidForTest(true). Role reports and anti-addiction calls are only recorded.
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

public class YSDKApi {
    private static final String TAG = "YSDKApi(stand-in)";
    private static final String PF = "ysdk_qq_android";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The current login record; null when signed out. */
    private static UserLoginRet record;
    private static boolean rechargeAnswersPaid;
    private static long gameStartTime;

    public static void init() {
        Log.d(TAG, "init");
    }

    public static void setSensitivePermissionSwitchStatus(boolean on) {
        Log.d(TAG, "sensitive permission switch: " + on);
    }

    /** Signs in (no screen here): answers success on the main looper. */
    public static void loginWithUi(final YsdkLoginConfig config, final IYsdkLoginCallback callback) {
        Log.d(TAG, "loginWithUi " + config);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                UserLoginRet ret;
                synchronized (YSDKApi.class) {
                    if (record == null || !config.isAutoLogin()) {
                        record = newRecord();
                    }
                    ret = copy(record);
                }
                Log.d(TAG, "login success " + ret);
                callback.onYsdkLoginSuccess(ret, new IYsdkLoginController() {
                    @Override
                    public void onGameLoginSuccess() {
                        Log.d(TAG, "game accepted the login");
                    }
                });
            }
        });
    }

    /** Fills ret with the current login record; flag stays non-zero when signed out. Returns flag. */
    public static synchronized int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = -1;
            ret.platform = ePlatform.None.val();
            return ret.flag;
        }
        copyInto(record, ret);
        return ret.flag;
    }

    public static synchronized void logout() {
        Log.d(TAG, "logout " + (record == null ? "(not signed in)" : record.open_id));
        record = null;
    }

    /**
     * Recharge of saveValue game coins in zone zoneId; ysdkExtInfo is passed through.
     * Answers on the main looper: not paid (ret 1, flag 4001 user cancelled, payState 1) unless a
     * test switched paid answers on.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExtInfo, final PayListener listener) {
        final PayRet payRet = new PayRet();
        if (rechargeAnswersPaid) {
            payRet.ret = 0;
            payRet.flag = 0;
            payRet.payState = 0;
        } else {
            payRet.ret = 1;
            payRet.flag = 4001;
            payRet.payState = 1;
        }
        Log.d(TAG, "recharge zone=" + zoneId + " value=" + saveValue + " canChange=" + isCanChange
                + " ext=" + ysdkExtInfo + " -> " + payRet);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(payRet);
            }
        });
    }

    /** Only a test may call this: makes later recharges answer paid (true) or not paid (false). */
    public static void setRechargeAnswersPaidForTest(boolean paid) {
        rechargeAnswersPaid = paid;
    }

    public static synchronized void setAntiAddictGameStart() {
        gameStartTime = System.currentTimeMillis();
        Log.d(TAG, "anti-addiction: game start");
    }

    public static synchronized void setAntiAddictGameEnd() {
        long played = gameStartTime == 0 ? 0 : (System.currentTimeMillis() - gameStartTime) / 1000;
        gameStartTime = 0;
        Log.d(TAG, "anti-addiction: game end, played " + played + " s");
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                          long createTime, int level, long updateTime, Map<String, String> extra) {
        Log.d(TAG, "role report: server=" + serverId + "/" + serverName + " role=" + roleId + "/" + roleName
                + " level=" + level + " created=" + createTime + " updated=" + updateTime);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static UserLoginRet newRecord() {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = ePlatform.QQ.val();
        ret.open_id = hex(digest("MD5", Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.BOARD + "|"
                + Build.HARDWARE + "|" + Build.FINGERPRINT)).toUpperCase();
        ret.pf = PF;
        String accessToken = randomHex(16);
        ret.setTokens(accessToken, randomHex(16));
        ret.pf_key = hex(digest("SHA-256", ret.open_id + "|" + ret.pf + "|" + accessToken)).substring(0, 32);
        return ret;
    }

    private static UserLoginRet copy(UserLoginRet from) {
        UserLoginRet to = new UserLoginRet();
        copyInto(from, to);
        return to;
    }

    private static void copyInto(UserLoginRet from, UserLoginRet to) {
        to.flag = from.flag;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.setTokens(from.getAccessToken(), from.getPayToken());
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
