/*
 * Dialog fragment base that gives subclasses the NavController hosting this dialog, looked up from
 * the fragment itself.
 */
package com.drarenia.library.kkcamera.base;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

public class BaseDialogFragment extends DialogFragment {
    protected NavController getNavController() {
        return NavHostFragment.findNavController(BaseDialogFragment.this);
    }
}
