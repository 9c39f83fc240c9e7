package com.drarenia.library.kkcamera.base;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

public class BaseActivity extends AppCompatActivity {

    /**
     * Looks the NavHostFragment up by its container id, so it works in onCreate right after
     * setContentView (Navigation.findNavController does not before onStart).
     */
    protected NavController getNavController(@IdRes int containerId) {
        return ((NavHostFragment) getSupportFragmentManager().findFragmentById(containerId)).getNavController();
    }
}
