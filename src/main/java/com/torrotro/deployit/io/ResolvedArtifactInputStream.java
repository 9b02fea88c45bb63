/*
 * An input stream over a ResolvedArtifactFile that opens the file's stream at construction and, on
 * close, closes both the stream and the resolved file.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.engine.spi.artifact.resolution.ResolvedArtifactFile;
import com.torrotro.deployit.exception.RuntimeIOException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ResolvedArtifactInputStream extends FilterInputStream {

    private final ResolvedArtifactFile resolvedArtifactFile;

    ResolvedArtifactInputStream(ResolvedArtifactFile resolvedArtifactFile) {
        // Opening happens in a static helper because the stream must exist before super is called,
        // when no instance fields are available yet.
        super(open(resolvedArtifactFile));
        this.resolvedArtifactFile = resolvedArtifactFile;
    }

    /**
     * The IOException is rethrown as RuntimeIOException naming the file, so the constructor
     * declares no checked exception.
     */
    private static InputStream open(ResolvedArtifactFile resolvedArtifactFile) {
        try {
            return resolvedArtifactFile.openStream();
        } catch (IOException e) {
            throw new RuntimeIOException("Cannot open " + resolvedArtifactFile.getFileName(), e);
        }
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the resolved file even when closing the stream throws.
        try {
            super.close();
        } finally {
            resolvedArtifactFile.close();
        }
    }
}
