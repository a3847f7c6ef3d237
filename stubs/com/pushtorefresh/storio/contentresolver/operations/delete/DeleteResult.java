// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.delete;

public final class DeleteResult {

    private final int numberOfRowsDeleted;

    DeleteResult(int numberOfRowsDeleted) {
        this.numberOfRowsDeleted = numberOfRowsDeleted;
    }

    public int numberOfRowsDeleted() {
        return numberOfRowsDeleted;
    }
}
