/*
 * Stand-in for androidx.datastore:datastore-rxjava3 (not served): an RxJava face on a served
 * DataStore, through the served kotlinx-coroutines-rx3.
 */
package androidx.datastore.rxjava3;

import androidx.datastore.core.DataStore;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx3.RxAwaitKt;
import kotlinx.coroutines.rx3.RxConvertKt;
import kotlinx.coroutines.rx3.RxSingleKt;

public class RxDataStore<T> {
    private final DataStore<T> dataStore;

    public RxDataStore(DataStore<T> dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * The current data, then each change.
     */
    public Flowable<T> data() {
        return RxConvertKt.asFlowable(dataStore.getData(), EmptyCoroutineContext.INSTANCE);
    }

    /**
     * Stores what the transform's Single gives for the current data, atomically; emits the stored
     * data.
     */
    public Single<T> updateDataAsync(Function<T, Single<T>> transform) {
        return RxSingleKt.rxSingle(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> dataStore.updateData(
                        (data, inner) -> RxAwaitKt.await(Single.defer(() -> transform.apply(data)), inner), continuation));
    }
}
