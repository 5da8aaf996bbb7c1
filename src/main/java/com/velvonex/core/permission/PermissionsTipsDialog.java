/*
 * Dialog that shows the permission explanation page in a web view placed inside the jh_rl_root
 * layout. setUrl has to be called before initView, because initView loads mUrl once while it
 * builds the web view; PermissionsAction sets the URL right before show.
 */
package com.velvonex.core.permission;

import android.content.Context;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.UiUtils;
import com.velvonex.base.webview.StructureWebView;
import com.velvonex.base.widget.dialog.BaseDialog;

/**
 * 权限请求说明弹窗
 */
public class PermissionsTipsDialog extends BaseDialog {

    private RelativeLayout mRlRootView;
    private String mUrl;

    protected PermissionsTipsDialog(Context context) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_base_poplayer_dialog");
    }

    @Override
    public void initVariable() {
        mRlRootView = findViewById(ResourceUtils.getId("jh_rl_root"));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void initView() {
        if (getWindow() != null) {
            getWindow().setLayout(DensityUtil.dip2px(320), DensityUtil.dip2px(348));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The web view gets PermissionsTipsJsImpl, whose permissionConfirm closes the view and
        // hands control back to PermissionsAction, and the dialog itself is also added as a
        // JavaScript interface.
        mWebView = new StructureWebView.Builder(mContext)
                .setBaseJs(new PermissionsTipsJsImpl(mContext))
                .build();
        mWebView.addJsInterface(this);
        mWebView.setLayoutParams(params);
        mRlRootView.addView(mWebView);
        mWebView.loadUrl(mUrl);
        UiUtils.setRoundRect(mRlRootView);
    }
}
