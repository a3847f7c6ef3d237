// Stand-in for StorIO content-resolver (com.pushtorefresh.storio:content-resolver 1.x), which the
// package registry does not serve. Written from its callers in this project: only the members they
// call, as a small working replacement over android.content.ContentResolver.
package com.pushtorefresh.storio.contentresolver.queries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns where arguments into strings, as ContentResolver takes them; null stays null.
 */
final class WhereArgs {

    private WhereArgs() {
    }

    static <T> List<String> toStrings(T[] args) {
        if (args == null || args.length == 0) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<String>(args.length);
        for (T arg : args) {
            list.add(arg == null ? null : arg.toString());
        }
        return Collections.unmodifiableList(list);
    }
}
