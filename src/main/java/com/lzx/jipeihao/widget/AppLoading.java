/*
 * Keeps one app-wide, non-cancelable loading dialog in a static field, so show and close can be
 * called from anywhere.
 */
package com.lzx.jipeihao.widget;

import android.app.Dialog;
import android.content.Context;

import com.lzx.jipeihao.R;

/**
 * 加载中的模态对话框
 */
public class AppLoading {
    private static Dialog dialog;

    public static void show(Context context) {
        // Dismisses any earlier dialog first, so at most one exists.
        close();
        dialog = new Dialog(context, R.style.app_dialog);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void close() {
        if (dialog != null) {
            // dismiss can throw once the owning window is gone; the error is logged and the
            // reference is cleared anyway.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
