/*
 * Test doubles for artifacts. One interface backs every SourceArtifact and DerivedArtifact member
 * it defines with a mutable props map, so a test sets up an artifact by listing key-value pairs
 * and reads back what the code under test stored. TestArtifact is a record holding the map, and
 * TestFolder is a folder artifact with its own map. zip writes a test archive from name-text
 * pairs.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.plugin.api.udm.base.BaseDeployableFolderArtifact;
import com.torrotro.overthere.OverthereFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

interface TestCi extends SourceArtifact, DerivedArtifact<SourceArtifact> {

    Map<String, Object> props();

    default String getId() { return "Applications/app"; }
    default OverthereFile getFile() { return (OverthereFile) props().get("file"); }
    default void setFile(OverthereFile file) { props().put("file", file); }
    default boolean hasProperty(String name) { return props().containsKey(name); }
    default Object getProperty(String name) { return props().get(name); }
    default String getFileUri() { return (String) getProperty("fileUri"); }
    default void setChecksum(String checksum) { props().put("checksum", checksum); }
    /**
     * Placeholders found by scanning are stored under "scanned", kept apart from "placeholders",
     * which holds the value map a derived artifact reads.
     */
    default void setPlaceholders(Set<String> placeholders) { props().put("scanned", placeholders); }
    default SourceArtifact getSourceArtifact() { return (SourceArtifact) getProperty("source"); }
    /**
     * The cast is unchecked, so a wrongly typed "placeholders" value only fails where an entry is
     * used.
     */
    default Map<String, String> getPlaceholders() { return (Map<String, String>) getProperty("placeholders"); }

    /**
     * Arguments alternate key and value, and each key must be a String. An odd count throws
     * ArrayIndexOutOfBoundsException. A HashMap is returned so callers can add or remove keys
     * afterwards.
     */
    static Map<String, Object> props(Object... keysAndValues) {
        Map<String, Object> props = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            props.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return props;
    }

    static Path zip(Path path, String... namesAndTexts) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // getBytes uses the platform charset, which is fine for the ASCII texts the tests
                // pass.
                zip.write(namesAndTexts[i + 1].getBytes());
            }
        }
        return path;
    }
}

record TestArtifact(Map<String, Object> props) implements TestCi {
}

/**
 * Extending BaseDeployableFolderArtifact lets it pass as a folder artifact, while the props map
 * stays its own field.
 */
class TestFolder extends BaseDeployableFolderArtifact implements TestCi {

    private final Map<String, Object> props;

    TestFolder(Map<String, Object> props) {
        this.props = props;
    }

    @Override
    public Map<String, Object> props() { return props; }
}
