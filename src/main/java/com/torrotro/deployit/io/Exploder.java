/*
 * Unpacks a zip read from an ArtifactByteSource into a target directory. It creates folders as
 * needed, can keep files that already exist, and marks files whose name matches an optional regex
 * as executable.
 */
package com.torrotro.deployit.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;

class Exploder {
    private static final Logger logger = LoggerFactory.getLogger(Exploder.class);

    /**
     * name and size appear only in the log line; executableRegex is a Scala Option, and None means
     * no file is made executable.
     */
    static void explode(ArtifactByteSource source, String name, File targetDir, Charset entryNameCharset, boolean overwrite,
                        long size, Option<String> executableRegex) throws IOException {
        logger.debug("Exploding {} of {} bytes into {}", name, size, targetDir);
        // A null charset falls back to UTF-8 for entry names. The try closes the zip stream and
        // the stream from source.get(), but not the source itself.
        try (ZipInputStream zip = new ZipInputStream(source.get(), entryNameCharset == null ? StandardCharsets.UTF_8 : entryNameCharset)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File target = new File(targetDir, entry.getName());
                // Directory entries only create the folder and skip the executable check.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The parent is created because an archive may list files without separate
                // directory entries.
                target.getParentFile().mkdirs();
                // When overwrite is false and the file exists, its data is skipped, and the next
                // getNextEntry moves past it.
                if (overwrite || !target.exists()) {
                    // REPLACE_EXISTING is needed for the overwrite case. Files.copy reads only the
                    // current entry, because ZipInputStream reports end of stream at each entry
                    // boundary.
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The whole file name must match, for example "run.sh" matches ".*\\.sh" but
                // "run.sh.bak" does not. A file that was kept rather than overwritten can still be
                // made executable.
                if (executableRegex.isDefined() && target.getName().matches(executableRegex.get())) {
                    target.setExecutable(true);
                }
            }
        }
    }
}
