package com.drarenia.library.kkcamera.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Inflates layoutResID(), then runs initView and initStatusBar before the subclass's
 * onViewCreated code. Options menus are on; the menu is cleared before a fragment adds its own
 * unless needClearMenu() returns false.
 */
public abstract class ButterFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutResID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initStatusBar();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (needClearMenu()) {
            menu.clear();
        }
    }

    protected abstract int layoutResID();

    protected void initView(View root) {
    }

    protected abstract void initStatusBar();

    protected boolean needClearMenu() {
        return true;
    }

    /**
     * Walks up the parent fragments, so ViewPager children reach the NavController too.
     */
    protected NavController getNavController() {
        return NavHostFragment.findNavController(this);
    }

    /**
     * The navigation icon goes back through the activity's OnBackPressedDispatcher, so the
     * fragments' back callbacks run for it as for the back key.
     */
    protected void initSupportActionBar(MaterialToolbar toolbar) {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.getOnBackPressedDispatcher().onBackPressed());
    }
}
