// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.database.Cursor;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.Query;

/**
 * Counts the rows the query returns. A null cursor from the provider counts as 0.
 */
public class PreparedGetNumberOfResults {

    private final StorIOContentResolver storIOContentResolver;
    private final Query query;

    PreparedGetNumberOfResults(StorIOContentResolver storIOContentResolver, Query query) {
        this.storIOContentResolver = storIOContentResolver;
        this.query = query;
    }

    public Integer executeAsBlocking() {
        Cursor cursor = storIOContentResolver.lowLevel().query(query);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static class Builder {

        private final StorIOContentResolver storIOContentResolver;

        Builder(StorIOContentResolver storIOContentResolver) {
            this.storIOContentResolver = storIOContentResolver;
        }

        public CompleteBuilder withQuery(Query query) {
            if (query == null) {
                throw new NullPointerException("Please specify query");
            }
            return new CompleteBuilder(storIOContentResolver, query);
        }
    }

    public static class CompleteBuilder {

        private final StorIOContentResolver storIOContentResolver;
        private final Query query;

        CompleteBuilder(StorIOContentResolver storIOContentResolver, Query query) {
            this.storIOContentResolver = storIOContentResolver;
            this.query = query;
        }

        public PreparedGetNumberOfResults prepare() {
            return new PreparedGetNumberOfResults(storIOContentResolver, query);
        }
    }
}
