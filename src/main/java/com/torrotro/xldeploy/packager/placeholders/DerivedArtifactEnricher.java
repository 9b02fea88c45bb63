/*
 * Produces the local file for a derived artifact. The source artifact's file or folder tree is
 * copied into a new temp directory: text files have their placeholders replaced with the derived
 * artifact's values, zip-style archives are processed entry by entry, and other files are copied
 * byte for byte. Text is written as EBCDIC when apply was given a destination on a z/OS host, and
 * as UTF-8 otherwise. Each createDerivedFile call writes a fresh temp copy.
 */
package com.torrotro.xldeploy.packager.placeholders;

import com.torrotro.deployit.core.MapStringStringView;
import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.service.replacement.DictionaryValueException;
import com.torrotro.deployit.service.replacement.MustachePlaceholderReplacer;
import com.torrotro.overthere.OperatingSystemFamily;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.io.StreamerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DerivedArtifactEnricher {

    /**
     * Looked up once when the class loads.
     */
    private static final Charset EBCDIC = Charset.forName("IBM1047");

    private final DerivedArtifact<? extends SourceArtifact> derivedArtifact;
    private final StreamerFactory streamerFactory;
    private final TranscodeSpec transcodeSpec;

    private DerivedArtifactEnricher(DerivedArtifact<? extends SourceArtifact> derivedArtifact, StreamerFactory streamerFactory, TranscodeSpec transcodeSpec) {
        this.derivedArtifact = derivedArtifact;
        this.streamerFactory = streamerFactory;
        this.transcodeSpec = transcodeSpec;
    }

    public static DerivedArtifactEnricher apply(DerivedArtifact<? extends SourceArtifact> derivedArtifact, StreamerFactory streamerFactory) {
        return apply(derivedArtifact, streamerFactory, null);
    }

    /**
     * A null destination means no transcoding; otherwise the destination's connection supplies the
     * host operating system.
     */
    public static DerivedArtifactEnricher apply(DerivedArtifact<? extends SourceArtifact> derivedArtifact, StreamerFactory streamerFactory, OverthereFile dest) {
        boolean zos = dest != null && dest.getConnection().getHostOperatingSystem() == OperatingSystemFamily.ZOS;
        return new DerivedArtifactEnricher(derivedArtifact, streamerFactory, new TranscodeSpec(zos));
    }

    public TranscodeSpec getTranscodeSpec() {
        return transcodeSpec;
    }

    public LocalFile createDerivedFile() {
        // The source must resolve to a local file or folder path.
        Path source = new PlaceholdersUtil.SourceArtifactUtil(derivedArtifact.getSourceArtifact()).toLocalFile().toPath();
        // Values are copied into a new view, so all of them are unencrypted and the artifact's map
        // stays untouched. Passing true keeps placeholders that have no value as written.
        MustachePlaceholderReplacer replacer = new MustachePlaceholderReplacer(MapStringStringView.copy(derivedArtifact.getPlaceholders()).getWrapped(), true);
        try {
            // The target keeps the source's name, so ".../app.properties" becomes
            // "<temp>/app.properties".
            Path target = Files.createTempDirectory("derived").resolve(source.getFileName());
            // The walk starts with the root itself. For a single file, the only path relativizes
            // to "" and out is the target. For a folder, each directory comes before its contents,
            // so it is created before files are written into it.
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path out = target.resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(out);
                        continue;
                    }
                    try (InputStream in = Files.newInputStream(path); OutputStream os = Files.newOutputStream(out)) {
                        // Each file's own name decides how it is treated.
                        replace(path.getFileName().toString(), in, os, replacer);
                    }
                }
            }
            return LocalFile.valueOf(target.toFile());
        } catch (IOException e) {
            throw new RuntimeIOException("Cannot create the derived file of " + derivedArtifact.getId(), e);
        }
    }

    private void replace(String name, InputStream in, OutputStream out, MustachePlaceholderReplacer replacer) throws IOException {
        // Archives are checked before text, so "lib.jar" is processed entry by entry, "a.xml" is
        // treated as text, and "logo.png" is copied unchanged.
        if (streamerFactory.isArchive(name)) {
            // The zip streams are not closed, because that would close the caller's streams,
            // whether files or an outer archive's entry. finish completes the output without
            // closing it.
            ZipInputStream zipIn = new ZipInputStream(in);
            ZipOutputStream zipOut = new ZipOutputStream(out);
            for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                // Only the entry name is carried over, so sizes are recomputed for the rewritten
                // content.
                zipOut.putNextEntry(new ZipEntry(entry.getName()));
                // Recursing lets archives nested inside archives be processed the same way, each
                // writing into its outer entry.
                replace(entry.getName(), zipIn, zipOut, replacer);
                zipOut.closeEntry();
            }
            zipOut.finish();
        } else if (streamerFactory.isText(name)) {
            // The whole file is read into memory and decoded as UTF-8, whatever the destination.
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the output encoding depends on the destination.
            Charset charset = transcodeSpec.isDestinationHostRequireTranscodeToEbcdic() ? EBCDIC : StandardCharsets.UTF_8;
            try {
                out.write(replacer.replace(text).toString().getBytes(charset));
            } catch (DictionaryValueException e) {
                // Because missing placeholders are kept, the replacer does not throw this
                // exception for missing names.
                throw new IllegalStateException(e);
            }
        } else {
            // Files that are neither archive nor text are copied unchanged.
            in.transferTo(out);
        }
    }

    /**
     * Immutable holder of the single decision whether text output is written as EBCDIC.
     */
    public static class TranscodeSpec {

        private final boolean destinationHostRequireTranscodeToEbcdic;

        TranscodeSpec(boolean destinationHostRequireTranscodeToEbcdic) {
            this.destinationHostRequireTranscodeToEbcdic = destinationHostRequireTranscodeToEbcdic;
        }

        public boolean isDestinationHostRequireTranscodeToEbcdic() {
            return destinationHostRequireTranscodeToEbcdic;
        }
    }
}
