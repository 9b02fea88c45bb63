/*
 * Copies a local artifact to a destination. A single file is copied directly; a directory is
 * walked file by file, and each file goes where ArchiveOptions says or is skipped when it returns
 * null.
 */
package com.torrotro.deployit.io.copy;

import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

public class ArtifactCopier {

    public static void copyWithConfig(LocalFile source, OverthereFile dest, Map<String, String> config, ArchiveOptions archiveOptions) {
        // A single file is copied as is, and archiveOptions does not apply.
        if (source.isFile()) {
            source.copyTo(dest);
            return;
        }
        Path root = source.getFile().toPath();
        try (Stream<Path> paths = Files.walk(root)) {
            // Only regular files are copied, so directories appear at the destination only as
            // parents of copied files and empty ones are not reproduced.
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                // Separators are turned into '/' so that ArchiveOptions, which splits on '/',
                // works the same on every platform.
                String relativePath = root.relativize(path).toString().replace(File.separatorChar, '/');
                String targetPath = archiveOptions.targetPath(relativePath);
                if (targetPath != null) {
                    // Creates the target's parent first: "conf/a.xml" gives "conf", and a bare
                    // "a.xml" gives "" because max(-1, 0) is 0.
                    dest.getFile(targetPath.substring(0, Math.max(targetPath.lastIndexOf('/'), 0))).mkdirs();
                    source.getFile(relativePath).copyTo(dest.getFile(targetPath));
                }
            }
        } catch (IOException e) {
            throw new RuntimeIOException("Cannot copy " + source + " to " + dest, e);
        }
    }
}
