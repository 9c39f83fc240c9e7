/*
 * Keeps the two shooting flags as boolean keys in a preferences DataStore. Each getter reads one
 * snapshot and supplies a default when its key is unset. Each setter writes its key through a
 * DataStore update and resolves with the new preferences.
 */
package com.drarenia.library.kkcamera.data.source;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.rxjava3.RxDataStore;

import io.reactivex.rxjava3.core.Single;

public class ShootingLocalDataSourceImpl implements ShootingLocalDataSource {
    /**
     * Each getter and its setter share one of these key names, so renaming one would leave values
     * already stored unread.
     */
    private static final String FAST_SHOOTING = "FAST_SHOOTING";
    private static final String FAST_SHOOTING_VIEW_EXPAND = "FAST_SHOOTING_VIEW_EXPAND";

    /**
     * The application is used only for the memory lookup in the fast shooting fallback.
     */
    private Application application;
    private RxDataStore<Preferences> dataStore;

    public ShootingLocalDataSourceImpl(Application application, RxDataStore<Preferences> dataStore) {
        this.application = application;
        this.dataStore = dataStore;
    }

    @Override
    public Single<Boolean> getFastShootingEnabled() {
        return dataStore.data().firstOrError().map(preferences -> {
            Boolean fastShooting = preferences.get(PreferencesKeys.booleanKey(FAST_SHOOTING));
            // No value stored yet. The fallback comes from the device memory info and is never
            // written back, so it is worked out again on each read until enableFastShooting saves
            // a value.
            // totalMem is never negative, so this fallback is on for every device.
            if (fastShooting == null) {
                ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                return memoryInfo.totalMem >= 0;
            }
            return fastShooting;
        });
    }

    @Override
    public Single<Preferences> enableFastShooting(boolean newValue) {
        // Because the unset fallback is always true, saving false here is the only way for
        // getFastShootingEnabled to return false.
        return dataStore.updateDataAsync(preferences -> {
            MutablePreferences mutablePreferences = preferences.toMutablePreferences();
            mutablePreferences.set(PreferencesKeys.booleanKey(FAST_SHOOTING), newValue);
            return Single.just(mutablePreferences);
        });
    }

    @Override
    public Single<Boolean> getFastShootingViewExpand() {
        return dataStore.data().firstOrError()
                .map(preferences -> {
                    Boolean expand = preferences.get(PreferencesKeys.booleanKey(FAST_SHOOTING_VIEW_EXPAND));
                    // An unset key reads as expanded, so the view starts expanded until
                    // expandFastShootingView saves false.
                    if (expand == null) {
                        return true;
                    }
                    return expand;
                });
    }

    @Override
    public Single<Preferences> expandFastShootingView(boolean expand) {
        return dataStore.updateDataAsync(preferences -> {
            // Changes only this key. Other entries in the same store, such as the fast shooting
            // flag, are carried over by toMutablePreferences.
            MutablePreferences mutablePreferences = preferences.toMutablePreferences();
            mutablePreferences.set(PreferencesKeys.booleanKey(FAST_SHOOTING_VIEW_EXPAND), expand);
            return Single.just(mutablePreferences);
        });
    }
}
