/*
 * Fetches the pop-up list for a PopLayerType's scene and hands it to PopLayerManager for display,
 * reporting the outcome through CallBack. A request is sent only when the scene is in an allowed
 * list, read lazily from the shared preference "popup_scene" and cached in cacheScene. Every path
 * that shows nothing reports false. A usable list goes to addAndShow, and true is reported only
 * when the queue ends; cancellation reports nothing. The public showPopLayer displays what is
 * already queued for the tag without any request.
 */
package com.velvonex.base.widget.poplayer;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.StateManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestPopLayerHelper {
    private int[] cacheScene = null;

    public interface CallBack {
        void onResult(boolean success);
    }

    public void request(final Context context, final PopLayerType popLayerType, String extra) {
        request(context, popLayerType, extra, null);
    }

    public void request(final Context context, final PopLayerType popLayerType, String extra, final CallBack callBack) {
        Log.d("RequestPopLayerHelper request popLayer, tag is " + popLayerType.getTag() + ", scene is " + popLayerType
                .getScene());

        // The scene check comes before any network call, so an unknown scene reports false at
        // once.
        if (hasScene(context, popLayerType.getScene())) {
            String token = "";
            User user = UserDao.getInstance().getLatestLoginUser(0);
            // Without a logged-in user the token stays "" and the request is still sent.
            if (user != null) {
                token = user.getAccessToken();
            }

            HttpHelperUtils.getPopupList(popLayerType.getScene(), extra, token, new HttpCallBack<JSONObject>() {
                @Override
                public void onFinished(ResponseResult<JSONObject> result) {
                    // Only status code 1 counts as success; any other code reports false.
                    if (result.getStatusCode() == 1) {
                        try {
                            JSONObject json = result.getData();
                            // If "popup" is missing or not an array, this throws, and the catch
                            // below reports false to callBack.
                            JSONArray popupArray = json.getJSONArray("popup");
                            if (popupArray != null && popupArray.length() > 0) {
                                // Pop-ups after login are only shown while the user is still logged in
                                if (PopLayerType.LOGIN_AFTER == popLayerType && !StateManager.getInstance().isLogin()) {
                                    if (callBack != null) {
                                        callBack.onResult(false);
                                    }
                                    return;
                                }
                                showPopLayer(context, popLayerType, popupArray, callBack);
                            } else {
                                Log.d("popup list is empty, nothing to show");
                                if (callBack != null) {
                                    callBack.onResult(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onResult(false);
                            }
                        }
                    } else if (callBack != null) {
                        callBack.onResult(false);
                    }
                }
            });
        } else {
            Log.d("RequestPopLayerHelper invalid scene in cacheScene");
            if (callBack != null) {
                callBack.onResult(false);
            }
        }
    }

    private void showPopLayer(Context context, final PopLayerType popLayerType, JSONArray popupArray, final
    CallBack callBack) {
        // The tag of the type decides which dialog and level PopLayersFactory uses for these
        // entries.
        PopLayerManager.getInstance(context).addAndShow(popLayerType.getTag(), popupArray,
                new PopLayerQueueListener() {
                    @Override
                    public void onPopLayerQueueEnd() {
                        if (callBack != null) {
                            callBack.onResult(true);
                        }
                    }

                    @Override
                    public void onPopLayerCancel() {

                    }
                });
    }

    private boolean hasScene(Context context, int scene) {
        createCacheScene(context);

        // Returns false when the cache could not be built, for example when the preference is
        // empty.
        if (cacheScene != null) {
            for (int i : cacheScene) {
                if (scene == i) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createCacheScene(Context context) {
        // The cache is rebuilt only while it is missing or empty. A stored empty array therefore
        // makes every call read the preference again, while any non-empty result is kept for this
        // instance.
        if (cacheScene == null || cacheScene.length == 0) {
            try {
                String scene = SharedPreferencesHelper.getString("popup_scene");
                if (!TextUtils.isEmpty(scene)) {
                    JSONArray sceneArray = new JSONArray(scene);
                    this.cacheScene = new int[sceneArray.length()];
                    for (int i = 0; i < sceneArray.length(); i++) {
                        // An element that is not an Integer makes the cast throw, and the catch
                        // below leaves the array as it was when the cast failed. For example,
                        // [3,"x",7] leaves {3,0,0}, which is non-empty and is never reread.
                        this.cacheScene[i] = (Integer) sceneArray.opt(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPopLayer(final Context context, final PopLayerType popLayerType, final CallBack callBack) {
        // Shows what is already queued under this tag without asking the server. The callback gets
        // true only when the queue ends.
        PopLayerManager.getInstance(context).show(popLayerType.getTag(), new PopLayerQueueListener() {
            @Override
            public void onPopLayerQueueEnd() {
                if (callBack != null) {
                    callBack.onResult(true);
                }
            }

            @Override
            public void onPopLayerCancel() {

            }
        });
    }
}
