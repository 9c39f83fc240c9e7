package com.drarenia.library.kkcamera.ui.management;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.base.BaseViewModel;

/**
 * Holds the selected tab index for ManagementFragment across view recreation, starting at 0.
 */
public class ManagementViewModel extends BaseViewModel {
    private int tabPosition = 0;

    public ManagementViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getTabPosition() {
        // Each call returns a new LiveData seeded with the current value, so later setTabPosition
        // calls do not reach observers of an earlier one.
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        liveData.setValue(tabPosition);
        return liveData;
    }

    public void setTabPosition(int p) {
        tabPosition = p;
    }
}
