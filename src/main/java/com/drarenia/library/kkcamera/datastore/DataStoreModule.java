/*
 * Builds an RxJava 3 Preferences DataStore under the name "KKCamera"; each call creates a new
 * store object for that same name.
 */
package com.drarenia.library.kkcamera.datastore;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.rxjava3.RxPreferenceDataStoreBuilder;
import androidx.datastore.rxjava3.RxDataStore;

public class DataStoreModule {

    public RxDataStore<Preferences> createPreferences(Context context) {
        return new RxPreferenceDataStoreBuilder(context, "KKCamera").build();
    }
}
