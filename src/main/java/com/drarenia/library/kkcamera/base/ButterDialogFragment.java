/*
 * Subclasses supply only a layout id and their setup hooks, and the view lifecycle calls those
 * hooks in a fixed order after the view exists.
 */
package com.drarenia.library.kkcamera.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Inflates layoutResID(), then runs initView and initStatusBar before the subclass's
 * onViewCreated code.
 */
public abstract class ButterDialogFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself, and
        // attaching it here would add it twice.
        return inflater.inflate(layoutResID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initStatusBar();
    }

    protected abstract int layoutResID();

    /**
     * Empty by default, so subclasses override it only when they need to bind views from root.
     */
    protected void initView(View root) {
    }

    /**
     * Abstract, unlike initView, so every subclass must state its status-bar setup, even if that
     * setup is empty.
     */
    protected abstract void initStatusBar();
}
