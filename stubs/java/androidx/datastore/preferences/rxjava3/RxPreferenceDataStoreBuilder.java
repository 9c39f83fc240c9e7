/*
 * Stand-in for androidx.datastore:datastore-preferences-rxjava3 (not served): builds the served
 * preferences DataStore in the file DataStore uses for the name (files/datastore/<name>.preferences_pb).
 */
package androidx.datastore.preferences.rxjava3;

import android.content.Context;

import androidx.datastore.preferences.PreferenceDataStoreFile;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;

public class RxPreferenceDataStoreBuilder {
    private final Context context;
    private final String name;

    public RxPreferenceDataStoreBuilder(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public RxDataStore<Preferences> build() {
        return new RxDataStore<>(PreferenceDataStoreFactory.INSTANCE.create(
                () -> PreferenceDataStoreFile.preferencesDataStoreFile(context, name)));
    }
}
