// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.operations.delete;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;

import java.util.Collection;

public abstract class PreparedDelete {

    public static class Builder {

        private final StorIOContentResolver storIOContentResolver;

        public Builder(StorIOContentResolver storIOContentResolver) {
            this.storIOContentResolver = storIOContentResolver;
        }

        public <T> PreparedDeleteCollectionOfObjects.Builder<T> objects(Collection<T> objects) {
            return new PreparedDeleteCollectionOfObjects.Builder<T>(storIOContentResolver, objects);
        }
    }
}
