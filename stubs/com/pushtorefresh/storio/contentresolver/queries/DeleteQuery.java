// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.queries;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Does not override equals or hashCode, so two delete queries built from the same values are equal
 * only if they are the same object. The library's DeleteQuery compares by value.
 */
public final class DeleteQuery {

    private final Uri uri;
    private final String where;
    private final List<String> whereArgs;

    private DeleteQuery(Uri uri, String where, List<String> whereArgs) {
        this.uri = uri;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri uri() {
        return uri;
    }

    public String where() {
        return where;
    }

    public List<String> whereArgs() {
        return whereArgs;
    }

    public static final class Builder {

        Builder() {
        }

        public CompleteBuilder uri(Uri uri) {
            if (uri == null) {
                throw new NullPointerException("Please specify uri");
            }
            return new CompleteBuilder(uri);
        }
    }

    public static final class CompleteBuilder {

        private final Uri uri;
        private String where;
        private List<String> whereArgs = Collections.emptyList();

        CompleteBuilder(Uri uri) {
            this.uri = uri;
        }

        public CompleteBuilder where(String where) {
            this.where = where;
            return this;
        }

        public <T> CompleteBuilder whereArgs(T... whereArgs) {
            this.whereArgs = WhereArgs.toStrings(whereArgs);
            return this;
        }

        public DeleteQuery build() {
            if (where == null && !whereArgs.isEmpty()) {
                throw new IllegalStateException("You can not use whereArgs without where clause");
            }
            return new DeleteQuery(uri, where, whereArgs);
        }
    }
}
