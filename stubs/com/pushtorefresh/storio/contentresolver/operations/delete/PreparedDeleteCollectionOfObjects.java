// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.delete;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Deletes each object with the delete query its resolver builds, one ContentResolver call per
 * object.
 */
public class PreparedDeleteCollectionOfObjects<T> {

    private final StorIOContentResolver storIOContentResolver;
    private final Collection<T> objects;
    private final DeleteResolver<T> deleteResolver;

    PreparedDeleteCollectionOfObjects(StorIOContentResolver storIOContentResolver,
                                      Collection<T> objects, DeleteResolver<T> deleteResolver) {
        this.storIOContentResolver = storIOContentResolver;
        this.objects = objects;
        this.deleteResolver = deleteResolver;
    }

    private DeleteResults<T> executeAsBlocking() {
        Map<T, DeleteResult> results = new HashMap<T, DeleteResult>(objects.size());
        // A failing delete stops the loop, and its exception goes out as it is, where the real
        // library wraps it in a StorIOException.
        for (T object : objects) {
            results.put(object, deleteResolver.performDelete(storIOContentResolver, object));
        }
        return new DeleteResults<T>(results);
    }

    /**
     * Runs the deletes on Schedulers.io() when subscribed, and emits their results once.
     */
    public Observable<DeleteResults<T>> asRxObservable() {
        return Observable.fromCallable(new Callable<DeleteResults<T>>() {
            @Override
            public DeleteResults<T> call() {
                return executeAsBlocking();
            }
        }).subscribeOn(Schedulers.io());
    }

    public static class Builder<T> {

        private final StorIOContentResolver storIOContentResolver;
        private final Collection<T> objects;
        private DeleteResolver<T> deleteResolver;

        Builder(StorIOContentResolver storIOContentResolver, Collection<T> objects) {
            this.storIOContentResolver = storIOContentResolver;
            this.objects = objects;
        }

        public Builder<T> withDeleteResolver(DeleteResolver<T> deleteResolver) {
            this.deleteResolver = deleteResolver;
            return this;
        }

        public PreparedDeleteCollectionOfObjects<T> prepare() {
            if (deleteResolver == null) {
                throw new IllegalStateException("Please specify a delete resolver");
            }
            return new PreparedDeleteCollectionOfObjects<T>(storIOContentResolver, objects, deleteResolver);
        }
    }
}
