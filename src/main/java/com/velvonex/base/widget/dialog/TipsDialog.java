/*
 * Two-button tip dialog whose texts come from setTips. setTips must be called before the first
 * show, because initView copies the texts into the views during onCreate. A click on either button
 * dismisses first and then calls the listener. With no listener, the positive button only closes
 * the dialog, while the negative button also ends the process.
 */
package com.velvonex.base.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;

/**
 * 提示弹窗
 */

public class TipsDialog extends BaseDialog {

    private Button mBtnNegative, mBtnPositive;
    private TextView mTvTitle, mTvContent;
    private RelativeLayout mRlContent;


    private OnClickListener mOnClickListener;

    private String mTitle;
    private String mContentText;
    private String mCancelText;
    private String mSureText;

    public TipsDialog(Context context) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_common_tips_dialog");
    }

    @Override
    public void initView() {
        super.initView();
        mTvTitle.setText(mTitle);
        mTvContent.setText(mContentText);
        mBtnNegative.setText(mCancelText);
        mBtnPositive.setText(mSureText);
    }

    public void setTips(String title,
                        String contentText,
                        String cancelText,
                        String sureText) {
        // Only the title gets a default, used when it is null or empty. The other texts are passed
        // to the views as given.
        this.mTitle = TextUtils.isEmpty(title) ? "提示" : title;
        this.mContentText = contentText;
        this.mCancelText = cancelText;
        this.mSureText = sureText;
    }

    @Override
    public void initVariable() {
        mRlContent = findViewById(ResourceUtils.getId("rl_content"));
        mBtnNegative = findViewById(ResourceUtils.getId("btn_negative"));
        mBtnPositive = findViewById(ResourceUtils.getId("btn_positive"));
        mTvTitle = findViewById(ResourceUtils.getId("tv_title"));
        mTvContent = findViewById(ResourceUtils.getId("jh_tv_content"));
    }

    @Override
    public void initListener() {
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    dismiss();
                    mOnClickListener.onPositiveClick();
                } else {
                    dismiss();
                }
            }
        });

        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    dismiss();
                    mOnClickListener.onNegativeClick();
                } else {
                    dismiss();
                    // With no listener, the negative button ends the process with status 0 after
                    // dismissing.
                    System.exit(0);
                }
            }
        });
    }

    public TipsDialog setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }


    public interface OnClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }
}
