package com.lxj.xpopup.enums;

/**
 * Stand-in for XPopup's popup animations (com.lxj.xpopup, not served). The popups are Android
 * dialogs with their own animation, so the choice has no effect.
 */
public enum PopupAnimation {
    ScaleAlphaFromCenter
}
