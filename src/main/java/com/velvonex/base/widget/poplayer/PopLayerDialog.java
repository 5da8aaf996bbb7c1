/*
 * A dialog that centres a web view of fixed width inside its root layout and loads the URL given
 * at construction. The URL cannot change after the dialog is created.
 */
package com.velvonex.base.widget.poplayer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.widget.dialog.BaseDialog;

public class PopLayerDialog extends BaseDialog  {

    private RelativeLayout mRootView;
    private final String mPopLayerUrl;

    public PopLayerDialog(Context context, String popLayerUrl) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
        mPopLayerUrl = popLayerUrl;
    }


    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_base_poplayer_dialog");
    }

    @Override
    public void initVariable() {
        // initView adds the web view to this root, so the lookup has to have run first.
        mRootView = findViewById(ResourceUtils.getId("jh_rl_root"));
    }

    @Override
    public void initView() {
        // 320 dp converted to pixels for the current screen density. The height wraps the loaded
        // content.
        int widthPx= DensityUtil.dip2px(320.0F);
        RelativeLayout.LayoutParams lpRoot=new RelativeLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpRoot.addRule(RelativeLayout.CENTER_IN_PARENT);

        mWebView=new PopLayerWebView(mContext);
        mWebView.setWebExtendEntity(webExtendEntity);
        mWebView.addJsInterface(this);
        mWebView.setLayoutParams(lpRoot);

        mRootView.addView(mWebView);
        // The page is loaded only after the view is attached to the root layout.
        mWebView.loadUrl(mPopLayerUrl);
    }
}
