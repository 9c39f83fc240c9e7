package com.ablingbling.library.tagview;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the TagView library's tag (com.ablingbling.library.tagview, not served): what one
 * tag shows. radius is in dp, tagTextSize in sp.
 */
public class Tag {
    public int id;
    public String text;
    public float radius;
    public Drawable background;
    public int tagTextColor;
    public float tagTextSize;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
