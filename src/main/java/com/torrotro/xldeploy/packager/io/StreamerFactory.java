/*
 * Classifies file names by extension, ignoring case, as zip-style archives or text files from two
 * fixed lists.
 */
package com.torrotro.xldeploy.packager.io;

import java.util.Set;

public class StreamerFactory {

    private static final Set<String> ARCHIVE_EXTENSIONS = Set.of("zip", "jar", "war", "ear");
    private static final Set<String> TEXT_EXTENSIONS = Set.of("txt", "properties", "conf", "cfg", "config", "ini", "xml",
            "json", "yml", "yaml", "sh", "bat", "cmd", "sql", "html", "htm", "js", "css", "csv", "env", "tmpl", "template");

    public boolean isArchive(String name) {
        return ARCHIVE_EXTENSIONS.contains(extension(name));
    }

    public boolean isText(String name) {
        return TEXT_EXTENSIONS.contains(extension(name));
    }

    /**
     * Takes the text after the last dot and lower-cases it: "App.JAR" gives "jar". A name with no
     * dot gives the whole name, so "README" becomes "readme" and matches neither list.
     */
    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }
}
