/*
 * Drives the update APK download through the system DownloadManager, keyed by one download id
 * saved in SharedPreferences under UPDATE_DOWNLOAD_ID. startDownload enqueues the request and
 * stores the id; checkStatus, installApk and the broadcast receiver read it back. checkStatus
 * folds the system status into three codes, removing stale or failed records and trying to resume
 * unfinished ones. Pause, resume and restart write control and status columns straight into the
 * downloads content provider, each first checking that every matched row is in an allowed state.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class DownLoadManager {
    /**
     * System service handle set once in getInstance; every query, enqueue and remove here goes
     * through it, so getInstance must run before any instance method.
     */
    private static DownloadManager mDownloadManager;
    private static DownLoadManager instance = null;

    private DownLoadManager(){
    }

    /**
     * The first call needs AppManager to already hold a Context, since the system service is
     * fetched from it.
     */
    public static DownLoadManager getInstance(){
        if (instance == null){
            Context ctx = AppManager.getInstance().getContext();
            mDownloadManager = (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            instance = new DownLoadManager();
        }
        return instance;
    }

    /**
     * Result codes of checkStatus: SUCCESS means a finished file is on disk, PROGRESS an
     * unfinished download, NEVER that a new download has to be started.
     */
    static final int DOWNLOAD_SUCCESS = 1;
    static final int DOWNLOAD_PROGRESS = 2;
    static final int DOWNLOAD_NEVER = 3;

    /**
     * 下载文件是否存在
     */
    private static boolean hasFile(String url){
        File file = new File(url);
        return file.exists();
    }

    /**
     * 检查下载状态
     * 检查存在的downloadId的下载情况, 失败或无记录时需要重新下载, 其余未完成状态尝试继续下载
     */
    int checkStatus() {
        long downloadId = SharedPreferencesHelper.getLong("UPDATE_DOWNLOAD_ID");
        Log.d("checkStatusToDownload, the downloadId is " + downloadId);

        String fileUrl;
        // An id the system no longer knows makes queryDownloadStatus return -1, which falls into
        // DOWNLOAD_NEVER below.
        int status = queryDownloadStatus(downloadId);

        // 下载成功，判断下载好的文件是否还存在
        if (status == DownloadManager.STATUS_SUCCESSFUL){
            fileUrl = getFileUri(downloadId).replace("file://", "");
            boolean hasFile = hasFile(fileUrl);
            if (hasFile) {
                // 下载成功并且文件存在
                return DOWNLOAD_SUCCESS;
            } else {
                // 删除之前的下载id
                mDownloadManager.remove(downloadId);
                return DOWNLOAD_NEVER;
            }
        }
        // 下载失败或者查询不到下载记录
        else if (status == DownloadManager.STATUS_FAILED || status == -1) {
            // A FAILED record has already been removed from the system by queryDownloadStatus.
            return DOWNLOAD_NEVER;
        }
        else {
            // 下载中，暂停，重新下载
            resumeDownload(downloadId);
        }
        // Pending and running downloads also pass through resumeDownload, which changes only
        // paused rows and otherwise just logs; all three states report PROGRESS.
        return DOWNLOAD_PROGRESS;
    }

    void startDownload(String packageName, String packageUrl) {
        Log.d("startDownload");

        // The arguments are swapped here to match downloadApk(url, name).
        long downloadId = downloadApk(packageUrl, packageName);
        Log.d("downloadId is " + downloadId);
        //记录下载文件的id
        SharedPreferencesHelper.save("UPDATE_DOWNLOAD_ID", downloadId);
    }

    /**
     * 以DownloadManager的方式下载apk包,保存到junhai文件夹下的包名.apk
     */
    private long downloadApk(String downloadUrl, String packageName) {
        // The returned id is what every other method here queries by; it overwrites any earlier id
        // once startDownload saves it.
        Log.d("downloadApk");

        // 新建下载请求实例并把需要的东西put到request对象中
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // 设置下载时的标题
        request.setTitle(packageName);
        //使Download项显示在系统下载项中显示
        request.setVisibleInDownloadsUi(true);
        //设置下载网络，这里做到wifi和移动网络都可以下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 设置漫游状态下是否可以下载
        request.setAllowedOverRoaming(false);
        String tip = "正在为您更新游戏，请稍候...";
        request.setDescription(tip);

        // Saves to the app's external files directory under velvonex/<packageName>.apk.
        request.setDestinationInExternalFilesDir(AppManager.getInstance().getContext(), "velvonex", packageName + ".apk");

        // enqueue这个Request之后，download manager将自动处理该Request所关联的http下载工作,返回下载该文件对应的downloadId
        return mDownloadManager.enqueue(request);
    }

    /**
     * Returns COLUMN_STATUS of the first matching row, or -1 when none matches.
     */
    private int queryDownloadStatus(long... downloadIds) {
        // 通过download id查询下载状态即可
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadIds);
        Cursor cursor = mDownloadManager.query(query);

        int status = -1;
        if (cursor != null && cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    Log.d("强更下载状态：STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.d("强更下载状态：STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Log.d("强更下载状态：STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d("强更下载状态：下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d("强更下载状态：STATUS_FAILED");
                    // Side effect: a failed download is removed from the system, so the next query
                    // for that id returns -1.
                    mDownloadManager.remove(downloadIds);
                    break;
                default:
                    break;
            }
        } else {
            Log.d("查询不到id");
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }

    /**
     * 计算下载进度
     */
    int queryDownloadProgress(long downloadId) {
        // 通过download id查询下载状态即可
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);

        // Returns a percentage from 0 to 100, or -100 when the id has no record; callers treat any
        // negative value as an interrupted download.
        if (cursor != null && cursor.moveToFirst()) {
            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int downloadedSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            cursor.close();
            // a dot as decimal separator whatever the locale; no progress before the size is known
            Formatter formatter = new Formatter(Locale.US);
            // Until the total size is known (zero or negative), the ratio is forced to 0 instead
            // of dividing by it.
            formatter.format("%.2f", totalBytes > 0 ? downloadedSoFar * 1.0f / totalBytes : 0f);
            // The ratio is rounded to two decimals before scaling: 512 of 2048 bytes gives 0.25,
            // "0.25", then 25; 2040 of 2048 gives 0.996, which prints as "1.00" and yields 100.
            int progress = (int)(Float.parseFloat(formatter.toString()) * 100);
            formatter.close();
            cursor.close();
            return progress;
        }
        if (cursor != null) {
            cursor.close();
        }
        return -100;
    }

    /**
     * 重新开始下载，之前的状态为pause时才有效
     */
    private  void resumeDownload(long... ids) {
        // Every matched row must be paused, else it logs and returns without writing; with no
        // matching rows the loop body never runs and the update is still sent.
        Log.d("resumeDownload");
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));

        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_PAUSED) {
                    Log.e("Cann only resume a paused download: "
                            + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        Context context = AppManager.getInstance().getContext();
        // Sets status to pending and control to run; the where clause and its args come from the
        // same ids array, so placeholders and values line up one to one.
        context.getContentResolver().update(Downloads.CONTENT_URI, values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * 重新开始下载，之前的状态为failed or success  才有效
     */
    public  void restartDownload(long... ids) {
        // Allowed only when every matched row has finished or failed; resets the byte counters,
        // clears the stored file path (_data) and sets status to pending, returning the row to a
        // fresh pending state.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));

        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    Log.e("Cannot restart incomplete download: "
                            + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
        values.putNull(Downloads.DATA);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        Context context = AppManager.getInstance().getContext();
        context.getContentResolver().update(Downloads.CONTENT_URI, values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * 暂停下载
     */
    public  void pauseDownload(long... ids) {
        // Allowed only for running or pending rows; sets control to paused and no_integrity to 1
        // on them.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));

        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_RUNNING && status != DownloadManager.STATUS_PENDING) {
                    Log.e("Can only pause a running download: "
                            + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        values.put(Downloads.COLUMN_NO_INTEGRITY, 1);

        Context context = AppManager.getInstance().getContext();
        context.getContentResolver().update(Downloads.CONTENT_URI, values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * One placeholder per id joined by OR: ids {7, 9} give "(_id = ? OR _id = ? )"; an empty array
     * gives "()".
     */
    private  String getWhereClauseForIds(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append(DownloadManager.COLUMN_ID);
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * The matching values as strings in the same order, e.g. {7, 9} becomes {"7", "9"}.
     */
    private  String[] getWhereArgsForIds(long[] ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * 本地安装
     */
    void installApk(Context context) {
        // Nothing happens when the stored id has no record, since getFileUri then returns an empty
        // string.
        long downloadId = SharedPreferencesHelper.getLong("UPDATE_DOWNLOAD_ID");
        String fileUrl = getFileUri(downloadId);
        if (fileUrl != null && !fileUrl.isEmpty()) {
            fileUrl = fileUrl.replace("file://", "");
            CommonUtils.installApk(context, fileUrl);
        }
    }

    /**
     * Returns COLUMN_LOCAL_URI of the first matching row, or "" when the id is unknown.
     */
    private String getFileUri(long downloadId) {
        // 通过download id查询下载文件地址
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        String uri = "";

        Cursor c = mDownloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            uri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        }
        if (c != null) {
            c.close();
        }

        Log.e("getFileUri, the fileUri is " + uri);
        return uri;
    }

    /**
     * Column names and values of the downloads provider's table at CONTENT_URI, used by pause,
     * resume and restart to write rows directly.
     */
    private static class Downloads {

        static final int STATUS_PENDING = 190;

        static final Uri CONTENT_URI =    Uri.parse("content://downloads/my_downloads");
        static final String COLUMN_STATUS = "status";

        static final String DATA = "_data";

        static final String COLUMN_CONTROL = "control";

        static final String COLUMN_CURRENT_BYTES = "current_bytes";

        static final String COLUMN_TOTAL_BYTES = "total_bytes";

        static final String COLUMN_NO_INTEGRITY = "no_integrity";

        static final int CONTROL_RUN = 0;

        static final int CONTROL_PAUSED = 1;


    }
}
