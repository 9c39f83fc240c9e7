package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;

/**
 * Stand-in for XPopup's loading popup (com.lxj.xpopup, not served): a dialog showing the given
 * layout. The title goes into the layout's first TextView, which is hidden while the title is
 * empty; setTitle changes it while the popup shows. A back press goes to the popup callback
 * first, and closes the popup when the callback leaves it and dismissOnBackPressed is set.
 */
public class LoadingPopupView extends BasePopupView {
    private final int layoutId;
    private CharSequence title;
    private TextView titleTextView;

    public LoadingPopupView(Context context, PopupInfo popupInfo, int layoutId) {
        super(context, popupInfo);
        this.layoutId = layoutId;
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(context) {
            @Override
            public void onBackPressed() {
                if (popupInfo.xPopupCallback == null || !popupInfo.xPopupCallback.onBackPressed(LoadingPopupView.this)) {
                    super.onBackPressed();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        titleTextView = findTextView(view);
        dialog.setContentView(view);
        // The layout draws its own background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTitle(title);
        return dialog;
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}
