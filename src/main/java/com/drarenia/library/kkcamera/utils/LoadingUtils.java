/*
 * Shows a loading popup with this library's layout through the XPopup builder. The cancelable flag
 * controls both back-press dismissal and whether a shadow background is drawn, and the view is
 * destroyed on dismiss.
 */
package com.drarenia.library.kkcamera.utils;

import android.content.Context;

import com.drarenia.library.kkcamera.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class LoadingUtils {

    public static final LoadingPopupView showLoading(
            Context context, String title, boolean cancelable, SimpleCallback callback) {
        return (LoadingPopupView) new XPopup.Builder(context)
                .isLightNavigationBar(false)
                .isViewMode(true)
                .hasShadowBg(!cancelable)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(cancelable)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .setPopupCallback(callback)
                .asLoading(title, R.layout.kkcamera_view_loading_popup).show();
    }

    public static final LoadingPopupView showLoading(Context context, String title) {
        // The short form makes a popup that neither a back press nor an outside touch dismisses,
        // with no callback attached.
        return showLoading(context, title, false, null);
    }

}
