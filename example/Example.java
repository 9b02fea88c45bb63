/*
 * Runs one properties file through the placeholder flow inside a temp directory. The file is
 * handed to the scanner with a SHA-256 digest, and a work-dir-backed file is attached to the
 * source artifact. Two dictionaries are merged, each placeholder name found is looked up and
 * recorded on a derived artifact, and the derived file is copied to a deployed folder and printed.
 * One Artifact class serves both roles, and its values map is what getPlaceholders returns to the
 * derived side.
 */
import com.torrotro.deployit.io.ArtifactFileUtils;
import com.torrotro.deployit.io.DerivedArtifactFile;
import com.torrotro.deployit.io.SourceArtifactFile;
import com.torrotro.deployit.plugin.api.udm.IDictionary;
import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.repository.WorkDir;
import com.torrotro.deployit.service.replacement.ConsolidatedDictionary;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.placeholders.SourceArtifactScanner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Plays the deployment server: scans an artifact, consolidates two dictionaries, resolves the placeholders and copies the derived file.
public class Example {

    /**
     * A single class serves as both source and derived artifact. main sets its fields directly;
     * only file and placeholders can also be set through setters.
     */
    static class Artifact implements SourceArtifact, DerivedArtifact<SourceArtifact> {
        String id;
        String fileUri;
        OverthereFile file;
        Set<String> placeholders;
        SourceArtifact source;
        Map<String, String> values = new HashMap<>();

        public String getId() { return id; }
        public OverthereFile getFile() { return file; }
        public void setFile(OverthereFile file) { this.file = file; }
        /**
         * Every name reports no property, and getProperty returns null for every name.
         */
        public boolean hasProperty(String name) { return false; }
        public Object getProperty(String name) { return null; }
        public String getFileUri() { return fileUri; }
        /**
         * The checksum is printed, not stored.
         */
        public void setChecksum(String checksum) { System.out.println("checksum: " + checksum); }
        public void setPlaceholders(Set<String> placeholders) { this.placeholders = placeholders; }
        public SourceArtifact getSourceArtifact() { return source; }
        public Map<String, String> getPlaceholders() { return values; }
    }

    /**
     * Naming the record components getId and getEntries makes the generated accessors getId() and
     * getEntries(), which implement IDictionary.
     */
    record Dictionary(String getId, Map<String, String> getEntries) implements IDictionary {
    }

    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("example");
        // The file holds two placeholders, DB_URL and DB_USER, in double braces.
        Path file = Files.writeString(dir.resolve("app.properties"), "db.url={{DB_URL}}\ndb.user={{DB_USER}}\n");

        Artifact source = new Artifact();
        source.id = "Applications/shop/1.0/app.properties";
        source.fileUri = file.toUri().toString();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The same MessageDigest instance is returned on every call of the supplier.
        ArtifactFileUtils.handleArtifact(new SourceArtifactScanner(), source, () -> sha256);
        System.out.println("placeholders: " + source.placeholders);
        // The work directory is a fresh "work" folder under the temp directory.
        source.file = SourceArtifactFile.withNullableWorkDir("app.properties", source, new WorkDir(Files.createDirectory(dir.resolve("work")).toFile()));

        // DB_URL appears in both dictionaries with different values, and the dev/shop value refers
        // to DB_HOST, which only dev/common defines. The print below shows which value and which
        // dictionary id the consolidated lookup gives.
        ConsolidatedDictionary dictionary = ConsolidatedDictionary.create(List.of(
                new Dictionary("Environments/dev/shop", Map.of("DB_URL", "jdbc:postgresql://{{DB_HOST}}/shop")),
                new Dictionary("Environments/dev/common", Map.of("DB_HOST", "db.dev", "DB_USER", "shop", "DB_URL", "unused"))));
        Artifact derived = new Artifact();
        derived.id = "Infrastructure/host/app.properties";
        derived.source = source;
        // source.placeholders must have been set by the scan step above, or this loop throws
        // NullPointerException.
        for (String name : source.placeholders) {
            derived.values.put(name, dictionary.get(name));
            System.out.println(name + " = " + dictionary.get(name) + " from " + dictionary.getDictionaryId(name));
        }

        Path deployed = Files.createDirectory(dir.resolve("deployed")).resolve("app.properties");
        // The target is a plain local file in a new "deployed" folder, and it is read back and
        // printed afterwards.
        new DerivedArtifactFile(derived).copyTo(LocalFile.valueOf(deployed.toFile()));
        System.out.print(deployed + ":\n" + Files.readString(deployed));
    }
}
