/*
 * Progress dialog that starts an HTTP file download as soon as it is created and closes when the
 * download ends. setDownloadData and setOnDownloadListener must be called before show, because
 * onCreate runs initVariable and then initView, which starts the download immediately. HttpHelper
 * callbacks update the ring and the percentage text, and each ending callback (complete, fail,
 * loadFail) tells the listener and dismisses. The cancel text stops the request through the
 * returned RequestDispatcher, and the dismiss listener clears the listener so later callbacks are
 * not forwarded.
 */
package com.velvonex.base.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.base.DownloadListener;
import com.velvonex.base.network.base.RequestDispatcher;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.widget.RingProgressBar;

import java.io.File;

/**
 * 作用:http文件下载弹框
 */

public class DownloadDialog extends BaseDialog {
    private RingProgressBar ringProgressBar;
    private TextView mTvProgress;
    private TextView mTvCancel;

    private RequestDispatcher mRequestDispatcher;

    private String mUrl;
    private String mFileName;
    private String mFilePath;
    /**
     * Passed unchanged to HttpHelper.download as its resume flag.
     */
    private boolean closeDisconnectPoint;
    /**
     * Total size from the start callback, used as the divisor in loading.
     */
    private long mTotalKb;

    public interface OnDownloadListener {
        void onComplete(String fileFullPath);

        void onCancel();

        void onFail(String errorInfo);
    }

    private OnDownloadListener mOnDownloadListener;


    public DownloadDialog(Context context) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
    }

    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_common_download_dialog");
    }


    @Override
    public void initView() {
        super.initView();
        // A scale of 0 to 100 matches the percentage computed in loading.
        ringProgressBar.setMax(100);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDownload();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDialogDismiss();
            }
        });
        startDownLoad();
    }

    public void setDownloadData(String url, String filePath, String fileName,
                                boolean closeDisconnectPoint) {
        this.mUrl = url;
        this.mFilePath = filePath;
        this.mFileName = fileName;
        this.closeDisconnectPoint = closeDisconnectPoint;
    }

    private void startDownLoad() {
        // If the URL, path or name is missing, onFail is reported and the dialog closes without
        // sending a request.
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFilePath)
                || TextUtils.isEmpty(mFileName)) {
            if (mOnDownloadListener != null) {
                mOnDownloadListener.onFail("download data is null");
            }
            dismiss();
            return;
        }
        //取已存在文件的大小，不存在时为0
        File file = new File(mFilePath, mFileName);
        // File.length returns 0 for a missing file, so a new download starts at offset 0.
        long fileLen = file.length();
        //断点续传，从已下载长度减一处开始
        if (fileLen > 0) {
            // Example: 5000 bytes already on disk gives a start offset of 4999.
            fileLen -= 1;
        }
        mRequestDispatcher = HttpHelper.download(mUrl, mFilePath, mFileName,
                fileLen, closeDisconnectPoint,
                new DownloadListener() {
                    @Override
                    public void start(long totalKb) {
                        mTotalKb = totalKb;
                        ringProgressBar.setProgress(0);
                    }

                    @Override
                    public void loading(int progress) {
                        // Progress is ignored until start reports a positive total, which also
                        // prevents division by zero.
                        if (mTotalKb <= 0) {
                            return;
                        }
                        // The multiplication is done in long to avoid int overflow. Example:
                        // progress 512 of total 2048 gives 51200 / 2048 = 25 percent.
                        int percent = (int) (progress * 100L / mTotalKb);
                        mTvProgress.setText(percent + "%");
                        ringProgressBar.setProgress(percent);
                    }

                    @Override
                    public void complete(String filePath) {
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onComplete(filePath);
                        }
                        dismiss();
                    }

                    @Override
                    public void fail(int code, String message) {
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onFail(message);
                        }
                        dismiss();
                    }

                    @Override
                    public void loadFail(String fail) {
                        if (mOnDownloadListener != null) {
                            mOnDownloadListener.onFail(fail);
                        }
                        dismiss();
                    }
                });
    }

    public void cancelDownload() {
        // The listener hears onCancel before the request is cancelled and the dialog closes. It
        // is cleared here, because the dismiss listener runs later than the cancelled request's
        // failure may arrive.
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onCancel();
        }
        mOnDownloadListener = null;
        if (mRequestDispatcher != null) {
            mRequestDispatcher.cancel();
        }
        dismiss();
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.mOnDownloadListener = onDownloadListener;
    }

    @Override
    public void initVariable() {
        ringProgressBar = findViewById(ResourceUtils.getId("jh_pb_download"));
        mTvProgress = findViewById(ResourceUtils.getId("jh_tv_progress"));
        mTvCancel = findViewById(ResourceUtils.getId("jh_tv_cancel"));
    }

    /**
     * Runs through the dismiss listener set in initView, whichever path closed the dialog.
     */
    private void onDialogDismiss() {
        mOnDownloadListener = null;
    }

}
