/*
 * Resolves an artifact's fileUri into a ResolvedArtifactFile by opening a URL connection, after
 * checking that the scheme is file, http or https. The returned object is built around that single
 * connection: openStream, the file size and close all use it. The file name comes from the last
 * segment of the URI's path.
 */
package com.torrotro.xlplatform.artifact.resolution;

import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.engine.spi.artifact.resolution.ResolvedArtifactFile;
import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.Set;

public class ArtifactResolverRegistry {

    private static final Set<String> SCHEMES = Set.of("file", "http", "https");

    public static ResolvedArtifactFile resolve(SourceArtifact artifact) {
        URI uri = URI.create(artifact.getFileUri());
        Checks.checkArgument(SCHEMES.contains(uri.getScheme()), "Cannot resolve artifact %s: no resolver for the URI %s, only for %s",
                artifact.getId(), uri, SCHEMES);
        try {
            // openConnection only prepares the connection; the actual connect happens when a
            // stream or the length is first requested.
            URLConnection connection = uri.toURL().openConnection();
            return new ResolvedArtifactFile() {
                @Override
                public InputStream openStream() throws IOException {
                    return connection.getInputStream();
                }

                @Override
                public long getFileSize() {
                    // Returns -1 when the length is not known, for example when an HTTP response
                    // has no Content-Length header.
                    return connection.getContentLengthLong();
                }

                @Override
                public String getFileName() {
                    return new File(uri.getPath()).getName();
                }

                @Override
                public void close() {
                    // Only HTTP connections have a disconnect; file connections need nothing here.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            };
        } catch (IOException e) {
            throw new RuntimeIOException("Cannot resolve artifact " + artifact.getId(), e);
        }
    }
}
