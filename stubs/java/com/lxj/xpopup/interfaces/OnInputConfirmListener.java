package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's input confirm listener (com.lxj.xpopup, not served): the confirm button
 * was pressed with the text typed.
 */
public interface OnInputConfirmListener {
    void onConfirm(String text);
}
