/*
 * Shows the list as an AlertDialog, then moves its window just under atView, shifted down by
 * offsetY.
 */
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Stand-in for XPopup's attached list popup (com.lxj.xpopup, not served): a list of texts shown
 * below the view it is attached to (centred on it with isCenterHorizontal); choosing one calls
 * the listener with its index and text.
 */
public class AttachListPopupView extends BasePopupView {
    private final String[] data;
    private final OnSelectListener selectListener;

    public AttachListPopupView(Context context, PopupInfo popupInfo, String[] data, OnSelectListener selectListener) {
        super(context, popupInfo);
        this.data = data;
        this.selectListener = selectListener;
    }

    @Override
    protected Dialog createDialog() {
        return new AlertDialog.Builder(context)
                .setItems(data, (dialog, which) -> selectListener.onSelect(which, data[which]))
                .create();
    }

    @Override
    public BasePopupView show() {
        super.show();
        View atView = popupInfo.atView;
        if (atView != null) {
            int[] location = new int[2];
            atView.getLocationOnScreen(location);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (popupInfo.isCenterHorizontal) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // With centre gravity x offsets from screen centre: left 100, width 200, screen
                // 1080 gives -440.
                params.x = location[0] + atView.getWidth() / 2 - context.getResources().getDisplayMetrics().widthPixels / 2;
            } else {
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = location[0];
            }
            params.y = location[1] + atView.getHeight() + popupInfo.offsetY;
            dialog.getWindow().setAttributes(params);
        }
        return this;
    }
}
