/*
 * Tests DerivedArtifactFile, which applies placeholder values to a source artifact's content:
 * plain files, text entries inside zips, and folders. Each test writes real files under a
 * temporary folder, wraps them in TestArtifact or TestFolder, and derives them with the VALUES
 * map. The assertions cover several cases: an empty value map keeps the source path, and non-text
 * zip entries keep their braces. They also check that copyTo honours stripComponents and members,
 * and that a copy to a z/OS host is written as EBCDIC.
 */
package com.torrotro.deployit.io;

import com.torrotro.overthere.OperatingSystemFamily;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.local.LocalFile;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.torrotro.deployit.io.TestCi.*;
import static org.junit.jupiter.api.Assertions.*;

class DerivedArtifactFileTest {

    static final Map<String, String> VALUES = Map.of("DB_URL", "jdbc:x", "DB_USER", "shop");

    @TempDir
    Path dir;

    static DerivedArtifactFile derived(TestCi source, Map<String, String> values, Object... props) {
        Map<String, Object> derived = props(props);
        // source and placeholders are put last, so they override any same-named keys passed in
        // props.
        derived.putAll(props("source", source, "placeholders", values));
        return new DerivedArtifactFile(new TestArtifact(derived));
    }

    static TestArtifact uploaded(Path file) {
        return new TestArtifact(props("file", LocalFile.valueOf(file.toFile())));
    }

    LocalFile file(String name) {
        return LocalFile.valueOf(dir.resolve(name).toFile());
    }

    @Test
    void makesDerivedFiles() throws Exception {
        Path file = Files.writeString(dir.resolve("app.properties"), "url={{DB_URL}} user={{DB_USER}}");
        // With no values to apply, the derived file points at the source file itself instead of
        // writing a new one.
        assertEquals(file.toString(), derived(uploaded(file), Map.of()).getPath());
        DerivedArtifactFile derivedFile = derived(uploaded(file), VALUES);
        assertTrue(derivedFile.isResolvable() && derivedFile.isFile());
        assertEquals("app.properties", derivedFile.getName());
        assertEquals("url=jdbc:x user=shop", Files.readString(Path.of(derivedFile.getPath())));

        Path zip = zip(dir.resolve("app.zip"), "conf/a.conf", "{{DB_USER}}", "logo.png", "{{DB_USER}}");
        try (ZipFile derivedZip = new ZipFile(derived(uploaded(zip), VALUES).getPath())) {
            assertEquals("shop", new String(derivedZip.getInputStream(derivedZip.getEntry("conf/a.conf")).readAllBytes()));
            // logo.png is not a text entry, so its placeholder survives unchanged in the derived
            // zip.
            assertEquals("{{DB_USER}}", new String(derivedZip.getInputStream(derivedZip.getEntry("logo.png")).readAllBytes()));
        }

        Files.writeString(Files.createDirectories(dir.resolve("folder/conf")).resolve("a.conf"), "{{DB_URL}}");
        DerivedArtifactFile derivedFolder = derived(new TestFolder(props("file", file("folder"))), VALUES);
        assertTrue(derivedFolder.isDirectory());
        assertEquals("jdbc:x", Files.readString(Path.of(derivedFolder.getPath(), "conf/a.conf")));
        // An artifact with no source property fails as soon as its name is asked for.
        assertThrows(RuntimeException.class, derived(new TestArtifact(props()), VALUES)::getName);
    }

    @Test
    void copiesDerivedFilesAndFolders() throws Exception {
        derived(uploaded(Files.writeString(dir.resolve("app.properties"), "user={{DB_USER}}")), VALUES).copyTo(file("out"));
        assertEquals("user=shop", Files.readString(dir.resolve("out")));

        Files.writeString(Files.createDirectories(dir.resolve("folder/app/conf")).resolve("app.conf"), "{{DB_USER}}");
        Files.writeString(Files.createDirectories(dir.resolve("folder/app/bin")).resolve("run.sh"), "echo");
        // The source folder has stripComponents 0, but the derived artifact sets 1 and keeps only
        // app/conf. So folder/app/conf/app.conf lands at dest/conf/app.conf, and app/bin is left
        // out, as the listing check shows.
        TestFolder folder = new TestFolder(props("file", file("folder"), "stripComponents", 0));
        derived(folder, VALUES, "stripComponents", "1", "members", Set.of("app/conf")).copyTo(file("dest"));
        assertEquals("shop", Files.readString(dir.resolve("dest/conf/app.conf")));
        assertArrayEquals(new String[]{"conf"}, dir.resolve("dest").toFile().list());
    }

    @Test
    void writesEbcdicTextToZos() throws Exception {
        TestArtifact source = uploaded(Files.writeString(dir.resolve("app.properties"), "user={{DB_USER}}"));
        // A LocalFile on a z/OS connection counts as a z/OS host, so the text is expected in
        // IBM1047 rather than in the source's bytes.
        derived(source, VALUES).copyToWithConfig(new LocalFile(new OverthereConnection(OperatingSystemFamily.ZOS), dir.resolve("zos").toFile()), Map.of());
        assertArrayEquals("user=shop".getBytes(Charset.forName("IBM1047")), Files.readAllBytes(dir.resolve("zos")));
        // The same copy to a UNIX-connected file keeps the plain text bytes.
        derived(source, VALUES).copyToWithConfig(file("plain"), Map.of());
        assertEquals("user=shop", Files.readString(dir.resolve("plain")));
    }
}
