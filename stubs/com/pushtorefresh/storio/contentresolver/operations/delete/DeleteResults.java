// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.delete;

import java.util.Collections;
import java.util.Map;

public final class DeleteResults<T> {

    private final Map<T, DeleteResult> results;

    DeleteResults(Map<T, DeleteResult> results) {
        this.results = Collections.unmodifiableMap(results);
    }

    public Map<T, DeleteResult> results() {
        return results;
    }
}
