/*
 * Declares get and set operations for two stored shooting settings: fast shooting on or off, and
 * its view expanded or not.
 */
package com.drarenia.library.kkcamera.data.source;

import androidx.datastore.preferences.core.Preferences;

import io.reactivex.rxjava3.core.Single;

public interface ShootingLocalDataSource {
    Single<Boolean> getFastShootingEnabled();

    Single<Preferences> enableFastShooting(boolean newValue);

    Single<Boolean> getFastShootingViewExpand();

    Single<Preferences> expandFastShootingView(boolean expand);
}
