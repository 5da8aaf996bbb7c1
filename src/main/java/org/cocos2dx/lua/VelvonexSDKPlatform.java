/*
 * Connects a Cocos2d-x Lua game to a channel SDK reached through ChannelApi, and offers Lua a set
 * of static device and app queries. Lua registers one callback id with setCallbackLuaFunc. Each
 * asynchronous SDK result (login, logout, payment, exit) is packed into a small JSON string with a
 * numeric "method" code and sent through callLuaFunc on the GL thread. init must run first: it
 * stores the activity that most other methods use and schedules initSdk. On success, initSdk
 * registers the logout listener, requests the OAID and runs the caller's init callback on the UI
 * thread. All state lives in static fields shared by every call, so one activity and one pending
 * order are tracked at a time.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.velvonex.api.ChannelApi;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.IOAIDGetter;
import com.velvonex.base.utils.NotchScreenUtil;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class VelvonexSDKPlatform {
	private static final String TAG = "VELVONEX_ANT";
	/**
	 * Set by init and read by most methods below, so init must have run before any of them is
	 * called.
	 */
	private static Cocos2dxActivity m_pActivity;
	/**
	 * Stored by init and run on the UI thread only after the channel SDK reports init success; on
	 * init failure it is never run.
	 */
	private static Runnable sdkInitCallback;
    /**
     * Becomes true on login success and false on login failure or on the SDK's logout callback;
     * logout() itself leaves it unchanged until that callback arrives.
     */
    private static boolean gameIsLogined;
    /**
     * Cleared by init, login, logout and getPlayerInfo; no shown code ever gives it a non-empty
     * value.
     */
    private static String playerInfo = "";
    
    // 0:正在初始化  1:初始化成功 2:初始化失败  
    private static int initStatus;

    /**
     * Lua function handle stored by setCallbackLuaFunc; while it is -1, callLuaFunc silently drops
     * every message.
     */
    private static int luaFuncId = -1;

    /**
     * These codes go into the "method" field of the JSON sent to Lua: 1 is login success, 3 is an
     * SDK-side logout, 4 is login failure and 125 is a payment result; exit uses 99 for confirm
     * and a literal 100 for cancel.
     */
    private static int LOGIN_CODE = 1;
    private static int LOGOUT_CODE = 2;
    private static int CHANGE_ACCOUNT_CODE = 3;
    private static int LOGIN_FAIL_CODE = 4;
    private static int PLAYER_INFO = 124;
    private static int PAY_RESULT = 125;
    
    private static int EXIT_CODE_DIRECTLY = 99;
    private static int EXIT_CODE_CUSTOM = 98;

    /**
     * Cache for getPhoneIMEI; null means not yet computed, and an empty string is cached as well,
     * so later calls return it without retrying.
     */
    private static String deviceId = null;

    /**
     * Game-side order id of the payment in flight; set by buyItem, echoed in the PAY_RESULT
     * message and cleared after it, so only one pending order is tracked at a time.
     */
    private static String tmpOrderId = "";




	/**
	 * Resets cached player info and stores the activity and callback before scheduling SDK init;
	 * initSdk reads both fields, so they must be set first.
	 */
	public static void init(Cocos2dxActivity activity, Runnable cb) {
		Log.d(TAG, "sdk platform init");
		playerInfo = "";
		m_pActivity = activity;
		sdkInitCallback = cb;
		delayInitSdk();
	}
	
    public static void delayInitSdk() {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one; initSdk then runs on that same thread after 1500 ms.
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "delayInitSdk");
                initSdk();
            }
        },1500);

    }

	public static void initSdk() {


        // The result arrives through InitListener; until one of its methods runs, initStatus stays
        // 0.
        ChannelApi.getInstance().init(m_pActivity, new InitListener() {
            @Override
            public void initSuccess() {
                // The logout listener is registered only after a successful init, so SDK-side
                // logouts are not reported to Lua if init failed.
                ChannelApi.getInstance().setLogoutListener(new LogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                        Log.d(TAG, "onLogoutSuccess");
                        gameIsLogined = false;
                        final JSONObject jsonObject = new JSONObject();
                        try {
                            // A logout is reported to Lua as CHANGE_ACCOUNT_CODE (3), not
                            // LOGOUT_CODE.
                            jsonObject.put("method", CHANGE_ACCOUNT_CODE);
                        } catch (Exception e) {
                            Log.d(TAG, "put jsonobject fail !");
                        }
                        Handler mhandler = new Handler();
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "delayLogoutGame");
                                callLuaFunc(jsonObject.toString());
                            }
                        }, 1500);
                    }

                    @Override
                    public void onLogoutFail() {

                    }
                });
                // initStatus is set before sdkInitCallback is posted, so code run by the callback
                // already sees isIniting() false.
                initStatus = 1;
                Log.d(TAG, "sdk init success !");
                // The OAID request is asynchronous; sdkUniqueId may still be null when
                // sdkInitCallback runs, in which case getUniqueID falls back to its hash of device
                // build fields.
                getSdkUniqueId();
                m_pActivity.runOnUiThread(sdkInitCallback);
            }

            @Override
            public void initFail(int code, String msg) {
                // On failure sdkInitCallback is never run; callers learn of the failure only by
                // polling isInitFailed.
                initStatus = 2;
                Log.d(TAG, "sdk init fail !" + msg);
            }
        });
	}

	public static boolean isIniting() {
		return initStatus == 0;
	}

	public static boolean isInitFailed() {
		return initStatus == 2;
	}

	/**
	 * Clears cached player info, then starts the SDK login on the UI thread; the outcome reaches
	 * Lua only through callLuaFunc, as method 1 with the SDK's extra string or method 4.
	 */
	public static void login() {
		Log.d(TAG, "start to login");
		playerInfo = "";
        m_pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelApi.getInstance().login(new LoginListener() {
                    @Override
                    public void onLoginSuccess(String extra) {
                        Log.d(TAG, "login success");
                        gameIsLogined = true;
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            // The SDK's extra string is passed through unchanged as authorize_code
                            // for Lua to send to the game server.
                            jsonObject.put("authorize_code",extra);
                            jsonObject.put("method", LOGIN_CODE);
                            callLuaFunc(jsonObject.toString());
                        } catch (Exception e) {
                            Log.d(TAG, "put jsonobject fail !");
                        }
                    }

                    @Override
                    public void onLoginFail(int code, String msg) {
                        Log.d(TAG, "login failed");
                        gameIsLogined = false;
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("method", LOGIN_FAIL_CODE);
                            callLuaFunc(jsonObject.toString());
                        } catch (Exception e) {
                            Log.d(TAG, "put jsonobject fail !");
                        }
                    }
                });
                // 启动易盾防护
                NeteaseProtect.init(m_pActivity);
            }
        });
	}

	public static boolean isLogined() {
		return gameIsLogined;
	}

	/**
	 * Receives the game server's login verification from Lua and hands it to the SDK. The keys
	 * accessToken, uid and unique_id are required: if any is missing, getString throws, the
	 * exception is only printed, and the SDK never gets the response. extraData is optional.
	 */
	public static void onLoginResponse(String jsonString) {
        Log.d(TAG, "onLoginResponse: " + jsonString);
		try {
            JSONObject json = new JSONObject(jsonString);
            UserInfo userinfo = new UserInfo();
            String access_token = json.getString("accessToken");
            String uid = json.getString("uid");
            String unique_id = json.getString("unique_id");
            userinfo.setAccessToken(access_token);
            userinfo.setUserId(uid);
            userinfo.setUniqueId(unique_id);
            if(json.has("extraData")) {
                userinfo.setExtraData(json.getString("extraData"));
            }
            ChannelApi.getInstance().onLoginResponse(userinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only asks the SDK to log out; the Lua notification and the gameIsLogined change come later
	 * from the logout listener registered in initSdk.
	 */
	public static void logout() {
		Log.d(TAG, "start to logout");
		playerInfo = "";
		ChannelApi.getInstance().logout();
	}

	/**
	 * Parses Lua's order JSON and starts an SDK payment. orderId, realPayMoney, productId,
	 * productName, productCount, payInfo and notifyUrl are required; a missing key aborts before
	 * pay is called, with the exception only printed.
	 */
	public static void buyItem(String message) {
        Log.d(TAG, "buyItem: " + message);
        // Cleared first so a parse failure never leaves an earlier order's id to be reported.
        tmpOrderId = "";
        try {
            JSONObject json = new JSONObject(message);
            tmpOrderId = json.getString("orderId");
            Order order = new Order();
            order.setMoney(json.getInt("realPayMoney"));
            order.setCpOrderId(tmpOrderId);
            order.setProductId(json.getString("productId"));
            order.setProductName(json.getString("productName"));
            order.setProductCount(json.getInt("productCount"));
            order.setProductDescription(json.getString("payInfo"));
            order.setNotifyUrl(json.getString("notifyUrl"));
            // extraData is optional and sent as an empty string when absent.
            if(json.has("extraData")) {
                order.setPayExtraData(json.getString("extraData"));
            } else {
                order.setPayExtraData("");
            }
            ChannelApi.getInstance().pay(order, new PayListener() {
                @Override
                public void paySuccess(String msg) {
                    Log.i(TAG, "sdk返回支付成功");
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("method", PAY_RESULT);
                        // resultCode 0 marks success here and 1 marks failure in payFail; both
                        // report the id held in tmpOrderId when the SDK answers, so a second
                        // buyItem before the first result would replace that id.
                        jsonObject.put("resultCode", 0);
                        jsonObject.put("orderId", tmpOrderId);
                        callLuaFunc(jsonObject.toString());
                        tmpOrderId = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void payFail() {
                    Log.i(TAG, "sdk支付失败");
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("method", PAY_RESULT);
                        jsonObject.put("resultCode", 1);
                        jsonObject.put("orderId", tmpOrderId);
                        callLuaFunc(jsonObject.toString());
                        tmpOrderId = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Always clears playerInfo, so getPlayerInfo always returns an empty string.
	 */
	private static void getPlayerInfoFromSdk() {
        playerInfo = "";
	}

    public static String getPlayerInfo() {
		getPlayerInfoFromSdk();
		return playerInfo;
	}

	/**
	 * Builds a Role from Lua's JSON and forwards it according to actionType. sid, serverName,
	 * roleId, roleName, roleLevel, balance, partyName, createTime, updateTime, rolePower and
	 * actionType are required; missing any of them skips the whole upload.
	 */
	public static void uploadUserInfo(String jsonString) {
        Log.d(TAG, "uploadUserInfo: "+ jsonString);
		try {
            JSONObject json = new JSONObject(jsonString);
            Role roleData = new Role();
            roleData.setServerId(json.getString("sid"));
            roleData.setServerName(json.getString("serverName"));
            roleData.setRoleId(json.getString("roleId"));
            roleData.setRoleName(json.getString("roleName"));
            roleData.setRoleLevel(json.getInt("roleLevel"));
            // Rebirth level, VIP level, specific server id and server start time get fixed
            // defaults of 1, 1, "1" and 1; the optional keys below override the last three.
            roleData.setRebirthLevel(1);
            roleData.setVipLevel(1);
            roleData.setBalance(json.getInt("balance"));
            roleData.setPartyName(json.getString("partyName"));
            roleData.setRoleCreateTime(json.getLong("createTime"));
            roleData.setRoleUpdateTime(json.getLong("updateTime"));
            roleData.setCombatPower(json.getLong("rolePower"));
            roleData.setSpecificServerId("1");
            roleData.setServerStartTime(1);
            if(json.has("specificSid")) {
                roleData.setSpecificServerId(json.getString("specificSid"));
            }
            if(json.has("serverStartTime")) {
                roleData.setServerStartTime(json.getInt("serverStartTime"));
            }
            if(json.has("vipLv")) {
                roleData.setVipLevel(json.getInt("vipLv"));
            }
            // Values 1 to 3 are passed to uploadRoleInfo as the upload type, and 4 only calls
            // onPayResponse; any other value builds the Role and then does nothing with it.
            int actionType = json.getInt("actionType");
            if(actionType == 1) {
                ChannelApi.getInstance().uploadRoleInfo(roleData, 1);
                // The ad SDK is started with the role only on action type 1, after that upload.
                AdHelper.initAdSdk(m_pActivity, roleData);
            } else if(actionType == 2) {
                ChannelApi.getInstance().uploadRoleInfo(roleData, 2);
            } else if(actionType == 3) {
                ChannelApi.getInstance().uploadRoleInfo(roleData, 3);
            }

            if(actionType == 4) {
                ChannelApi.getInstance().onPayResponse();
            }
		} catch (Exception e) {
			e.printStackTrace();
        }
	}

	/**
	 * Lets the SDK show its exit flow; confirming sends method 99 to Lua and cancelling sends
	 * method 100, and neither path closes the activity here.
	 */
	public static void exit() {
		Log.i(TAG, "start to call exit...");
		ChannelApi.getInstance().exit(m_pActivity, new ExitListener() {
            @Override
            public void exitSuccess() {
                callLuaFunc("{\"method\":" + EXIT_CODE_DIRECTLY + "}");
            }

            @Override
            public void exitCancel() {
                callLuaFunc("{\"method\":100}");
            }
        });
	}

	public static String getChannelId() {
		return ChannelApi.getInstance().getChannelId();
	}

	public static String getGameChannelId() {
		return ChannelApi.getInstance().getPackageId();
	}


    public static String getGameId() {
        return null;
    }

    /**
     * Lua passes the handle of the function that should receive every JSON message from this
     * class; a later call replaces the earlier handle.
     */
    public static void setCallbackLuaFunc(int funcId) {
        luaFuncId = funcId;
    }

    /**
     * The message is delivered asynchronously; callers on any thread return before Lua sees it.
     */
    public static void callLuaFunc(final String jsonString) {
        if (luaFuncId == -1) {
            return;
        }
        // Posting with runOnGLThread makes the Lua function run on the Cocos2d-x GL thread, which
        // is where the Lua bridge is used.
        m_pActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId, jsonString);
            }
        });
    }

    /**
     * Returns the Wi-Fi network name without quotes, or "unknown id". On API 27 it reads the
     * active network's extra info. On API 26 and lower, and on exactly 28, it asks WifiManager. On
     * API 29 and later neither branch runs, so the default is returned.
     */
    public static String getWifiSSID() {
        Log.d(TAG, "" + Build.VERSION.SDK_INT);
        String ssid = "unknown id";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager conManager = (ConnectivityManager) m_pActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo()!=null){
                        String netName = networkInfo.getExtraInfo();
                        // Extra info such as "\"HomeNet\"" becomes HomeNet.
                        return netName.replace("\"","");
                    }
                }
            }
        } else {
            WifiManager mWifiManager= (WifiManager) m_pActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            // Below KitKat the SSID is returned as reported; from KitKat on, surrounding quotes
            // are stripped as above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ssid = mWifiInfo.getSSID();
            } else {
                ssid = mWifiInfo.getSSID().replace("\"","");

            }
        }
        return ssid;
    }

    /**
     * Copies the trimmed text to the clipboard. Above API 11 it uses ClipData with the label
     * "simple text", and otherwise the older text ClipboardManager. Any exception, including a
     * null argument, is only printed.
     */
    public static void copyText(String resourceStr) {
        Log.d(TAG, "***************************=" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            Log.d(TAG, "***************************1");
            try {
                android.content.ClipboardManager clipboard = (ClipboardManager) (m_pActivity.getSystemService(Context.CLIPBOARD_SERVICE));
                Log.d(TAG, "***************************2");
                ClipData clipData = ClipData.newPlainText("simple text",resourceStr.trim());
                clipboard.setPrimaryClip(clipData);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) m_pActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(resourceStr.trim());
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Resolves the application label through its string resource id; if the label is not a
     * resource, labelRes is 0, getString throws, and an empty string is returned.
     */
    public static String getAppName() {
		Context context = m_pActivity;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return "";
	}

	/**
	 * Returns the versionName of this package, or an empty string if the package lookup fails.
	 */
	public static String getVersionName() {
		Context context = m_pActivity;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return "";
	}

    /**
     * Uses the int versionCode field; returns 0 if the package lookup fails.
     */
    public static int getVersionCode() {
        Context context = m_pActivity;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

	public static String getPackageName() {
		Context context = m_pActivity;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return "";
	}

	/**
	 * Prefixes the manufacturer only when the model does not already start with it: manufacturer
	 * "acme" with model "X1" gives "Acme X1", while model "acme X1" gives "Acme X1" from
	 * capitalize alone.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static int getNetworkState() {
		return InternetUtil.getNetworkState(m_pActivity);
	}

	public static int getDeviceSDKINT() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Prefers the OAID fetched after SDK init. Otherwise it derives a stable id from build fields:
	 * the 15-character string below plus "android_id" is hashed with MD5 and returned as 32
	 * lowercase hex characters.
	 */
	public static String getUniqueID() {
        if(sdkUniqueId != null) {
            return sdkUniqueId;
        }
		// String concatenation runs left to right, so each length % 10 is appended as one digit,
		// not summed: a BOARD of length 5 and BRAND of length 12 append "5" then "2".
		String id="35" + //we make this look like a valid IMEI
		Build.BOARD.length() % 10+Build.BRAND.length() % 10+Build.CPU_ABI.length() % 10 +Build.DEVICE.length() % 10+Build.DISPLAY.length() % 10+Build.HOST.length() % 10+Build.ID.length() % 10+Build.MANUFACTURER.length() % 10+Build.MODEL.length() % 10+ Build.PRODUCT.length() % 10+Build.TAGS.length() % 10+ Build.TYPE.length() % 10+
		Build.USER.length() % 10; //13 digits

        String androidId = id + "android_id";

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(androidId.getBytes(),0,androidId.length());
		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();
		for (int i=0;i<p_md5Data.length;i++) {
			// Masking with 0xFF turns the signed byte into 0 to 255; values up to 0xF get a
			// leading zero, so byte 0x0A becomes "0a" and each byte always gives two characters.
			int b =  (0xFF & p_md5Data[i]);
			if (b <= 0xF) m_szUniqueID+="0";
			m_szUniqueID+=Integer.toHexString(b);
		}
		return m_szUniqueID.toLowerCase();
	}

    private static String sdkUniqueId;
    /**
     * Starts an asynchronous OAID request; on success sdkUniqueId is filled for getUniqueID, while
     * errors leave it null so the hash fallback stays in use.
     */
    public static void getSdkUniqueId() {
        ChannelApi.getInstance().getOAID(new IOAIDGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                sdkUniqueId = result;
            }

            @Override
            public void onOAIDGetError(Exception error) {
            }
        });
    }

    /**
     * Returns the device id, falling back to ANDROID_ID, then to an empty string. The first result
     * is cached in deviceId, including the empty string from a denied READ_PHONE_STATE, so a
     * permission granted later has no effect in this process.
     */
    public static String getPhoneIMEI() {
	    if(deviceId != null) {
	        return  deviceId;
        }
		Context context = m_pActivity;
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "getPhoneIMEI permision dinied");
			deviceId = "";
			return "";
		}
		try {
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Android 10 and later keep the device id from ordinary apps
			Log.d(TAG, "getPhoneIMEI " + e.getMessage());
		}
		// Reached when the telephony id is null or was refused with a SecurityException.
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		if (deviceId == null) {
			deviceId = "";
		}

		return deviceId;
	}

    /**
     * 获取CPU核心数
     */
    public static int getNumberOfCPUCores() {
        // API 10 and lower report 1; later versions report the processors available to the
        // runtime.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Accepts file names "cpu" followed only by digits: "cpu0" and "cpu12" pass, "cpufreq" fails,
     * and a bare "cpu" passes because the loop body never runs.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }

                }
                return true;
            }
            return false;
        }
    };

    // 获得RAM运行内存 单位为兆
    public static int getRamMemory() {
        // Stays 1 below API 16, where totalMem is unavailable.
        int ramMemory = 1;
        Context context = m_pActivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is in bytes, so 8,589,934,592 bytes gives 8192 MB.
            ramMemory = (int) (mi.totalMem / 1024 / 1024);
            Log.d(TAG, "ramMemory" + ramMemory);
        }

        return ramMemory;
    }

    /**
     * 获取cpu名
     */
    public static String getCpuName() {

        String line = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr);
            // Stops at the first line containing "Hardware". If the loop runs to the end of the
            // file, line is null.
            while ((line = reader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    break;
                }
            }
            if (line == null) {
                line = "";
            } else {
                // The text after the first colon is kept with its leading whitespace: "Hardware\t:
                // ABC" gives " ABC".
                String[] array = line.split(":");
                line = array[1];
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            line = "";
        }
        return line;
    }

    /**
     * 获取手机rom内存单位为兆
     */
    public static int getRomMemroy() {
        // Measures the total size of the internal data partition.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // The product is taken in long before the int cast: 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 bytes, which is 3906 MB.
        return (int) (totalBlocks * blockSize / 1024 / 1024);
    }

    /**
     * Same calculation as getRomMemroy, using the blocks available to the app instead of the
     * total.
     */
    public static int getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return (int) (availableBlocks * blockSize / 1024 / 1024);
    }


    // 获取存储卡路径
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        // Returns an empty string when external storage is not mounted.
        return sdDir != null ? sdDir.toString() : "";
    }

    public static int getNotchSize() {
        return NotchScreenUtil.getNotchScreenHeight(m_pActivity);
    }

    /**
     * Returns the default zone's ID, such as "Europe/Paris".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static void getSkuDetails(String productIds) {
    }

    public static void showPrivacy() {
        ChannelApi.getInstance().showPrivacy();
    }

    public static boolean isLebianSDKSupported() {
        return false;
    }

    public static String getProductDetails() {
        return "";
    }

    public static String getPaySign() {
        return "";
    }




    /**
     * 获取存储卡可用空间大小 单位为兆
     */
    public static int getAvailableSDCardStorage() {
        // Uses the same block arithmetic as getAvailableStorage on the external storage root,
        // without checking the mount state first.
        File sdCardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdCardDir.getPath());
        long blockSize = sf.getBlockSizeLong();
        long availCount = sf.getAvailableBlocksLong();
        return (int)(availCount * blockSize / 1024 / 1024);
    }

    public static String getJHAppID() {
        String szAppID = ChannelApi.getInstance().getAppId();
        Log.d("VELVONEX_ANT","getJHAppId "+ szAppID);
        return szAppID;
    }

    public static  String getPacksAssetPaths(){
        return "";
    }

    /**
     * getLaunchIntentForPackage gives null when the package is not installed or has no launcher
     * activity, which returns false here.
     */
    public static boolean openOtherApp(String PkgName) {
        PackageManager packageManager = m_pActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(PkgName);
        if (intent != null) {
            try{
                m_pActivity.startActivity(intent);
                return true;
            }catch (android.content.ActivityNotFoundException ex){
                Log.e(TAG, "Start app " + PkgName + " fail!");
                return false;
            }

        }
        Log.e(TAG, "App package " + PkgName + " is error!");
        return false;
    }

    /**
     * Only persists the choice under key "orientation" in the "yzjq" preferences; commit writes
     * synchronously. The screen is not rotated here, which is setOrientation's job.
     */
    public static void setScreenOrientation(int orientation) {
        Log.i(TAG,"setScreenOrientation orientation is : " + orientation);

        SharedPreferences sharedPreferences = m_pActivity.getSharedPreferences("yzjq", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putInt("orientation", orientation);
        editor.commit() ;// 提交修改
    }

    public static int getScreenOrientation() {
        return getScreenOrientation(m_pActivity);
    }

    /**
     * A stored preference wins; otherwise the value comes from MetaDataUtil, so
     * setScreenOrientation overrides the default once it has been called.
     */
    public static int getScreenOrientation(Activity context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("yzjq", Activity.MODE_PRIVATE);
        int orientation = 0;
        if (sharedPreferences.contains("orientation")) {
            orientation = sharedPreferences.getInt("orientation",0);
            Log.i(TAG,"orientation is shared preference is: " + orientation);
        } else {
             orientation = MetaDataUtil.getScreenOrientation(context);
        }
        Log.i(TAG,"screen orientation: " + orientation);
        return orientation;
    }

    /**
     * 0 requests sensor landscape and any other value requests portrait; setRequestedOrientation
     * is called only when the requested orientation differs from the current one.
     */
    public static void setOrientation(int orientation) {
        Log.i(TAG,"setOrientation orientation is1: " + orientation);
        if (orientation == 0) {
            if(m_pActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                m_pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if(m_pActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                m_pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        Log.i(TAG,"setOrientation orientation is2: " + orientation);
    }

    /**
     * Maps back to the same codes as setOrientation: portrait gives 1, and every other requested
     * orientation, sensor landscape included, gives 0.
     */
    public static int getOrientation() {
        int orientation = m_pActivity.getRequestedOrientation();
        Log.i(TAG,"getOrientation orientation is: " + orientation);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Delegates to AdHelper with the stored activity.
     */
    public static void playRewardVideo(final String encodeId, String adParam) {
        AdHelper.playRewardVideo(m_pActivity, encodeId, adParam);
	}

}
