/*
 * Handle to a resolved artifact's bytes that gives a stream, its size and its name; closing it
 * releases the handle.
 */
package com.torrotro.deployit.engine.spi.artifact.resolution;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface ResolvedArtifactFile extends Closeable {

    InputStream openStream() throws IOException;

    long getFileSize();

    String getFileName();
}
