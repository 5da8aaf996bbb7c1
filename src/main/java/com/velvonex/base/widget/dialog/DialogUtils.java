/*
 * Process-wide singleton that shows the shared dialogs. The exit path first asks
 * RequestPopLayerHelper about an exit-type pop layer, and shows an ExitDialog only when the
 * callback reports none was shown, reusing the cached dialog when the context matches. The tip
 * methods create a new CommonDialog on each call, configure it through the chained setters and
 * show it, keeping only the latest one in a field.
 */
package com.velvonex.base.widget.dialog;

import android.content.Context;
import android.text.Spanned;

import com.velvonex.base.widget.poplayer.PopLayerType;
import com.velvonex.base.widget.poplayer.RequestPopLayerHelper;

/**
 * 作用:自定义对话样式
 */
public class DialogUtils {

    /**
     * Created on the first getInstance call and held in a static field from then on.
     */
    private static DialogUtils dialogUtils;

    /**
     * Cached across calls, and built again when a call comes from another context.
     */
    private ExitDialog mExitDialog;

    private CommonDialog mCommonDialog;

    private CommonDialog mHtmlCommonDialog;

    private DialogUtils(){

    }
    public static DialogUtils getInstance(){
        if (dialogUtils == null){
            dialogUtils = new DialogUtils();
        }
        return dialogUtils;
    }

    public void showExitDialog(Context context){
        showExitDialog(context, null);
    }

    public void showExitDialog(Context context, ExitDialog.OnClickListener onClickListener){
        //请求退出弹窗，未展示弹窗时显示退出框
        final RequestPopLayerHelper popLayerHelper = new RequestPopLayerHelper();
        popLayerHelper.request(context, PopLayerType.EXIT, "",
                new RequestPopLayerHelper.CallBack() {
                    @Override
                    public void onResult(boolean isShow) {
                        if (!isShow) {
                            // The cached dialog is rebuilt when none exists or when the context
                            // differs by reference. The listener is replaced on every call, so
                            // passing null clears an earlier one, and the negative button then
                            // exits the process.
                            if (mExitDialog == null || mExitDialog.mContext != context) {
                                // A null pop-layer URL means this ExitDialog always uses its plain
                                // layout without a web view.
                                mExitDialog = new ExitDialog(context, null);
                            }
                            mExitDialog.setOnClickListener(onClickListener);
                            mExitDialog.show();
                        }
                    }
                });
    }

    /**
     * 单一提示
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param positiveBtnName 提交按钮文本
     */
    public void showSingleTipsDialog(Context context,
                                     String title,
                                     String content,
                                     String positiveBtnName,
                                     CommonDialog.OnClickListener onClickListener){
        // Single mode hides the negative button, so the empty negative name is never visible.
        showDialog(context, title, content, true, "", positiveBtnName, onClickListener);
    }

    /**
     * 提示框
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param negativeBtnName 取消按钮文本
     * @param positiveBtnName 提交按钮文本
     */
    public void showTipsDialog(Context context,
                               String title,
                               String content,
                               String negativeBtnName,
                               String positiveBtnName,
                               CommonDialog.OnClickListener onClickListener){
        showDialog(context, title, content, false, negativeBtnName, positiveBtnName, onClickListener);
    }

    public void showDialog(Context context,
                            String title,
                            String content,
                            boolean isSingle,
                            String negativeBtnName,
                            String positiveBtnName,
                            CommonDialog.OnClickListener onClickListener){
        // A fresh dialog is built on every call; this method does not close one that is already
        // showing.
        mCommonDialog = new CommonDialog(context);
        mCommonDialog.setTitle(title)
                .setContent(content)
                .setSingleButton(isSingle)
                .setNegativeBtnName(negativeBtnName)
                .setPositiveBtnName(positiveBtnName)
                .setOnClickListener(onClickListener).show();
    }

    public void showHtmlTipsDialog(Context context,
                                   String title,
                                   Spanned content,
                                   String negativeBtnName,
                                   String positiveBtnName,
                                   CommonDialog.OnClickListener onClickListener){
        mHtmlCommonDialog = new CommonDialog(context);
        mHtmlCommonDialog.setTitle(title)
                .setContent(content)
                .setSingleButton(false)
                .setNegativeBtnName(negativeBtnName)
                .setPositiveBtnName(positiveBtnName)
                .setOnClickListener(onClickListener).show();
    }
}
