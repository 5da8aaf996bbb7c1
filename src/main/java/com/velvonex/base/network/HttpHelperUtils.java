package com.velvonex.base.network;

import android.content.Context;

import com.google.gson.Gson;
import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.ShareSwitch;
import com.velvonex.base.bean.User;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.RoleManager;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayerType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * SDK 各业务接口：组装参数，发送请求，把返回的 data 转换为调用方需要的类型
 */
public class HttpHelperUtils {

    /**
     * 应用初始化：保存各项配置和弹窗场景后回调
     */
    public static void appInit(Context context, final HttpCallBack<JSONObject> callBack) {
        HttpHelper.postRequest(Url.BY_INIT, new TreeMap<String, Object>(), "", "", new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                if (responseResult.getStatusCode() == 1) {
                    JSONObject data = responseResult.getData();
                    ConfigInfo configInfo = new Gson().fromJson(data.toString(), ConfigInfo.class);
                    Object[] parts = {configInfo.urlInfo, configInfo.switchInfo, configInfo.initParamInfo,
                            configInfo.updateApkInfo, configInfo.logSwitchInfo, configInfo.payConfigInfo};
                    for (Object part : parts) {
                        if (part != null) {
                            SharedPreferencesHelper.saveObject(part);
                        }
                    }
                    Object popupScene = data.opt("popup_scene");
                    SharedPreferencesHelper.save("popup_scene", popupScene == null ? "" : popupScene.toString());
                }
                callBack.onFinished(responseResult);
            }
        });
    }

    /**
     * 第三方登录，data 为授权码
     */
    public static void thirdLogin(Context context, LoginInfo loginInfo, final HttpCallBack<String> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        JSONObject loginParams = loginInfo.getLoginParams();
        if (loginParams != null) {
            Iterator<String> keys = loginParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, loginParams.opt(key));
            }
        }
        HttpHelper.postRequest(Url.BY_OAUTH, params, "", "", new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                callBack.onFinished(convert(responseResult, responseResult.getData() == null ? null
                        : responseResult.getData().optString("authorize_code")));
            }
        });
    }

    /**
     * 创建订单，data 为 SDK 订单号
     */
    public static void placeOrder(Context context, String accessToken, Order order, final HttpCallBack<String> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", accessToken);
        params.put("cp_order_id", order.getCpOrderId());
        params.put("money", order.getMoney());
        params.put("product_id", order.getProductId());
        params.put("product_name", order.getProductName());
        params.put("product_description", order.getProductDescription());
        params.put("product_count", order.getProductCount());
        params.put("notify_url", order.getNotifyUrl());
        params.put("extra", order.getPayExtraData());
        HttpHelper.postRequest(Url.BY_ORDER, params, "", "", new HttpPopLayerCallBack<JSONObject>(context,
                PopLayerType.USER_LIMIT.getTag(), "SCENE_PAY") {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult, long delayed) {
                callBack.onFinished(convert(responseResult, responseResult.getData() == null ? null
                        : responseResult.getData().optString("number")));
            }

            @Override
            public void onPopupCancel(ResponseResult<JSONObject> responseResult) {
                // 关闭限制弹窗即放弃下单
                ResponseResult<String> result = new ResponseResult<>();
                result.setStatusCode(0);
                result.setMessage("pay cancelled");
                callBack.onFinished(result);
            }
        });
    }

    /**
     * 查询订单状态，data 为订单数组 [{number, completed, total}]
     */
    public static void getOrderStatus(String accessToken, List<String> orderIds, final HttpCallBack<JSONArray> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", accessToken);
        params.put("numbers", orderIds);
        HttpHelper.postRequest(Url.BY_ORDER_QUERY, params, "", "", new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                JSONArray orders = null;
                if (responseResult.getData() != null) {
                    orders = responseResult.getData().optJSONArray("orders");
                    if (orders == null) {
                        orders = new JSONArray();
                    }
                }
                callBack.onFinished(convert(responseResult, orders));
            }
        });
    }

    public static void getShareConfigInfo(final HttpCallBack<ShareSwitch> callBack) {
        HttpHelper.postRequest(Url.BY_SHARE_INFO, new TreeMap<String, Object>(), "", "", new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                ShareSwitch shareSwitch = null;
                if (responseResult.getData() != null) {
                    shareSwitch = new Gson().fromJson(responseResult.getData().toString(), ShareSwitch.class);
                }
                callBack.onFinished(convert(responseResult, shareSwitch));
            }
        });
    }

    /**
     * 用户信息详情；返回中的弹窗先展示
     */
    public static void getUserInfo(Context context, String accessToken, final HttpCallBack<User> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", accessToken);
        HttpHelper.postRequest(Url.BY_USER_INFO_DETAIL, params, "", "", new HttpPopLayerCallBack<JSONObject>(context,
                PopLayerType.USER_LIMIT.getTag(), "SCENE_LOGIN") {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult, long delayed) {
                JSONObject data = responseResult.getData();
                callBack.onFinished(convert(responseResult, data == null ? null : toUser(data)));
            }

            @Override
            public void onPopupCancel(ResponseResult<JSONObject> responseResult) {
                onFinished(responseResult, 0);
            }
        });
    }

    private static User toUser(JSONObject data) {
        User user = new User();
        user.setUserName(data.optString("user_name"));
        user.setPhoneNumber(data.isNull("phone_number") ? null : data.optString("phone_number"));
        user.setRealName(data.optString("real_name"));
        user.setIdCard(data.optString("id_card"));
        user.setAge(data.optInt("age"));
        user.setAdult(data.optBoolean("is_adult"));
        user.setInterval(data.optInt("interval"));
        user.setWhetherChangePassword(data.optBoolean("change_password"));
        user.setWhetherBindPhone(data.optBoolean("bind_phone"));
        user.setAuthIdentity(data.optInt("auth_identity"));
        user.setCountryCertification(data.optBoolean("country_certification"));
        user.setStrictTouristMode(data.optBoolean("strict_tourist_mode"));
        user.setCertificationStatus(data.optInt("certification_status"));
        user.setPi(data.optString("certification_pi"));
        user.setCertificationFailureTime(data.optInt("certification_failure_time"));
        user.setCertificationFailureContent(data.optString("certification_failure_content"));
        user.setVipLevel(data.optInt("vip_level"));
        user.setVipScore(data.optDouble("vip_score", 0));
        user.setVipNextScore(data.optDouble("vip_next_score", 0));
        user.setMoneySaveCard(data.optBoolean("money_save_card"));
        user.setFirstPayTime(data.optString("first_pay_time"));
        return user;
    }

    /**
     * 用户上下线日志，action 1 上线 0 下线
     */
    public static void uploadUserUpDownLog(User user, int action, String sign, HttpCallBack<String> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", user.getAccessToken());
        params.put("uid", user.getUserId());
        params.put("action", action);
        params.put("sign", sign);
        HttpHelper.postOtherRequest(Url.BY_UPLOAD_USER_UP_DOWN_LOG, params, "", "", callBack);
    }

    /**
     * 角色日志，角色信息取自 RoleManager
     */
    public static void uploadPlayerData(int actionType, String accessToken, HttpCallBack<JSONObject> callBack) {
        Role role = RoleManager.getInstance().getRole();
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("action_type", actionType);
        params.put("access_token", accessToken);
        if (role != null) {
            params.put("role", role);
        }
        HttpHelper.postRequest(Url.BY_ROLE_LOG, params, "", "", callBack);
    }

    /**
     * 游戏心跳，返回中的限制弹窗直接展示
     */
    public static void sendHeartbeat(Context context, User user, String sign, int isAdult, int playerDuration) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", user.getAccessToken());
        params.put("uid", user.getUserId());
        params.put("sign", sign);
        params.put("is_adult", isAdult);
        params.put("player_duration", playerDuration);
        HttpHelper.postRequest(Url.BY_HEARTBEAT, params, "", "", new HttpPopLayerCallBack<JSONObject>(context,
                PopLayerType.USER_LIMIT.getTag(), "SCENE_HEARTBEAT") {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult, long delayed) {
                Log.d("sendHeartbeat result " + responseResult.getStatusCode() + ", " + responseResult.getMessage());
            }
        });
    }

    public static void getPopupList(int scene, String extra, String accessToken, HttpCallBack<JSONObject> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("scene", scene);
        params.put("extra", extra);
        params.put("access_token", accessToken);
        HttpHelper.postRequest(Url.BY_POPUP_LIST, params, "", "", callBack);
    }

    /**
     * 获取支付信息
     */
    public static void getOrder(String accessToken, int payType, String velvonexOrderId, int couponId,
                                String cpUserInfo, HttpCallBack<JSONObject> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", accessToken);
        params.put("pay_type", payType);
        params.put("number", velvonexOrderId);
        params.put("coupon_id", couponId);
        params.put("user_info", cpUserInfo);
        HttpHelper.postRequest(Url.BY_GET_ORDER, params, "", "", callBack);
    }

    /**
     * 支付成功后通知服务器发货
     */
    public static void notifySendProduct(String accessToken, String velvonexOrderId, String userInfo,
                                         HttpCallBack<JSONObject> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("access_token", accessToken);
        params.put("number", velvonexOrderId);
        params.put("user_info", userInfo);
        HttpHelper.postRequest(Url.BY_SEND_PAY_PROOF, params, "", "", callBack);
    }

    /**
     * 复制状态和消息，data 换成转换后的值
     */
    private static <T> ResponseResult<T> convert(ResponseResult<JSONObject> source, T data) {
        ResponseResult<T> result = new ResponseResult<>();
        result.setStatusCode(source.getStatusCode());
        result.setMessage(source.getMessage());
        result.setData(data);
        result.setHasUrl(source.hasUrl());
        result.setPopLayerUrlArray(source.getPopLayerUrlArray());
        return result;
    }
}
