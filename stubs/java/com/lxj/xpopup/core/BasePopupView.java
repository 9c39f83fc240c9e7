package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for XPopup's popup base (com.lxj.xpopup, not served), built on an Android dialog that
 * each subclass creates. The builder's settings apply to it: back and outside-touch dismissal,
 * the dimmed background and the soft input.
 */
public abstract class BasePopupView {
    protected final Context context;
    protected final PopupInfo popupInfo;
    protected Dialog dialog;

    protected BasePopupView(Context context, PopupInfo popupInfo) {
        this.context = context;
        this.popupInfo = popupInfo;
    }

    protected abstract Dialog createDialog();

    public BasePopupView show() {
        dialog = createDialog();
        dialog.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside);
        dialog.setCancelable(popupInfo.dismissOnBackPressed);
        dialog.show();
        Window window = dialog.getWindow();
        if (!popupInfo.hasShadowBg) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (popupInfo.autoOpenSoftInput) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
