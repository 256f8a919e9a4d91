/*
 * Base for the app's screens: it supplies toasts, a single reusable wait dialog, screen launching
 * and a helper that keeps an AlertDialog open after a button press. showWaitDialog and
 * dismissDialog share one dialog field, so a second show request while the dialog is up only
 * updates it instead of stacking another.
 */
package com.fenrivia.jms.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrivia.jms.view.DialogMaker;

import java.lang.reflect.Field;

/**
 * 所有界面的基类: 提示、等待对话框、界面跳转。
 * 子类在 setContentView 和 ViewUtils.inject 之后自己调用 initVariableAndView()。
 */
public abstract class BaseActivity extends FragmentActivity {

    //每个界面只有一个等待对话框
    private ProgressDialog mWaitDialog;

    //初始化变量和界面
    protected abstract void initVariableAndView();

    public void showToast(String msg) {
        //收到的广播里可能没有提示文字
        if (msg == null) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示等待对话框; 已经显示时只更新提示文字
     */
    public void showWaitDialog(String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // The reused dialog also gets the new cancel listener, so passing null removes an earlier
        // one.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.setMessage(msg);
            mWaitDialog.setCancelable(cancelable);
            mWaitDialog.setOnCancelListener(listener);
        } else {
            mWaitDialog = DialogMaker.showCommenWaitDialog(this, msg, null, cancelable, listener);
        }
    }

    /**
     * 关闭等待对话框; 没有显示时什么也不做
     */
    public void dismissDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            try {
                mWaitDialog.dismiss();
            } catch (IllegalArgumentException e) {
                //界面已经关闭
            }
        }
    }

    /**
     * 在 AlertDialog 的按钮点击里调用: isClose 为 false 时点击后对话框不关闭, 为 true 时正常关闭
     */
    protected void setAlertDialogIsClose(final DialogInterface dialog, boolean isClose) {
        try {
            // Reflection on Dialog's private mShowing flag: while it is false, Dialog.dismiss
            // returns without closing, which is how the button's automatic dismiss gets skipped.
            final Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isClose);
            if (!isClose) {
                //点击后的自动关闭已在消息队列里, 它被跳过以后把 mShowing 改回来, 对话框仍算显示中
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null window token means the dialog's window is already gone, so
                            // the flag is left false.
                            if (((Dialog) dialog).getWindow().getDecorView().getWindowToken() != null) {
                                field.set(dialog, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, is only logged, and the dialog then
            // closes as usual.
            e.printStackTrace();
        }
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle simply means the new screen gets no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 焦点在输入框上且点击在输入框以外时返回 true
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // getLocationInWindow fills this pair with the view's window coordinates, which are
            // compared below with the event's x and y.
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside; a null view
            // or one that is not an EditText gives false.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
