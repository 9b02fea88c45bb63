/*
 * Decides whether an artifact's file is present or resolvable, and feeds source artifacts to a
 * scanner for enrichment. The scanner gets either the file already attached or a stream opened
 * through ArtifactResolverRegistry. handleArtifact first calls checkFileConditions, which requires
 * exactly one of a non-blank fileUri or an attached file, then picks its path with
 * hasRealOrResolvedFile. On the resolver path, try-with-resources closes both the resolved file
 * and its stream once enrichment and the setFile call have finished.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.checksum.ChecksumAlgorithmProvider;
import com.torrotro.deployit.engine.spi.artifact.resolution.ResolvedArtifactFile;
import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.deployit.plugin.api.udm.artifact.Artifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.placeholders.SourceArtifactScanner;
import com.torrotro.xldeploy.packager.placeholders.StreamFile;
import com.torrotro.xlplatform.artifact.resolution.ArtifactResolverRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;

public class ArtifactFileUtils {

    private static Logger logger = LoggerFactory.getLogger(ArtifactFileUtils.class);

    /**
     * Returns false for a null artifact; for an ArtifactFile it defers to isResolvable, and any
     * other non-null file counts as resolvable.
     */
    public static boolean canBeResolved(Artifact artifact) {
        if (artifact != null) {
            if (artifact.getFile() instanceof ArtifactFile) {
                return ((ArtifactFile) artifact.getFile()).isResolvable();
            } else {
                return (artifact.getFile() != null);
            }
        }
        return false;
    }

    /**
     * Unlike canBeResolved this does not guard against a null artifact. An ArtifactFile counts
     * only once its lazy file has been materialized, so an unresolved but resolvable one returns
     * false.
     */
    public static boolean hasRealOrResolvedFile(Artifact artifact) {
        OverthereFile file = artifact.getFile();
        if (file instanceof ArtifactFile) {
            return ((ArtifactFile) file).isResolved();
        } else {
            return (file != null);
        }
    }

    public static void checkFileConditions(SourceArtifact artifact) {
        boolean hasFileUri = StringUtils.isNotBlank(artifact.getFileUri());
        boolean hasUploadedFile = hasRealOrResolvedFile(artifact);

        // The two checks together allow exactly one source: the first fails when neither is
        // present, the second when both are, e.g. fileUri "a.zip" plus an already resolved
        // ArtifactFile.
        Checks.checkTrue(hasFileUri || hasUploadedFile,
                "Artifacts need to have either a %s set or an uploaded file", "fileUri");
        Checks.checkTrue(!hasFileUri || !hasUploadedFile,
                "Artifacts must not have both a %s set and an uploaded file", "fileUri");
    }

    public static void handleArtifact(SourceArtifactScanner scanner, SourceArtifact artifact, ChecksumAlgorithmProvider checksumAlgorithmProvider) {
        checkFileConditions(artifact);

        // Attached-file path: no stream is handed to the scanner (Option.empty) and the size comes
        // from the file itself, so it may be -1.
        if (hasRealOrResolvedFile(artifact)) {
            logger.debug("Using real or resolved artifact: for artifact {}", artifact.getId());
            long fileSize = getFileSizeFromFile(artifact);
            logger.debug("Using file size from real or resolved artifact {} bytes for artifact {}", fileSize, artifact.getId());
            scanner.enrichArtifact(artifact, Option.empty(), checksumAlgorithmProvider::getMessageDigest, fileSize);
        } else {
            logger.debug("Using resolving artifact: for artifact {}", artifact.getId());
            try (
                    ResolvedArtifactFile resolvedArtifactFile = ArtifactResolverRegistry.resolve(artifact);
                    InputStream is = resolvedArtifactFile.openStream();
            ) {
                long sizeFromResolver = resolvedArtifactFile.getFileSize();
                logger.debug("Using file size from URI/Maven resolver: {} bytes for artifact {}", sizeFromResolver, artifact.getId());
                // Resolver path: the size comes from the resolver rather than from a local file,
                // and the stream is wrapped under the resolver's file name.
                scanner.enrichArtifact(artifact, Option.apply(new StreamFile(resolvedArtifactFile.getFileName(), is)), checksumAlgorithmProvider::getMessageDigest, sizeFromResolver);
                // This runs only after enrichArtifact returns. On IOException the file stays unset
                // and the error is rethrown.
                artifact.setFile(LocalFile.valueOf(new File(resolvedArtifactFile.getFileName())));
            } catch (IOException e) {
                logger.warn("handleArtifact Exception: {}", e.getMessage(), e);
                throw new RuntimeIOException("Cannot resolve artifact " + artifact.getId(), e);
            }
        }
    }

    /**
     * Returns -1 when the file is null, does not exist, or when exists or length throws; callers
     * pass that value on unchanged.
     */
    public static long getFileSizeFromFile(SourceArtifact artifact) {
        long fileSize = -1;
        try {
            OverthereFile file = artifact.getFile();
            if (file != null && file.exists()) {
                fileSize = file.length();
            } else {
                logger.debug("File size not detected because file does not exist in the path {} for the artifact {}", file != null ? file.getPath() : "NULL", artifact.getId());
            }
        } catch (Exception e) {
            logger.warn("Could not determine file size from artifact", e);
            fileSize = -1;
        }
        return fileSize;
    }
}
