/*
 * Bridges a Lua game layer to a push-to-talk voice SDK. Lua calls static methods to record,
 * upload, transcribe, download and play voice clips, and each finished step comes back as an SDK
 * event that is repackaged as JSON and sent to Lua. Every method shares two static fields: the
 * Android context set by init and the SDK context created in initAudio. So init must run first,
 * then initAudio, before any recording, playback or query call. A typical chain is start and stop
 * recording, upload to get a file id, then transcribe or download that id and play the local file.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.gme.TMG.ITMGContext;
import com.gme.av.sig.AuthBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceAssistant {
    static private String TAG = "VoiceAssistant";
    /**
     * Android context saved by init and used for the SDK instance, permission checks and package
     * lookups; gotoSetting casts it to Activity, so it must be one for that call.
     */
    static private Context m_pContext;
    /**
     * Null until initAudio runs; every PTT wrapper below dereferences it without a check.
     */
    static private ITMGContext m_pITMGContext;

    /**
     * Codes placed in the "method" field of each Lua callback, one per completion event, so Lua
     * can tell which step finished.
     */
    static private int METHOD_RECORD_COMPLETE = 1001;
    static private int METHOD_UPLOAD_COMPLETE = 1002;
    static private int METHOD_SPEECH2TEXT_COMPLETE = 1003;
    static private int METHOD_DOWNLOAD_COMPLETE = 1004;
    static private int METHOD_PLAY_COMPLETE = 1005;

    /**
     * The single delegate registered in initAudio; it routes the five PTT completion events to
     * their handlers, and any other event type falls through the switch unhandled.
     */
    static private ITMGContext.ITMGDelegate delegate = new ITMGContext.ITMGDelegate() {
        @Override
        public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
            //event类型表示相应的录音事件，如果是录音完成，可以收到录音完成的通知，
            //可以根据录音的结果，决定是否调用UploadRecordFile
            super.OnEvent(eventType, data);
            switch (eventType) {
                case ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE:
                    onRecordComplete(data);
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE:
                    //上传完成后，可以收到上传的结果，包括是否成功，以及该语音对应的语音
                    //的文件fileid，可以使用此文件id调用其他接口，比如下载，转写等
                    onUploadRecordedFileComplete(data);

                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE:
                    //通过已经上传的语音文件id，进行文件转写，可以收到转写的结果以及相应文件的文本
                    onSpeechToTextComplete(data);
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE:
                    //通过已经上传的语音文件id，可以对该文件进行下载，可以收到下载的结果以及该文件所下
                    //载到的本地路径
                    onDownloadRecordFileComplete(data);
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE:
                    //通过本地路径，可以对该文件进行播放，播放完成后可以收到播放的结果
                    onPlayRecordedFileComplete(data);
                    break;
            }

        }

    };

    static void init(Context pContext) {
        m_pContext = pContext;
    }

    /**
     * Order matters: the SDK instance needs m_pContext from init, Init must precede applying the
     * PTT auth buffer, and the delegate is registered last.
     */
    public static void initAudio(String appId, String openId, String paytoken) {
        m_pITMGContext = ITMGContext.GetInstance(m_pContext);
        Log.i(TAG,"appId: " + appId + " openId: " + openId);
        //用appid，openid初始化
        m_pITMGContext.Init(appId, openId);
        //生成相应鉴权

        byte[] buf = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(appId), "0", openId, paytoken);
        m_pITMGContext.GetPTT().ApplyPTTAuthbuffer(buf);

        m_pITMGContext.SetTMGDelegate(delegate);


    }


    /**
     * Does nothing if initAudio never ran.
     */
    public static void unInitAudio() {
        if (m_pITMGContext != null)
            m_pITMGContext.Uninit();
    }

    static public void audioPoll() {
        //需要定期调用Poll函数，
        // 用于处理消息队列中的事件回调
        m_pITMGContext.Poll();
    }

    static public void startRecording(String path) {
        Log.i(TAG,"startRecording: " + path);

        //开始一个录音
        m_pITMGContext.GetPTT().StartRecording(path);
    }

    static public void cancelRecording() {
        //取消一个录音
        m_pITMGContext.GetPTT().CancelRecording();
    }

    public static void stopRecording() {
        Log.i(TAG,"stopRecording...");
        //结束一个录音，此接口会触发,需要等待ONEOVENT 中的MAINEVENT_TYPE_PTT_RECORD_COMPLETE完成事件
        m_pITMGContext.GetPTT().StopRecording();
    }

    /**
     * The result defaults to -1 when the event carries no "result" extra. A null file path simply
     * leaves that key out, because JSONObject.put with a null value removes the mapping.
     */
    static void onRecordComplete(Intent data) {
        //录音完成
        int nRet = data.getIntExtra("result", -1);
        String filePath = data.getStringExtra("file_path");

        JSONObject json = new JSONObject();
        try {
            json.put("result", nRet);
            json.put("file_path", filePath);
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }
        notifyLua(METHOD_RECORD_COMPLETE, 0, json.toString());

    }

    public static void uploadRecordedFile(String filePath) {
        //上传语音文件，将录制的语音文件上传，需要上传完成后，可以通过进行下一步转写等操作。
        m_pITMGContext.GetPTT().UploadRecordedFile(filePath);
    }

    /**
     * The file_id reported here is the handle that speechToText and downloadRecordFile take later.
     */
    static void onUploadRecordedFileComplete(Intent data) {
        //上传完成

        int nRet = data.getIntExtra("result", -1);
        String filePath = data.getStringExtra("file_path");
        String fileId = data.getStringExtra("file_id");

        JSONObject json = new JSONObject();
        try {
            json.put("result", nRet);
            json.put("file_path", filePath);
            json.put("file_id", fileId);
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }

        notifyLua(METHOD_UPLOAD_COMPLETE, 0, json.toString());
    }

    public static void speechToText(String fileID) {
        //申请转写，将语音文件转成文字消息
        m_pITMGContext.GetPTT().SpeechToText(fileID);
    }

    /**
     * Forwards the transcription text together with the file id it belongs to, so Lua can match it
     * to the uploaded clip.
     */
    static void onSpeechToTextComplete(Intent data) {

        int nRet = data.getIntExtra("result", -1);
        String text = data.getStringExtra("text");
        String fileId = data.getStringExtra("file_id");

        JSONObject json = new JSONObject();
        try {
            json.put("result", nRet);
            json.put("text", text);
            json.put("file_id", fileId);
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }

        notifyLua(METHOD_SPEECH2TEXT_COMPLETE, 0, json.toString());
    }

    public static void playRecordedFile(String filePath) {
        //播放 本地语音文件
        m_pITMGContext.GetPTT().PlayRecordedFile(filePath);
    }

    public static void stopPlayFile() {
        //停止播放，停止当前播放的录音
        m_pITMGContext.GetPTT().StopPlayFile();
    }

    /**
     * Reports the played path under code 1005; a missing result is reported as -1.
     */
    static void onPlayRecordedFileComplete(Intent data) {
        int nRet = data.getIntExtra("result", -1);
        String filePath = data.getStringExtra("file_path");

        JSONObject json = new JSONObject();
        try {
            json.put("result", nRet);
            json.put("file_path", filePath);
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }

        notifyLua(METHOD_PLAY_COMPLETE, 0, json.toString());

    }

    /**
     * fileID comes from an upload-complete event, and filePath is the local destination; the
     * outcome arrives asynchronously under code 1004.
     */
    public static void downloadRecordFile(String fileID, String filePath) {
        //下载语音文件
        m_pITMGContext.GetPTT().DownloadRecordedFile(fileID, filePath);
    }

    static void onDownloadRecordFileComplete(Intent data) {
        //下载完成
        int nRet = data.getIntExtra("result", -1);
        String fileId = data.getStringExtra("file_id");
        String filePath = data.getStringExtra("file_path");

        JSONObject json = new JSONObject();
        try {
            json.put("result", nRet);
            json.put("file_id", fileId);
            json.put("file_path", filePath);
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }

        notifyLua(METHOD_DOWNLOAD_COMPLETE, 0, json.toString());

    }

    /**
     * Synchronous query answered by the SDK; unlike the other actions, it produces no Lua
     * callback.
     */
    static public int getAudioFileDuration(String filePath) {
        return m_pITMGContext.GetPTT().GetVoiceFileDuration(filePath);
    }

    /**
     * Only checks whether RECORD_AUDIO is already granted and never requests it; when it returns
     * false, Lua can send the user to gotoSetting.
     */
    public static boolean isMicrophoneAuthorized() {
        return ContextCompat.checkSelfPermission(m_pContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's system details page so the user can grant the microphone. The work is
     * posted with runOnUiThread so startActivity runs on the Activity's main thread, whatever
     * thread calls this.
     */
    public static void gotoSetting() {
        final Activity activity = (Activity) m_pContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a URI of the form package:<name>, which targets this app's own settings
                // page.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
    }

    public static int getMicLevel() {
        return m_pITMGContext.GetPTT().GetMicLevel();
    }

    /**
     * Nests the event JSON as a string in "message", so Lua must decode twice. For example, a
     * finished recording with result 0 and path /a.ptt becomes
     * {"method":1001,"resultCode":0,"message":"{\"result\":0,\"file_path\":\"/a.ptt\"}"}. Every
     * caller passes 0 as nResult, so the real outcome is the inner result field.
     */
    static void notifyLua(int nMethod, int nResult, String message) {
        JSONObject callback = new JSONObject();
        try {
            callback.put("method", nMethod);
            callback.put("resultCode", nResult);
            callback.put("message", message);
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }
        Log.i(TAG,"notify lua: " + callback.toString());

        // The JSON string is handed to the platform class, which invokes the Lua-side function.
        VelvonexSDKPlatform.callLuaFunc(callback.toString());
    }


    /**
     * Reads the application label through its string resource id. Any failure returns an empty
     * string, including a labelRes of 0 when the label was not a resource, since getString then
     * throws.
     */
    static String getAppName() {
        try {
            PackageManager packageManager = m_pContext.getPackageManager();
            String packageName = m_pContext.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            int stringId = packageInfo.applicationInfo.labelRes;
            return m_pContext.getResources().getString(stringId);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
            return "";
        }
    }

}
