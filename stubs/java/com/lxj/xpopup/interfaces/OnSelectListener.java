package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's list listener (com.lxj.xpopup, not served): the item chosen, by index
 * and text.
 */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
