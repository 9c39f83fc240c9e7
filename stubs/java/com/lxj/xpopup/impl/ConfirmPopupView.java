/*
 * Builds an AlertDialog whose confirm button passes the field text to the input listener when one
 * is set, else calls the plain listener.
 */
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Stand-in for XPopup's confirm and input confirm popups (com.lxj.xpopup, not served): an alert
 * with a title, a text, "取消" and "确定". With an input listener it also holds a text field, and
 * confirming hands over the text typed.
 */
public class ConfirmPopupView extends BasePopupView {
    private final CharSequence title;
    private final CharSequence content;
    private final CharSequence inputContent;
    private final CharSequence hint;
    private final OnConfirmListener confirmListener;
    private final OnInputConfirmListener inputConfirmListener;

    public ConfirmPopupView(Context context, PopupInfo popupInfo, CharSequence title, CharSequence content,
                            CharSequence inputContent, CharSequence hint,
                            OnConfirmListener confirmListener, OnInputConfirmListener inputConfirmListener) {
        super(context, popupInfo);
        this.title = title;
        this.content = content;
        this.inputContent = inputContent;
        this.hint = hint;
        this.confirmListener = confirmListener;
        this.inputConfirmListener = inputConfirmListener;
    }

    @Override
    protected Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton("取消", null);
        if (inputConfirmListener != null) {
            EditText editText = new EditText(context);
            editText.setText(inputContent);
            editText.setHint(hint);
            builder.setView(editText)
                    .setPositiveButton("确定", (dialog, which) -> inputConfirmListener.onConfirm(editText.getText().toString()));
        } else {
            builder.setPositiveButton("确定", (dialog, which) -> confirmListener.onConfirm());
        }
        return builder.create();
    }

    @Override
    public BasePopupView show() {
        super.show();
        // Follows super.show since AlertDialog creates its buttons only on showing; zero keeps the
        // default colour.
        if (XPopup.getPrimaryColor() != 0) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(XPopup.getPrimaryColor());
        }
        return this;
    }
}
