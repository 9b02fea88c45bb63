/*
 * Package-private adapter that opens a new stream from a ResolvedArtifactFile on each call to get,
 * and closes the resolved file when it is closed itself. Exploder reads archives through it.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.engine.spi.artifact.resolution.ResolvedArtifactFile;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

class ArtifactByteSource implements Closeable {

    private final ResolvedArtifactFile resolvedArtifactFile;

    ArtifactByteSource(ResolvedArtifactFile resolvedArtifactFile) {
        this.resolvedArtifactFile = resolvedArtifactFile;
    }

    /**
     * The caller must close the returned stream. close below only closes the resolved file.
     */
    InputStream get() throws IOException {
        return resolvedArtifactFile.openStream();
    }

    @Override
    public void close() throws IOException {
        resolvedArtifactFile.close();
    }
}
