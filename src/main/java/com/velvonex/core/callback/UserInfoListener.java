package com.velvonex.core.callback;

import com.velvonex.base.bean.User;

/**
 * 用户信息保存回调；拉取资料失败时 user 为 null
 */
public interface UserInfoListener {
    void onSaveUserInfo(User user);
}
