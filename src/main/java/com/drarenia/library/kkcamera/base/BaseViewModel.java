/*
 * View model base that only forwards the Application to the SDK view model.
 */
package com.drarenia.library.kkcamera.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.fenmenex.library.appkit.viewmodel.SdkViewModel;

public class BaseViewModel extends SdkViewModel {
    public BaseViewModel(@NonNull Application application) {
        super(application);
    }
}
