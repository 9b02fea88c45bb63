/*
 * Computes an artifact's checksum, collects the mustache placeholder names found in its text
 * files, and stores both back on the artifact. The content is either the given stream, or, when
 * none is given, every regular file under the artifact's local file or folder. Every byte read
 * passes through one MessageDigest, so the checksum covers all of the content. Archives are read
 * as zips and their entries are scanned recursively, and only names the streamer factory calls
 * text are searched for placeholders.
 */
package com.torrotro.xldeploy.packager.placeholders;

import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.service.replacement.MustachePlaceholderScanner;
import com.torrotro.deployit.util.StreamFactoryUtil;
import com.torrotro.xldeploy.packager.io.StreamerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;

public class SourceArtifactScanner {
    private static final Logger logger = LoggerFactory.getLogger(SourceArtifactScanner.class);

    private final StreamerFactory streamerFactory = StreamFactoryUtil.fetchStreamFactory();
    private final MustachePlaceholderScanner placeholderScanner = new MustachePlaceholderScanner();

    /**
     * The size is only logged. The supplier is called once per artifact, and that single digest is
     * fed by every stream read below.
     */
    public void enrichArtifact(SourceArtifact artifact, Option<StreamFile> streamFile, Supplier<MessageDigest> messageDigest, long size) {
        logger.debug("Scanning artifact {} of {} bytes", artifact.getId(), size);
        MessageDigest digest = messageDigest.get();
        // A TreeSet keeps the names sorted and folds duplicates, so a name used in many files
        // appears once.
        Set<String> placeholders = new TreeSet<>();
        try {
            if (streamFile.isDefined()) {
                // The caller's stream is wrapped but not closed here, so closing it is left to the
                // caller.
                scan(streamFile.get().getName(), new DigestInputStream(streamFile.get().getInputStream(), digest), placeholders);
            } else {
                Path root = new PlaceholdersUtil.SourceArtifactUtil(artifact).toLocalFile().toPath();
                try (Stream<Path> paths = Files.walk(root)) {
                    // Sorting fixes the order in which files feed the digest, so the same folder
                    // always gives the same checksum. Directories are filtered out because they
                    // contribute no bytes.
                    for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
                        try (InputStream in = new DigestInputStream(Files.newInputStream(path), digest)) {
                            scan(path.getFileName().toString(), in, placeholders);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The checksum and placeholders are set only after this block, so a failed scan leaves
            // the artifact without them.
            throw new RuntimeIOException("Cannot scan artifact " + artifact.getId(), e);
        }
        // HexFormat.of() writes lowercase hex; for SHA-256 this is a 64-character string.
        artifact.setChecksum(HexFormat.of().formatHex(digest.digest()));
        artifact.setPlaceholders(placeholders);
    }

    /**
     * Reads the stream to its end, so that all of it goes into the checksum.
     */
    private void scan(String name, InputStream in, Set<String> placeholders) throws IOException {
        scanEntry(name, in, placeholders);
        // Drains bytes the scanner left unread, such as a non-text file or the trailing part of a
        // zip after its last entry.
        in.transferTo(OutputStream.nullOutputStream());
    }

    private void scanEntry(String name, InputStream in, Set<String> placeholders) throws IOException {
        if (streamerFactory.isArchive(name)) {
            // The ZipInputStream is deliberately left unclosed, because closing it would also
            // close the outer stream that scan still has to drain.
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // The same zip stream is passed down, so a nested archive entry is read as a zip
                // in turn, and a text entry is read only up to its own end.
                scanEntry(entry.getName(), zip, placeholders);
            }
        } else if (streamerFactory.isText(name)) {
            // The open and close delimiters are given as one string, separated by a space.
            placeholders.addAll(placeholderScanner.scan(new InputStreamReader(in, StandardCharsets.UTF_8), "{{ }}"));
        }
    }
}
