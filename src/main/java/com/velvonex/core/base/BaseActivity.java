/*
 * A base Activity for screens. onCreate drops the title bar, sets the layout from getContentView,
 * and then runs initVariable, initView and initListener in that order. mContext already points at
 * the Activity when those hooks run.
 */
package com.velvonex.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 更新页面的基类：onCreate 依次调用 initVariable、initView、initListener（与 BaseDialog 相同的顺序）
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android rejects a window feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(getContentView());
        initVariable();
        initView();
        initListener();
    }

    public abstract int getContentView();

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();

    /**
     * Left empty so subclasses can pass this as a click listener and override only the clicks they
     * handle.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 和 BaseDialog 一样，返回键不关闭页面：只有页面上的选择能让更新流程继续
     */
    @Override
    public void onBackPressed() {
    }
}
