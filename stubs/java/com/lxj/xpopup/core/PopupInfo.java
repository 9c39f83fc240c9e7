package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Stand-in for XPopup's popup settings (com.lxj.xpopup, not served): what XPopup.Builder sets and
 * the popups read.
 */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean autoOpenSoftInput;
    public XPopupCallback xPopupCallback;
    public View atView;
    public boolean isCenterHorizontal;
    public int offsetY;
}
