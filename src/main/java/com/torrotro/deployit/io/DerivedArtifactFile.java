/*
 * Presents a derived artifact as a file that is materialized lazily and cached in a transient
 * field, so the cache is not serialized and is rebuilt after deserialization. With no placeholders
 * the cached file comes straight from the source artifact; otherwise a DerivedArtifactEnricher
 * creates it. The copy methods build an enricher for the destination, and when its transcode spec
 * requires EBCDIC they materialize through that enricher instead. ArtifactCopier then copies with
 * archive options taken from the source artifact's folder settings. Both lazy getters share one
 * cache, so whichever runs first fixes the content that later calls return.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.io.copy.ArchiveOptions;
import com.torrotro.deployit.io.copy.ArtifactCopier;
import com.torrotro.deployit.io.copy.CopyUtil;
import com.torrotro.deployit.plugin.api.udm.artifact.Artifact;
import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.FolderArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.plugin.api.udm.base.BaseDeployableFolderArtifact;
import com.torrotro.deployit.util.StreamFactoryUtil;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.io.StreamerFactory;
import com.torrotro.xldeploy.packager.placeholders.DerivedArtifactEnricher;
import com.torrotro.xldeploy.packager.placeholders.PlaceholdersUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerivedArtifactFile extends ArtifactFile implements ArtifactAwareFile, Serializable {
    private static final Logger logger = LoggerFactory.getLogger(DerivedArtifactFile.class);

    private final DerivedArtifact<? extends SourceArtifact> derivedArtifact;

    // will be resolved if necessary
    private transient OverthereFile resolvedFile;

    public DerivedArtifactFile(DerivedArtifact<? extends SourceArtifact> derivedArtifact) {
        this.derivedArtifact = derivedArtifact;
    }

    @Override
    public boolean isResolvable() {
        // Requires both a source artifact and its file; getName depends on this same condition.
        return (this.derivedArtifact.getSourceArtifact() != null && this.derivedArtifact.getSourceArtifact().getFile() != null);
    }

    @Override
    public InputStream getRawStream() {
        // Only the processed content is available here; the unprocessed bytes must be read from
        // the source artifact.
        throw new UnsupportedOperationException("Raw stream is not available on derived artifact. Use source artifact or use input stream");
    }

    @Override
    protected synchronized OverthereFile getLazyFile() {
        if (resolvedFile == null) {
            // Without placeholders no enrichment is needed, so the source artifact's content is
            // used as a local file directly; otherwise the enricher creates a new file using the
            // shared stream factory.
            if (this.derivedArtifact.getPlaceholders().isEmpty()) {
                resolvedFile = LocalFile.valueOf(new PlaceholdersUtil.SourceArtifactUtil(this.derivedArtifact.getSourceArtifact()).toLocalFile());
                logger.debug("Placeholders does not exist using file {} from artifact {}", resolvedFile.getName(), derivedArtifact.getId());
            } else {
                logger.debug("Creating derived file for {}", derivedArtifact.getId());
                StreamerFactory streamFactory = StreamFactoryUtil.fetchStreamFactory();
                DerivedArtifactEnricher dae = DerivedArtifactEnricher.apply(this.derivedArtifact, streamFactory);
                resolvedFile = dae.createDerivedFile();
                logger.debug("Derived file for {} created: {}", derivedArtifact.getId(), resolvedFile.getName());
            }
        }
        return resolvedFile;
    }

    /**
     * Uses the caller's destination-aware enricher and skips the placeholder check. If getLazyFile
     * already filled the cache, that file is returned as is, without the transcoded variant.
     */
    protected synchronized OverthereFile getLazyFileForZos(DerivedArtifactEnricher dae) {
        if (resolvedFile == null) {
            logger.debug("Creating zos derived enrich file for {}", derivedArtifact);
            resolvedFile = dae.createDerivedFile();
            logger.debug("Derived zos derived enrich for {} created: {}", derivedArtifact, resolvedFile);
        }
        return resolvedFile;
    }

    @Override
    public Artifact underlyingArtifact() {
        return derivedArtifact;
    }

    @Override
    public String getName() {
        // Reports the source file's name, not the derived file's, and throws when the source
        // artifact or its file is missing.
        if (isResolvable()) {
            return this.derivedArtifact.getSourceArtifact().getFile().getName();
        } else {
            throw new RuntimeException("File name is not available because source artifact is not set");
        }
    }

    @Override
    public boolean isFile() {
        // Depends only on the source artifact's type, so it answers true even before anything is
        // resolved.
        return !isDirectory();
    }

    @Override
    public boolean isDirectory() {
        return this.derivedArtifact.getSourceArtifact() instanceof FolderArtifact;
    }

    @Override
    public boolean isResolved() {
        return resolvedFile != null;
    }

    @Override
    public void copyTo(OverthereFile dest) {

        DerivedArtifactEnricher dae = DerivedArtifactEnricher.apply(derivedArtifact, StreamFactoryUtil.fetchStreamFactory(), dest);

        if (dae.getTranscodeSpec().isDestinationHostRequireTranscodeToEbcdic()) {
            // The copier needs a LocalFile, so both lazy getters are cast; an empty config map is
            // passed, unlike copyToWithConfig.
            ArtifactCopier.copyWithConfig((LocalFile) getLazyFileForZos(dae), dest, new HashMap<>(), newArchiveOptionsFromDerivedSourceArtifact());
        } else {
            ArtifactCopier.copyWithConfig((LocalFile) getLazyFile(), dest, new HashMap<>(), newArchiveOptionsFromDerivedSourceArtifact());
        }
    }

    @Override
    public void copyToWithConfig(OverthereFile dest, Map<String, String> config) {
        ArchiveOptions archiveOptions = newArchiveOptionsFromDerivedSourceArtifact();

        DerivedArtifactEnricher dae = DerivedArtifactEnricher.apply(derivedArtifact, StreamFactoryUtil.fetchStreamFactory(), dest);

        // Same destination-driven choice as copyTo, with the caller's config passed through to the
        // copier.
        LocalFile lazyFile = dae.getTranscodeSpec().isDestinationHostRequireTranscodeToEbcdic()
                ? (LocalFile) getLazyFileForZos(dae)
                : (LocalFile) getLazyFile();
        ArtifactCopier.copyWithConfig(lazyFile, dest, config, archiveOptions);
    }

    public ArchiveOptions newArchiveOptionsFromDerivedSourceArtifact() {
        logger.debug("getArchiveOptions() - derivedArtifact: {}", derivedArtifact.getId());
        SourceArtifact sa = derivedArtifact.getSourceArtifact();
        ArchiveOptions archiveOptions = ArchiveOptions.newDefaultInstance();

        // Non-folder source artifacts keep the default options. Folders that count as deployable
        // file folders get strip and member settings from the derived artifact; all other folders
        // use their default copy strategy.
        if (sa instanceof BaseDeployableFolderArtifact) {
            BaseDeployableFolderArtifact bfa = (BaseDeployableFolderArtifact) sa;
            if (isDeployableFileFolder(bfa)) {
                archiveOptions = CopyUtil.newArchiveOptionsForFolder(bfa, getStripComponentsDerived(), getMembersDerived());
            } else {
                archiveOptions = CopyUtil.newArchiveOptionsFromDefaultCopyStrategy(bfa);
                logger.debug("getArchiveOptions() - not BaseDeployableFolderArtifact, using default ArchiveOptions: {}", archiveOptions);
            }
        }
        return archiveOptions;
    }

    protected boolean isDeployableFileFolder(BaseDeployableFolderArtifact bfa) {
        return CopyUtil.isDeployableFileFolder(bfa);
    }

    private Set<String> getMembersDerived() {
        // Absent property yields an empty set; a present value is cast unchecked to a set of
        // strings.
        return derivedArtifact.hasProperty("members") ? (Set<String>) derivedArtifact.getProperty("members") : Collections.emptySet();
    }

    private Integer getStripComponentsDerived() {
        // The property is parsed through toString, so a value of 2 becomes "2" and then 2. An
        // absent property yields 0, and a non-numeric value throws NumberFormatException.
        return derivedArtifact.hasProperty("stripComponents") ? Integer.parseInt(derivedArtifact.getProperty("stripComponents").toString()) : 0;
    }
}
