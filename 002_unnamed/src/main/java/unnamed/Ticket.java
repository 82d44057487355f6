/*
 * Defines a handle to one cached value, with a blocking get, a non-blocking getIfPresent, a future
 * view, a replace operation and release. Both factories request a new LockToken key, so each
 * returned ticket owns a fresh entry.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public interface Ticket<TData> {

    @NonNull
    static <TData> Ticket<TData> ofDefault() {
        // The default cache holds Object data, so the ticket is cast unchecked to the caller's
        // data type.
        return (Ticket<TData>) AsyncCache.createDefault().request(new LockToken());
    }

    @NonNull
    static <TData> Ticket<TData> ofType(Class<TData> type) {
        return AsyncCache.forType(type).request(new LockToken());
    }

    @NonNull
    TData get() throws ResourceException, IOException, InterruptedException, ExecutionException;

    @Nullable2
    TData getIfPresent();

    @Nullable2
    TData resolve(boolean varForceReload);

    @NonNull
    CompletableFuture<TData> getFuture();

    void release();

    boolean isDone();

    boolean isCancelled();

    @Nullable2
    TData replace(@Nullable2 TData value);

    @Override
    String toString();

    boolean isLoading();
}
