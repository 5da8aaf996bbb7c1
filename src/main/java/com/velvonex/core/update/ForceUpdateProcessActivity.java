/*
 * Shows progress of the forced update download. initVariable binds the bar and size label and
 * reads the saved download id; initView shows the size passed in the PACKAGE_SIZE extra and starts
 * a worker thread that polls queryDownloadProgress every 500 ms and posts each value to myHandler.
 * The handler moves the bar and closes the screen at 100, or, when the record is gone, shows a
 * dialog whose only action ends the process.
 */
package com.velvonex.core.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.base.BaseActivity;

/**
 * 下载apk时显示进度
 */
public class ForceUpdateProcessActivity extends BaseActivity {
    private ProgressBar mDownloadProgress;
    private TextView mPackageSize;
    private long mDownloadId;
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_INTERRUPT = 2;
    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    @Override
    public void initVariable() {
        mDownloadProgress = findViewById(ResourceUtils.getId("jh_download_process"));
        mPackageSize = findViewById(ResourceUtils.getId("jh_package_size"));
        mDownloadId = SharedPreferencesHelper.getLong("UPDATE_DOWNLOAD_ID");
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView() {
        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly.
        mPackageSize.setText(String.format("更新包大小：%s",getIntent().getExtras().getString(PACKAGE_SIZE)));
        Thread myThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    int progress = DownLoadManager.getInstance().queryDownloadProgress(mDownloadId);
                    Message message = myHandler.obtainMessage();
                    // A negative value (-100 when the id has no record) ends polling with
                    // DOWNLOAD_INTERRUPT.
                    if (progress < 0) {
                        message.what = DOWNLOAD_INTERRUPT;
                        myHandler.sendMessage(message);
                        break;
                    }
                    message.obj = progress;
                    message.what = DOWNLOADING;
                    myHandler.sendMessage(message);
                    // Polling stops after posting 100, so the handler can finish the activity.
                    if (progress == 100) {
                        break;
                    }
                    try {
                        // 睡眠500毫秒
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the loop keeps polling regardless.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    super.run();
                }
            }
        };
        myThread.start();
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_activity_force_update_process");
    }


    /**
     * Bound to the thread that constructs the activity, so handleMessage runs there and can update
     * the views.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    int progress = (Integer) msg.obj;
                    mDownloadProgress.setProgress(progress);
                    if (progress == 100) {
                        ForceUpdateProcessActivity.this.finish();
                    }
                    break;
                case DOWNLOAD_INTERRUPT:
                    // The dialog cannot be cancelled, leaving exiting the process as the only way
                    // out.
                    new AlertDialog.Builder(mContext)
                            .setMessage("您已强制关闭强更下载")
                            .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            }).setCancelable(false).show();
                    break;
            }
        }
    };
}
