/*
 * Represents a source artifact's file, fetched through ArtifactResolverRegistry into a work
 * directory on first use and cached in a transient field. Instances come only from
 * withNullableWorkDir, which wraps either the given work dir or, when it is null,
 * WorkDirInContext. getLazyFile checks that the supplier yields a work dir, then
 * resolveToLocalFile creates an entry named fileName in it. It either copies the resolved bytes
 * into that entry or, for folder artifacts, explodes the archive into a directory, marking
 * executables by the folder's regex. getRawStream bypasses the cache and resolves afresh on every
 * call.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.engine.spi.artifact.resolution.ResolvedArtifactFile;
import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.deployit.plugin.api.udm.artifact.Artifact;
import com.torrotro.deployit.plugin.api.udm.artifact.FolderArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.plugin.api.udm.base.BaseDeployableFolderArtifact;
import com.torrotro.deployit.repository.WorkDir;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.overthere.util.OverthereUtils;
import com.torrotro.xlplatform.artifact.resolution.ArtifactResolverRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;

public class SourceArtifactFile extends ArtifactFile implements ArtifactAwareFile, LocalFileBased, Serializable {
    private static final Logger logger = LoggerFactory.getLogger(SourceArtifactFile.class);

    private final SourceArtifact sourceArtifact;
    private final Supplier<WorkDir> workDirSupplier;
    private final String fileName;

    private transient OverthereFile resolvedFile;

    private SourceArtifactFile(String fileName, SourceArtifact sourceArtifact, Supplier<WorkDir> workDirSupplier) {
        this.fileName = fileName;
        this.sourceArtifact = sourceArtifact;
        this.workDirSupplier = workDirSupplier;
    }

    @Override
    protected synchronized OverthereFile getLazyFile() {
        if (resolvedFile == null) {
            logger.debug("Resolving source artifact file for {}", sourceArtifact.getId());
            // The supplier is asked on every call, so a context-based work dir may become
            // available later; isResolvable uses the same test.
            if (workDirSupplier.get() == null) {
                throw new RuntimeException("Cannot resolve source artifact without a working directory");
            }
            resolvedFile = resolveToLocalFile();

            logger.debug("Resolved source artifact file for {}: {}", sourceArtifact.getId(), resolvedFile.getName());
        }
        return resolvedFile;
    }

    @Override
    public InputStream getRawStream() {
        return new ResolvedArtifactInputStream(resolve());
    }

    @Override
    public boolean isResolvable() {
        // True once cached, or when a work dir can be obtained right now.
        return isResolved() || workDirSupplier.get() != null;
    }

    @Override
    public boolean isResolved() {
        return resolvedFile != null;
    }

    private LocalFile resolveToLocalFile() {
        LocalFile localFile = workDirSupplier.get().newFile(getName());

        logger.trace("Resolving SourceArtifact to: {}", localFile.getPath());

        // Resolution happens after the target entry is named. An IOException from copying or
        // exploding is rethrown unchecked with the artifact id.
        ResolvedArtifactFile resolvedArtifactFile = resolve();
        try {
            if (isDirectory()) {
                resolveDirectory(localFile, resolvedArtifactFile);
            } else {
                resolveFile(localFile, resolvedArtifactFile);
            }
            return localFile;
        } catch (IOException e) {
            throw new RuntimeIOException("Cannot resolve artifact " + sourceArtifact.getId(), e);
        }
    }

    private ResolvedArtifactFile resolve() {
        return ArtifactResolverRegistry.resolve(sourceArtifact);
    }

    private void resolveFile(LocalFile localFile, ResolvedArtifactFile resolvedArtifactFile) throws IOException {
        // Resources close in reverse order: the input stream, then the output stream, then the
        // byte source.
        try (
                ArtifactByteSource artifactByteSource = new ArtifactByteSource(resolvedArtifactFile);
                OutputStream outputStream = localFile.getOutputStream();
                InputStream is = artifactByteSource.get()) {
            OverthereUtils.write(is, outputStream);
        }
    }

    private void resolveDirectory(LocalFile localFile, ResolvedArtifactFile resolvedArtifactFile) throws IOException {

        // The target directory must exist before the archive is exploded into it, and its own name
        // is passed as the archive name.
        localFile.mkdir();
        try (final ArtifactByteSource artifactByteSource = new ArtifactByteSource(resolvedArtifactFile)) {
            Option<String> executableRegex;
            if (sourceArtifact instanceof BaseDeployableFolderArtifact) {
                BaseDeployableFolderArtifact baseDeployableFolderArtifact = (BaseDeployableFolderArtifact) sourceArtifact;
                String regex = baseDeployableFolderArtifact.getExecutableFileNamesRegex();
                // A null or empty regex becomes Option.empty, which makes no file executable.
                executableRegex = regex != null && !regex.isEmpty() ? Option.apply(regex) : Option.empty();

                logger.debug("Deployment: Exploding archive for artifact '{}' with executable regex: {}",
                    sourceArtifact.getId(),
                    baseDeployableFolderArtifact.getExecutableFileNamesRegex());
            } else {
                // For other artifact types, don't make any files executable
                executableRegex = Option.empty();
                logger.debug("Deployment: Exploding archive with NO executable patterns");
            }

            // Stays -1 when the resolver cannot report a size; the exploder receives that value as
            // is.
            long fileSize = detectFileSize(resolvedArtifactFile);

            Exploder.explode(
                artifactByteSource,
                localFile.getFile().getName(),
                localFile.getFile(),
                null,
                true,
                fileSize,
                executableRegex
            );
        }
    }


    private long detectFileSize(ResolvedArtifactFile resolvedArtifactFile) {
        long detectedFileSize = -1;
        try {
            detectedFileSize = resolvedArtifactFile.getFileSize();
            logger.debug("SUCCESS: Detected file size: {} bytes for artifact {}", detectedFileSize, sourceArtifact.getId());
        } catch (Exception e) {
            logger.warn("Failed to detect file size for artifact {}: {}", sourceArtifact.getId(), e.getMessage());
        }
        return detectedFileSize;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public boolean exists() {
        // Before resolution the file is assumed to exist; afterwards the answer comes from the
        // resolved file.
        return resolvedFile == null || resolvedFile.exists();
    }

    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    @Override
    public boolean isDirectory() {
        return this.sourceArtifact instanceof FolderArtifact;
    }

    @Override
    public void copyToWithConfig(OverthereFile dest, Map<String, String> config) {
        // The config is ignored; copying falls back to the plain copyTo.
        copyTo(dest);
    }

    @Override
    public Artifact underlyingArtifact() {
        return sourceArtifact;
    }

    @Override
    public String toString() {
        logger.debug("SourceArtifactFile to string for artifact {}", sourceArtifact.getId());
        // Forces resolution, so printing the object can download content or throw when no work dir
        // is available.
        return getLazyFile().toString();
    }

    public static SourceArtifactFile withNullableWorkDir(String fileName, SourceArtifact sourceArtifact, WorkDir workDir) {
        // Only fileName is checked here; a null workDir is allowed and selects the context-based
        // supplier.
        Checks.checkArgument(fileName != null, "File name cannot be null");

        if (workDir == null) {
            return new SourceArtifactFile(fileName, sourceArtifact, new WorkDirInContext());
        }
        return new SourceArtifactFile(fileName, sourceArtifact, new WorkDirSupplier(workDir));
    }

    @Override
    public File getLocalFile() {
        logger.debug("getLocalFile() called for SourceArtifactFile of artifact {}", sourceArtifact.getId());
        // Forces resolution; the cast holds because resolveToLocalFile always returns a LocalFile.
        return ((LocalFile) getLazyFile()).getFile();
    }
}
