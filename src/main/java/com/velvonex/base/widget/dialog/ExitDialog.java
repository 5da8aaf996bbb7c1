/*
 * Exit-confirmation dialog with two buttons and an optional web section. initView picks one of two
 * layouts. If updateExitContent(true) was called before creation and a pop-layer URL was given, a
 * PopLayerWebView loads the URL in the web frame and the window is 280 dp high. Otherwise the web
 * frame is hidden, the title is shown and the window is 130 dp high. The web view is stored in the
 * inherited mWebView so BaseDialog.dismiss destroys it, and it gets this dialog as a JS interface
 * so a page can close it through onWindowClose.
 */
package com.velvonex.base.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.widget.poplayer.PopLayerWebView;

/**
 * 退出游戏弹框
 */

public class ExitDialog extends BaseDialog {
    private Button mBtnNegative, mBtnPositive;
    private TextView mTvTitle;
    private FrameLayout mFlWeb;
    private RelativeLayout mRlContent;

    private OnClickListener mOnClickListener;
    private boolean isShowWebContent = false;
    /**
     * A null or empty URL always selects the plain layout.
     */
    private final String mPopLayerUrl;

    public ExitDialog(Context context, String popLayerUrl) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
        mPopLayerUrl = popLayerUrl;
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_common_exit_dialog");
    }

    @Override
    public void initView() {
        super.initView();

        if (isShowWebContent && !TextUtils.isEmpty(mPopLayerUrl)) {
            mFlWeb.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
            // The content stays hidden while the web view is set up and is shown again after the
            // resize. If getWindow returns null, it remains invisible.
            mRlContent.setVisibility(View.INVISIBLE);
            //弹窗webview
            mWebView = new PopLayerWebView(mContext);
            // The entity reaches the page only if setWebExtendEntity was called before the first
            // show.
            mWebView.setWebExtendEntity(webExtendEntity);
            mWebView.addJsInterface(this);
            mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT));
            mFlWeb.addView(mWebView);
            mWebView.loadUrl(mPopLayerUrl);

            if (getWindow() != null) {
                // This height replaces the full-screen height that BaseDialog.onCreate set before
                // the hooks ran.
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(280f));
                mRlContent.setVisibility(View.VISIBLE);
            }

        } else {
            mFlWeb.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);

            if (getWindow() != null) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(130f));
            }

        }
    }

    @Override
    public void initVariable() {
        mRlContent = findViewById(ResourceUtils.getId("rl_content"));
        mBtnNegative = findViewById(ResourceUtils.getId("btn_negative"));
        mBtnPositive = findViewById(ResourceUtils.getId("btn_positive"));
        mTvTitle = findViewById(ResourceUtils.getId("tv_title"));
        mFlWeb = findViewById(ResourceUtils.getId("fl_web"));
    }

    @Override
    public void initListener() {
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    dismiss();
                    mOnClickListener.onPositiveClick();
                }else{
                    dismiss();
                }
            }
        });

        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracking event with result 3 is saved on every negative click, whether or
                // not a listener is set.
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.exitResult(3));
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

    public ExitDialog setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public void updateExitContent(boolean isShowWebContent) {
        // Read only in initView, so it must be called before the first show to take effect.
        this.isShowWebContent = isShowWebContent;
    }

    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
