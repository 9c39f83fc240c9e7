package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup's empty callback (com.lxj.xpopup, not served): back presses are left to the
 * popup.
 */
public class SimpleCallback implements XPopupCallback {

    @Override
    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }
}
