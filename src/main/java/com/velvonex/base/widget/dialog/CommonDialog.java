/*
 * Confirmation dialog with a title, a message and one or two buttons, configured through chained
 * setters before show. During onCreate, initVariable finds the views, initView copies the stored
 * title, message and button settings into them, and initListener wires the buttons. Because the
 * settings are read only in initView, a setter called after the first show does not reach the
 * views. Each button click dismisses the dialog before the optional listener is told.
 */
package com.velvonex.base.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;

/**
 * 公用dialog
 */

public class CommonDialog extends BaseDialog {
    private Button mBtnNegative, mBtnPositive;
    private TextView mTvTitle, mTvContent;

    private OnClickListener mOnClickListener;

    private String mPositiveBtnName;
    private String mNegativeBtnName;
    private String mTitle;
    private String mContent;
    /**
     * Rich text from setContent(CharSequence). It is shown only when the plain-string content is
     * empty.
     */
    private CharSequence mContentObject;
    /**
     * When true, the negative button is hidden and the positive button is stretched to full width.
     */
    private boolean mSingleButton = false;

    public CommonDialog(Context context) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_base_custom_dialog");
    }

    @Override
    public void initVariable() {
        mBtnNegative = findViewById(ResourceUtils.getId("btn_negative"));
        mBtnPositive = findViewById(ResourceUtils.getId("btn_positive"));
        mTvTitle = findViewById(ResourceUtils.getId("tv_title"));
        mTvContent = findViewById(ResourceUtils.getId("tv_message"));
    }

    @Override
    public void initView() {
        setTitleView();
        // Calls the private no-argument overload below, not Dialog.setContentView(int), which
        // BaseDialog used to inflate the layout.
        setContentView();
        setButtonView();
    }

    private void setTitleView() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    private void setContentView() {
        // A non-empty plain string wins over rich text. If both are empty the message view is
        // hidden, and the scrolling movement method lets long text scroll inside the view.
        if (!TextUtils.isEmpty(mContent)) {
            mTvContent.setText(mContent);
            mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else if (mContentObject != null) {
            mTvContent.setText(mContentObject);
            mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            mTvContent.setVisibility(View.GONE);
        }
    }

    private void setButtonView(){
        if (!TextUtils.isEmpty(mPositiveBtnName)) {
            mBtnPositive.setText(mPositiveBtnName);
        } else {
            // A null or empty name falls back to a default label. The same rule applies to the
            // negative button below.
            mBtnPositive.setText("确定");
        }
        if (!TextUtils.isEmpty(mNegativeBtnName)) {
            mBtnNegative.setText(mNegativeBtnName);
        } else {
            mBtnNegative.setText("取消");
        }
        if (mSingleButton) {
            mBtnNegative.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = mBtnPositive.getLayoutParams();
            // Only the width of the button's existing layout params is changed; the other params
            // are kept.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mBtnPositive.setLayoutParams(layoutParams);
        } else {
            mBtnNegative.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so the listener runs with it already closed and
                // can safely show another dialog.
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onPositiveClick();
                }
            }
        });

        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onNegativeClick();
                }
            }
        });
    }

    public CommonDialog setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public CommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonDialog setContent(String content) {
        mContent = content;
        return this;
    }

    /**
     * The overload is chosen at compile time: a String argument goes to setContent(String), and
     * other CharSequence values such as Spanned come here.
     */
    public CommonDialog setContent(CharSequence htmlText) {
        mContentObject = htmlText;
        return this;
    }

    public CommonDialog setPositiveBtnName(String name) {
        mPositiveBtnName = name;
        return this;
    }

    public CommonDialog setNegativeBtnName(String name) {
        mNegativeBtnName = name;
        return this;
    }

    public CommonDialog setSingleButton(boolean single){
        mSingleButton = single;
        return this;
    }

    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
