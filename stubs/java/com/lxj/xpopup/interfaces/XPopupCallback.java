package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup's popup callback (com.lxj.xpopup, not served). onBackPressed is called on
 * each back press while a loading popup shows; true keeps the popup from handling it.
 */
public interface XPopupCallback {
    boolean onBackPressed(BasePopupView popupView);
}
