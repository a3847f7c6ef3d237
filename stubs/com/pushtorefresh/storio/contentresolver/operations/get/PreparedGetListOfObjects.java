// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.database.Cursor;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Unlike the library, asRxObservable emits the current list once and completes; it does not
 * re-query when the Uri changes. A null cursor from the provider gives an empty list.
 */
public class PreparedGetListOfObjects<T> {

    private final StorIOContentResolver storIOContentResolver;
    private final Query query;
    private final GetResolver<T> getResolver;

    PreparedGetListOfObjects(StorIOContentResolver storIOContentResolver, Query query,
                             GetResolver<T> getResolver) {
        this.storIOContentResolver = storIOContentResolver;
        this.query = query;
        this.getResolver = getResolver;
    }

    /**
     * Private in this stub, so callers can only get the list through asRxObservable; the library's
     * PreparedGetListOfObjects makes executeAsBlocking public.
     */
    private List<T> executeAsBlocking() {
        Cursor cursor = getResolver.performGet(storIOContentResolver, query);
        if (cursor == null) {
            return Collections.unmodifiableList(new ArrayList<T>());
        }
        try {
            List<T> list = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(getResolver.mapFromCursor(cursor));
            }
            return Collections.unmodifiableList(list);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the query on Schedulers.io() when subscribed.
     */
    public Observable<List<T>> asRxObservable() {
        return Observable.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return executeAsBlocking();
            }
        }).subscribeOn(Schedulers.io());
    }

    public static class Builder<T> {

        private final StorIOContentResolver storIOContentResolver;

        /**
         * The type argument is ignored here. The library uses it to look up a type mapping
         * registered for that class when no get resolver is set, so in this stub prepare must
         * always be given a resolver.
         */
        Builder(StorIOContentResolver storIOContentResolver, Class<T> type) {
            this.storIOContentResolver = storIOContentResolver;
        }

        public CompleteBuilder<T> withQuery(Query query) {
            if (query == null) {
                throw new NullPointerException("Please specify query");
            }
            return new CompleteBuilder<T>(storIOContentResolver, query);
        }
    }

    public static class CompleteBuilder<T> {

        private final StorIOContentResolver storIOContentResolver;
        private final Query query;
        private GetResolver<T> getResolver;

        CompleteBuilder(StorIOContentResolver storIOContentResolver, Query query) {
            this.storIOContentResolver = storIOContentResolver;
            this.query = query;
        }

        public CompleteBuilder<T> withGetResolver(GetResolver<T> getResolver) {
            this.getResolver = getResolver;
            return this;
        }

        public PreparedGetListOfObjects<T> prepare() {
            if (getResolver == null) {
                throw new IllegalStateException("Please specify a get resolver");
            }
            return new PreparedGetListOfObjects<T>(storIOContentResolver, query, getResolver);
        }
    }
}
