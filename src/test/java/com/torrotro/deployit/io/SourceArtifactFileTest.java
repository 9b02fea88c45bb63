/*
 * Tests the ArtifactFileUtils helpers and SourceArtifactFile, which check, resolve and scan an
 * artifact's content, whether it is uploaded as a file or given by fileUri. scan runs
 * handleArtifact with a SourceArtifactScanner and a SHA-256 digest, and byUri builds an artifact
 * from a file URI. The tests check the file-or-URI rules and that scanning records placeholders
 * and checksum. They also check that only text files in folders and zips are scanned, and that
 * resolving copies content into a work dir, exploding zips for folders and marking executables.
 * Finally, they check that a WorkDirInContext set later is picked up.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.exception.RuntimeIOException;
import com.torrotro.deployit.repository.WorkDir;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.placeholders.SourceArtifactScanner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.torrotro.deployit.io.ArtifactFileUtils.*;
import static com.torrotro.deployit.io.TestCi.*;
import static org.junit.jupiter.api.Assertions.*;

class SourceArtifactFileTest {

    @TempDir
    Path dir;

    static <T extends TestCi> T scan(T artifact) throws Exception {
        // The supplier returns this one instance on every call, so the test can hash the file
        // again with a fresh digest and compare the results.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        handleArtifact(new SourceArtifactScanner(), artifact, () -> sha256);
        return artifact;
    }

    static TestArtifact byUri(Path file) {
        return new TestArtifact(props("fileUri", file.toUri().toString()));
    }

    WorkDir workDir() throws Exception {
        return new WorkDir(Files.createDirectories(dir.resolve("work")).toFile());
    }

    @Test
    void checksArtifactFiles() throws Exception {
        Path file = Files.writeString(dir.resolve("a.txt"), "abc");
        TestArtifact uploaded = new TestArtifact(props("file", LocalFile.valueOf(file.toFile())));
        TestArtifact byUri = byUri(file);
        checkFileConditions(uploaded);
        checkFileConditions(byUri);
        assertEquals("Artifacts need to have either a fileUri set or an uploaded file",
                assertThrows(IllegalStateException.class, () -> checkFileConditions(new TestArtifact(props("fileUri", " ")))).getMessage());
        SourceArtifactFile sourceFile = SourceArtifactFile.withNullableWorkDir("a.txt", byUri, workDir());
        // Before the source file is resolved, the byUri artifact can be resolved but still has
        // neither a real nor a resolved file.
        byUri.setFile(sourceFile);
        assertFalse(canBeResolved(null));
        assertTrue(canBeResolved(uploaded) && hasRealOrResolvedFile(uploaded) && canBeResolved(byUri));
        assertFalse(hasRealOrResolvedFile(byUri));
        // Resolving the file makes it count alongside the fileUri, so the next check reports that
        // both are set.
        sourceFile.getLocalFile();
        assertEquals("Artifacts must not have both a fileUri set and an uploaded file",
                assertThrows(IllegalStateException.class, () -> checkFileConditions(byUri)).getMessage());
        assertEquals(3, getFileSizeFromFile(uploaded));
        // A file that does not exist gives a size of -1 instead of an error.
        assertEquals(-1, getFileSizeFromFile(new TestArtifact(props("file", LocalFile.valueOf(new File("none"))))));
    }

    @Test
    void scansAnArtifactGivenByUri() throws Exception {
        Path file = Files.writeString(dir.resolve("app.properties"), "url={{DB_URL}}\nuser={{DB_USER}}\n");
        TestArtifact artifact = scan(byUri(file));
        assertEquals(Set.of("DB_URL", "DB_USER"), artifact.props().get("scanned"));
        // The stored checksum equals the SHA-256 of the whole file, which shows that every byte
        // went through the digest.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file))), artifact.props().get("checksum"));
        assertEquals("app.properties", artifact.getFile().getName());
        // A URI to a missing file fails while reading, and the IOException surfaces as a
        // RuntimeIOException.
        assertThrows(RuntimeIOException.class, () -> scan(byUri(dir.resolve("none"))));
    }

    @Test
    void scansTextFilesOfFoldersAndZipsOnly() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("app/conf"));
        Files.writeString(folder.resolve("a.conf"), "{{A}}");
        Files.writeString(folder.resolve("logo.png"), "{{NO}}");
        // Inside the zip only b.xml counts as text, so c.bin's placeholder is ignored.
        TestArtifact byUri = scan(byUri(zip(folder.resolve("lib.zip"), "b.xml", "{{B}}", "c.bin", "{{NO}}")));
        assertEquals(Set.of("B"), byUri.props().get("scanned"));
        // The folder walk skips logo.png, scans a.conf, and reads lib.zip as an archive, which
        // gives A and B.
        assertEquals(Set.of("A", "B"), scan(new TestFolder(props("file", LocalFile.valueOf(dir.resolve("app").toFile())))).props().get("scanned"));
        byUri.props().remove("scanned");
        // Scanning the same artifact a second time fails with IllegalStateException, and scanned
        // is not set again.
        assertThrows(IllegalStateException.class, () -> scan(byUri));
        assertNull(byUri.props().get("scanned"));
    }

    @Test
    void resolvesIntoTheWorkDir() throws Exception {
        SourceArtifactFile sourceFile = SourceArtifactFile.withNullableWorkDir("app.properties", byUri(Files.writeString(dir.resolve("a"), "a=1")), workDir());
        // The raw stream reads straight from the URI without resolving, which the isResolved check
        // confirms.
        assertEquals("a=1", new String(sourceFile.getRawStream().readAllBytes()));
        assertFalse(sourceFile.isResolved());
        // The resolved location is the work dir plus the name given to withNullableWorkDir, not
        // the URI's file name a.
        assertEquals(dir.resolve("work/app.properties").toString(), sourceFile.toString());
        assertEquals("a=1", Files.readString(sourceFile.getLocalFile().toPath()));
        sourceFile.copyTo(LocalFile.valueOf(dir.resolve("copy").toFile()));
        assertEquals("a=1", Files.readString(dir.resolve("copy")));

        TestFolder folder = new TestFolder(props("fileUri", zip(dir.resolve("app.zip"), "bin/run.sh", "echo", "conf/app.conf", "x").toUri().toString()));
        // When a folder zip is exploded, entries matching this regex are marked executable and the
        // rest are not.
        folder.setExecutableFileNamesRegex(".+\\.sh");
        File exploded = SourceArtifactFile.withNullableWorkDir("app", folder, workDir()).getLocalFile();
        assertTrue(new File(exploded, "bin/run.sh").canExecute());
        assertFalse(new File(exploded, "conf/app.conf").canExecute());
        assertEquals("x", Files.readString(exploded.toPath().resolve("conf/app.conf")));
    }

    @Test
    void followsTheWorkDirInContext() throws Exception {
        TestArtifact artifact = new TestArtifact(props("fileUri", "ftp://host/a.txt"));
        // With no work dir, the file is not resolvable, and getLocalFile fails with the message
        // checked next.
        SourceArtifactFile sourceFile = SourceArtifactFile.withNullableWorkDir("a.txt", artifact, null);
        assertFalse(sourceFile.isResolvable());
        assertEquals("Cannot resolve source artifact without a working directory", assertThrows(RuntimeException.class, sourceFile::getLocalFile).getMessage());
        // WorkDirInContext is read on later calls, so the same object becomes resolvable. It then
        // fails at the scheme check in ArtifactResolverRegistry.
        WorkDirInContext.set(workDir());
        assertTrue(sourceFile.isResolvable());
        assertTrue(assertThrows(IllegalArgumentException.class, sourceFile::getLocalFile).getMessage().contains("no resolver for the URI ftp://host/a.txt"));
        // Clears the shared context value, so later tests start without a work dir.
        WorkDirInContext.set(null);
        // A null name is rejected when the file is created, not when it is used.
        assertThrows(IllegalArgumentException.class, () -> SourceArtifactFile.withNullableWorkDir(null, artifact, null));
    }
}
