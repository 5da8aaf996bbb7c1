/*
 * Singleton that, after a login, builds the current user from the returned id and token. It then
 * fetches the profile over HTTP and copies its fields onto that user. The user is inserted or
 * updated in the user store, and the listener is told the result. It also returns stored
 * third-party accounts, depending on the channel and a login switch.
 */
package com.velvonex.core.account;

import android.content.Context;

import com.velvonex.base.bean.ThirdAccountInfo;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.AccountDao;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.SDKJudgeUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.callback.UserInfoListener;

import java.util.List;

public class AccountAction {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AccountAction accountAction;
    /**
     * Replaced at the start of each saveAccountInfo call; the response callback fills and stores
     * whatever this field holds when it runs.
     */
    private User mCurrentUser;

    private AccountAction() {
    }

    public static AccountAction getInstance() {
        if (accountAction == null) {
            accountAction = new AccountAction();
        }
        return accountAction;
    }

    public void saveAccountInfo(Context context, UserInfo userInfo, final UserInfoListener userInfoListener) {
        mCurrentUser = new User();
        mCurrentUser.setUserId(userInfo.getUserId());
        mCurrentUser.setAccessToken(userInfo.getAccessToken());
        HttpHelperUtils.getUserInfo(context, userInfo.getAccessToken(), new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                // Status code 1 is success; only then are profile fields copied from the response.
                if (responseResult.getStatusCode() == 1) {
                    User user = responseResult.getData();
                    mCurrentUser.setUserName(user.getUserName());

                    // A null phone number becomes "", so this path never stores a null phone.
                    if (user.getPhoneNumber() == null) {
                        user.setPhoneNumber("");
                    }
                    // The user type is set to 2 on every channel except the Xingchen one, where
                    // the new User keeps its default.
                    if (!ChannelConfigUtil.isXingchenChannel()) mCurrentUser.setUserType(2);
                    mCurrentUser.setPhoneNumber(user.getPhoneNumber());
                    mCurrentUser.setRealName(user.getRealName());
                    mCurrentUser.setIdCard(user.getIdCard());
                    mCurrentUser.setAge(user.getAge());
                    mCurrentUser.setAdult(user.isAdult());
                    mCurrentUser.setInterval(user.getInterval());
                    mCurrentUser.setWhetherChangePassword(user.whetherChangePassword());
                    mCurrentUser.setWhetherBindPhone(user.whetherBindPhone());
                    mCurrentUser.setAuthIdentity(user.getAuthIdentity());
                    mCurrentUser.setCountryCertification(user.isCountryCertification());
                    mCurrentUser.setStrictTouristMode(user.isStrictTouristMode());
                    mCurrentUser.setCertificationStatus(user.getCertificationStatus());
                    mCurrentUser.setPi(user.getPi());
                    mCurrentUser.setCertificationFailureTime(user.getCertificationFailureTime());
                    mCurrentUser.setCertificationFailureContent(user.getCertificationFailureContent());
                    mCurrentUser.setVipLevel(user.getVipLevel());
                    mCurrentUser.setVipScore(user.getVipScore());
                    mCurrentUser.setVipNextScore(user.getVipNextScore());
                    mCurrentUser.setMoneySaveCard(user.isMoneySaveCard());
                    mCurrentUser.setFirstPayTime(user.getFirstPayTime());
                    // The auth identity is also kept under its own preference key, apart from the
                    // user record.
                    SharedPreferencesHelper.save("AUTH_IDENTITY", user.getAuthIdentity());
                }
                // Runs on failure too, so the id and token are stored even without profile fields.
                updateUser();
                // The listener receives the filled user on success and null otherwise.
                if (responseResult.getStatusCode() == 1) {
                    userInfoListener.onSaveUserInfo(mCurrentUser);
                } else {
                    userInfoListener.onSaveUserInfo(null);
                }
            }
        });
    }

    private void updateUser() {
        // Checking by user id first keeps one stored record per user rather than inserting a
        // duplicate.
        if (UserDao.getInstance().hasUser(mCurrentUser.getUserId())) {
            UserDao.getInstance().updateUser(mCurrentUser);
        } else {
            UserDao.getInstance().saveUser(mCurrentUser);
        }
    }

    public List<ThirdAccountInfo> getThirdAccountList() {
        // The Xingchen channel never gets third-party accounts.
        if (ChannelConfigUtil.isXingchenChannel()) return null;

        // The list is returned only when the switch is off and at least one account is stored; an
        // empty store yields null, not an empty list.
        if (!SDKJudgeUtils.whetherSwitchXingchenLogin()
                && AccountDao.getInstance().queryAllThirdAccountInfo().size() > 0) {
            return AccountDao.getInstance().queryAllThirdAccountInfo();
        }

        return null;
    }
}
