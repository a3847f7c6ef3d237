// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.impl;

import android.content.ContentResolver;
import android.database.Cursor;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;
import com.pushtorefresh.storio.contentresolver.queries.Query;

import java.util.List;

/**
 * Hands each query and delete straight to the ContentResolver given to the builder, which rejects
 * null, and passes an empty column or argument list as null, so a query with no columns returns
 * them all.
 */
public class DefaultStorIOContentResolver extends StorIOContentResolver {

    private final ContentResolver contentResolver;
    private final LowLevel lowLevel = new LowLevelImpl();

    protected DefaultStorIOContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public LowLevel lowLevel() {
        return lowLevel;
    }

    public static final class Builder {

        Builder() {
        }

        public CompleteBuilder contentResolver(ContentResolver contentResolver) {
            if (contentResolver == null) {
                throw new NullPointerException("Please specify content resolver");
            }
            return new CompleteBuilder(contentResolver);
        }
    }

    public static final class CompleteBuilder {

        private final ContentResolver contentResolver;

        CompleteBuilder(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        public DefaultStorIOContentResolver build() {
            return new DefaultStorIOContentResolver(contentResolver);
        }
    }

    private class LowLevelImpl extends LowLevel {

        @Override
        public Cursor query(Query query) {
            List<String> columns = query.columns();
            List<String> whereArgs = query.whereArgs();
            return contentResolver.query(
                    query.uri(),
                    columns.isEmpty() ? null : columns.toArray(new String[columns.size()]),
                    query.where(),
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]),
                    query.sortOrder());
        }

        @Override
        public int delete(DeleteQuery deleteQuery) {
            List<String> whereArgs = deleteQuery.whereArgs();
            return contentResolver.delete(
                    deleteQuery.uri(),
                    deleteQuery.where(),
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]));
        }
    }
}
