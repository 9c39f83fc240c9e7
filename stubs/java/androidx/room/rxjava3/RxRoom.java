/*
 * Stand-in for androidx.room:room-rxjava3 (not served): only what room-compiler's generated code
 * calls for DAO methods that return Single. room-compiler finds this class by name.
 */
package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Callable;

public class RxRoom {
    /**
     * Runs the query on subscription; a query with no row throws EmptyResultSetException from the
     * callable, which reaches the subscriber as the error.
     */
    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
