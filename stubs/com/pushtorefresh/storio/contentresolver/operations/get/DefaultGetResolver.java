// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.database.Cursor;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.queries.Query;

public abstract class DefaultGetResolver<T> extends GetResolver<T> {

    @Override
    public Cursor performGet(StorIOContentResolver storIOContentResolver, Query query) {
        return storIOContentResolver.lowLevel().query(query);
    }
}
