package com.torrotro.deployit.service.replacement;

import com.torrotro.deployit.exception.RuntimeIOException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Splits a reader into chunks of about CHUNK_SIZE characters. A chunk ends before a placeholder
 * that is still open, so no placeholder is cut in two.
 */
public class ReaderChunker {

    private static final int CHUNK_SIZE = 64 * 1024;

    private final Reader in;
    private final String open;
    private final String close;
    private final StringBuilder buffer = new StringBuilder();
    private boolean ended;

    public ReaderChunker(Reader in, String delimiters) {
        String[] parts = delimiters.split(" ");
        this.in = in;
        this.open = parts[0];
        this.close = parts[1];
    }

    public Reader next() {
        char[] chars = new char[CHUNK_SIZE];
        int read = 0;
        try {
            while (!ended && read < CHUNK_SIZE) {
                int count = in.read(chars, read, CHUNK_SIZE - read);
                ended = count < 0;
                read += Math.max(count, 0);
            }
        } catch (IOException e) {
            throw new RuntimeIOException("Cannot read text to scan", e);
        }
        buffer.append(chars, 0, read);
        if (buffer.length() == 0) {
            return null;
        }
        int cut = ended ? buffer.length() : cutIndex();
        String chunk = buffer.substring(0, cut);
        buffer.delete(0, cut);
        return new StringReader(chunk);
    }

    /**
     * Keeps back an open placeholder, or else the last characters that may start an open delimiter.
     */
    private int cutIndex() {
        int lastOpen = buffer.lastIndexOf(open);
        int lastClose = buffer.lastIndexOf(close);
        int cut = lastOpen > lastClose ? lastOpen : Math.max(buffer.length() - open.length() + 1, lastClose + close.length());
        return cut > 0 ? cut : buffer.length();
    }
}
