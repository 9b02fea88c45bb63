/*
 * Pairs a file name with an open stream of its content, so a scanner can pick archive or text
 * handling from the name while it reads the bytes.
 */
package com.torrotro.xldeploy.packager.placeholders;

import java.io.InputStream;

public class StreamFile {

    private final String name;
    private final InputStream inputStream;

    public StreamFile(String name, InputStream inputStream) {
        this.name = name;
        this.inputStream = inputStream;
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
