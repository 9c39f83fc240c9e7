/*
 * Continues a runtime permission request immediately, showing no explanation, whenever the library
 * asks for a rationale.
 */
package com.fenmenex.library.appkit.permission;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {
    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        executor.execute();
    }
}
