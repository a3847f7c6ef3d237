// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.delete;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;

public abstract class DefaultDeleteResolver<T> extends DeleteResolver<T> {

    protected abstract DeleteQuery mapToDeleteQuery(T object);

    @Override
    public DeleteResult performDelete(StorIOContentResolver storIOContentResolver, T object) {
        DeleteQuery deleteQuery = mapToDeleteQuery(object);
        int numberOfRowsDeleted = storIOContentResolver.lowLevel().delete(deleteQuery);
        return new DeleteResult(numberOfRowsDeleted);
    }
}
