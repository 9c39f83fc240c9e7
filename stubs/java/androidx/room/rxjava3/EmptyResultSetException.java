/*
 * Stand-in for androidx.room:room-rxjava3 (not served): the error of a Single query that found
 * no row, thrown by room-compiler's generated code.
 */
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
