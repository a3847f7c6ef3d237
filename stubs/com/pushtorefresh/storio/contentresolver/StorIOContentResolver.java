// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver;

import android.database.Cursor;

import com.pushtorefresh.storio.contentresolver.operations.delete.PreparedDelete;
import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGet;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;
import com.pushtorefresh.storio.contentresolver.queries.Query;

public abstract class StorIOContentResolver {

    public PreparedGet.Builder get() {
        return new PreparedGet.Builder(this);
    }

    public PreparedDelete.Builder delete() {
        return new PreparedDelete.Builder(this);
    }

    public abstract LowLevel lowLevel();

    /**
     * Direct access to the ContentResolver, used by the default resolvers.
     */
    public abstract static class LowLevel {

        /**
         * May return null, as ContentResolver.query does.
         */
        public abstract Cursor query(Query query);

        public abstract int delete(DeleteQuery deleteQuery);
    }
}
