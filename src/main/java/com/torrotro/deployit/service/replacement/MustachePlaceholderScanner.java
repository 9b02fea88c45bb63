/*
 * Finds the mustache placeholder names in text by compiling it with the compiler from
 * MustachePlaceholders and executing it against a ScanningMap, whose key set is returned once
 * execution ends. The rendered output goes to a writer that drops it, since only the collected
 * names matter. The static hasPlaceholders helpers build a new scanner for each string and decide
 * by property kind which values hold text to scan.
 */
package com.torrotro.deployit.service.replacement;

import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class MustachePlaceholderScanner {

    public Set<String> scan(String in) {
        ScanningMap context = new ScanningMap();
        MustachePlaceholders.newMustacheCompiler().compile(in).execute(context, new DiscardingWriter());
        return context.keySet();
    }

    public Set<String> scan(final Reader in, String delimiters) {

        ScanningMap context = new ScanningMap();
        final ReaderChunker readerChunker = new ReaderChunker(in, delimiters);
        Reader reader;

        while ((reader = readerChunker.next()) != null) {
            // Every chunk from ReaderChunker is compiled with the given delimiters and executed
            // into the same ScanningMap, so names from all chunks add up into one set.
            MustachePlaceholders.newMustacheCompiler().withDelims(delimiters).compile(reader).execute(context, new DiscardingWriter());
        }

        return context.keySet();
    }

    public static boolean hasPlaceholders(String value) {
        return !new MustachePlaceholderScanner().scan(value).isEmpty();
    }

    /**
     * deployableValue is cast according to the kind; collections report true if any element has a
     * placeholder, and for maps only the values are scanned, never the keys.
     */
    public static boolean hasPlaceholders(Object deployableValue, PropertyDescriptor deployablePropDesc) {
        switch (deployablePropDesc.getKind()) {
            case BOOLEAN:
            case INTEGER:
            case ENUM:
            case DATE:
            case CI:
            case SET_OF_CI:
            case LIST_OF_CI:
                return false;
            case STRING:
                return hasPlaceholders((String) deployableValue);
            case SET_OF_STRING:
            case LIST_OF_STRING:
                Collection<String> collection = (Collection<String>) deployableValue;
                return collection.stream().anyMatch(MustachePlaceholderScanner::hasPlaceholders);
            case MAP_STRING_STRING:
                Map<String, String> map = (Map<String, String>) deployableValue;
                return map.values().stream().anyMatch(MustachePlaceholderScanner::hasPlaceholders);
            default:
                throw new IllegalStateException("Unknown property type: " + deployablePropDesc.getKind());
        }
    }

    /**
     * Accepts and discards all output.
     */
    private static class DiscardingWriter extends Writer {
        @Override
        public void write(char[] chars, int offset, int length) throws IOException {

        }

        @Override
        public void flush() throws IOException {

        }

        @Override
        public void close() throws IOException {

        }
    }
}
