/*
 * Holds how a folder is copied: how many leading path segments to drop and which paths to include.
 * targetPath maps each relative path to its destination.
 */
package com.torrotro.deployit.io.copy;

import java.util.Collections;
import java.util.Set;

public class ArchiveOptions {

    private final int stripComponents;
    private final Set<String> members;

    ArchiveOptions(int stripComponents, Set<String> members) {
        this.stripComponents = stripComponents;
        this.members = members;
    }

    public static ArchiveOptions newDefaultInstance() {
        return new ArchiveOptions(0, Collections.emptySet());
    }

    /**
     * The path to copy a folder's path to, or null when it is not copied.
     */
    String targetPath(String path) {
        // An empty set includes every path. A member matches a path exactly or as a directory
        // prefix, so "conf" matches "conf/a.xml" but not "config/a.xml". Members are checked
        // against the path before stripping.
        boolean member = members.isEmpty() || members.stream().anyMatch(m -> path.equals(m) || path.startsWith(m + "/"));
        // The limit stripComponents + 1 keeps the rest of the path whole in the last element. With
        // 1, "app/conf/a.xml" gives "conf/a.xml", while "a.xml" yields one segment, which is not
        // more than 1, so the result is null.
        String[] segments = path.split("/", stripComponents + 1);
        return member && segments.length > stripComponents ? segments[stripComponents] : null;
    }

    @Override
    public String toString() {
        return "ArchiveOptions[stripComponents=" + stripComponents + ", members=" + members + "]";
    }
}
