/*
 * Builds a wait dialog through ProgrossDialogShow. The dialog is fetched, given its cancel
 * settings, and only then shown through the same helper, so the settings are in place before it
 * appears. It is returned so the caller can dismiss it.
 */
package com.fenrivia.jms.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenrivia.jms.util.ProgrossDialogShow;

/**
 * 等待对话框
 */
public class DialogMaker {

    /**
     * 显示一个等待对话框并返回它
     *
     * @param title    标题, 调用处都传 null
     * @param listener 取消监听, 可为 null
     */
    public static ProgressDialog showCommenWaitDialog(Context context, String message, String title,
                                                      boolean cancelable, DialogInterface.OnCancelListener listener) {
        ProgrossDialogShow dialogShow = new ProgrossDialogShow(context);
        ProgressDialog dialog = dialogShow.getShareDialog(message);
        dialog.setCancelable(cancelable);
        // A null listener leaves whatever cancel listener the dialog already had.
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        dialogShow.dialogShow();
        return dialog;
    }
}
