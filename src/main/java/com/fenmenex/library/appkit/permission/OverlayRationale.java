/*
 * Supplies the explanation dialog shown before the overlay permission request; it cannot be
 * dismissed without choosing a button.
 */
package com.fenmenex.library.appkit.permission;

import android.app.AlertDialog;
import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

public class OverlayRationale implements Rationale<Void> {
    @Override
    public void showRationale(Context context, Void data, final RequestExecutor executor) {
        // The positive button continues the request through executor.execute(), and the negative
        // one ends it through executor.cancel().
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("是否允许显示在其他应用的上层?")
                .setPositiveButton("去设置", (dialog, which) -> executor.execute())
                .setNegativeButton("取消", (dialog, which) -> executor.cancel())
                .show();
    }
}
