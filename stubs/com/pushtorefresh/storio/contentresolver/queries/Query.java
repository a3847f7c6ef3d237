// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.queries;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Does not override equals or hashCode, so two queries built from the same uri, columns, where,
 * args and sort order are equal only if they are the same object. The library's Query compares
 * them by value.
 */
public final class Query {

    private final Uri uri;
    private final List<String> columns;
    private final String where;
    private final List<String> whereArgs;
    private final String sortOrder;

    private Query(Uri uri, List<String> columns, String where, List<String> whereArgs, String sortOrder) {
        this.uri = uri;
        this.columns = columns;
        this.where = where;
        this.whereArgs = whereArgs;
        this.sortOrder = sortOrder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri uri() {
        return uri;
    }

    public List<String> columns() {
        return columns;
    }

    public String where() {
        return where;
    }

    public List<String> whereArgs() {
        return whereArgs;
    }

    public String sortOrder() {
        return sortOrder;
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
        private List<String> columns = Collections.emptyList();
        private String where;
        private List<String> whereArgs = Collections.emptyList();
        private String sortOrder;

        CompleteBuilder(Uri uri) {
            this.uri = uri;
        }

        public CompleteBuilder columns(String... columns) {
            this.columns = columns == null ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(columns)));
            return this;
        }

        public CompleteBuilder where(String where) {
            this.where = where;
            return this;
        }

        public <T> CompleteBuilder whereArgs(T... whereArgs) {
            this.whereArgs = WhereArgs.toStrings(whereArgs);
            return this;
        }

        public CompleteBuilder sortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            if (where == null && !whereArgs.isEmpty()) {
                throw new IllegalStateException("You can not use whereArgs without where clause");
            }
            return new Query(uri, columns, where, whereArgs, sortOrder);
        }
    }
}
