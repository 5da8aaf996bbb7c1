/*
 * Reports a user's online and offline transitions to the server during real-name certification.
 * uploadUserInfo decides whether a report goes out. Nothing is sent until an ONLINE call has been
 * seen in this process, and nothing is sent unless the cached log switch enables user events. When
 * both hold, it looks up the latest logged-in user and posts the action asynchronously, signed
 * with that user's access token and the login time. One shared instance holds the flag that
 * remembers the ONLINE call.
 */
package com.velvonex.core.certification;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MD5Util;
import com.velvonex.base.utils.SharedPreferencesHelper;

/**
 * 实名过程中,上线和下线行为
 */
public class UserOnAndOffLineAction {
    public static final int ONLINE = 1;
    public static final int OFFLINE = 0;
    private static UserOnAndOffLineAction mInstance;
    /**
     * Set by the first ONLINE call and never cleared, so an OFFLINE call made before any ONLINE
     * call is dropped silently.
     */
    private boolean hasUploadOnline = false;

    private UserOnAndOffLineAction(){

    }

    /**
     * Lazily creates the shared instance without synchronization.
     */
    public static UserOnAndOffLineAction getInstance(){
        if (mInstance == null){
            mInstance = new UserOnAndOffLineAction();
        }
        return mInstance;
    }

    public void uploadUserInfo(UserInfo userInfo, int action){
        if (action==ONLINE){
            hasUploadOnline = true;
        }
        // Example: an OFFLINE call arriving first returns here, but once any ONLINE call has run,
        // every later OFFLINE call passes this gate.
        if(!hasUploadOnline){
            return ;
        }
        ConfigInfo.LogSwitchInfo logSwitchInfo = SharedPreferencesHelper.getObject(ConfigInfo.LogSwitchInfo.class);
        // A missing log-switch config counts as disabled, so no report is sent.
        if(logSwitchInfo == null || !logSwitchInfo.whetherSendUserEvent()){
            return;
        }
        User user = UserDao.getInstance().getLatestLoginUser(0);
        if(user ==null){
            Log.e("获取用户信息失败, 无法进行上下线上报");
            return;
        }
        uploadInfo(user,action,userInfo.getLoginTime());
    }

    /**
     * 用户上下线信息上报
     */
    private void uploadInfo(final User user, final int action, final int time){
        // The signature is the MD5 of the access token followed by the login time in decimal, e.g.
        // token "abc" and time 100 hash "abc100".
        final String sign = MD5Util.md5(user.getAccessToken() + time);
        HttpHelperUtils.uploadUserUpDownLog(user, action, sign, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                // Status code 1 means success; either outcome is only logged and nothing is
                // retried.
                if(responseResult.getStatusCode() == 1){
                    Log.d("上报成功");
                }else {
                    Log.e("上报失败:"+ responseResult.getMessage());
                }
            }
        });
    }
}
