/*
 * Tests MustachePlaceholderScanner and ConsolidatedDictionary. The doubles are small records for
 * plain and encrypted dictionaries, a deployed with a fixed parent container, and property
 * descriptors that only report a kind. The tests cover scanning large text and custom delimiters,
 * and placeholders near a chunk edge. They also cover merging dictionaries where the first one
 * wins, masking of values, reference cycles, and resolving each property kind while collecting
 * missing names. The last test renames a deployed from a placeholder name.
 */
package com.torrotro.deployit.service.replacement;

import com.torrotro.deployit.core.MapStringStringView;
import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.reflect.PropertyKind;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.EmbeddedDeployedContainer;
import com.torrotro.deployit.plugin.api.udm.IDictionary;
import com.torrotro.deployit.plugin.api.udm.IEncryptedDictionary;

import java.io.StringReader;
import java.util.*;

import org.junit.jupiter.api.Test;

import static com.torrotro.deployit.plugin.api.reflect.PropertyKind.*;
import static com.torrotro.deployit.service.replacement.MustachePlaceholderScanner.hasPlaceholders;
import static org.junit.jupiter.api.Assertions.*;

class ConsolidatedDictionaryTest {

    /**
     * The record components are named like the getters, so the generated accessors implement
     * IDictionary directly.
     */
    record Dictionary(String getId, Map<String, String> getEntries) implements IDictionary {
    }

    record EncryptedDictionary(String getId, Map<String, String> getEntries, Map<String, String> getEncryptedEntries) implements IEncryptedDictionary {
    }

    static class Deployed implements EmbeddedDeployedContainer<Object, ConfigurationItem> {
        String id = "Infrastructure/host/name";
        final String name;

        Deployed(String name) { this.name = name; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        /**
         * The parent id here becomes the prefix of a renamed deployed's id, as in
         * Infrastructure/host/shop-svc below.
         */
        public ConfigurationItem getContainer() { return () -> "Infrastructure/host"; }
    }

    /**
     * The descriptor reports nothing but its kind, which is all hasPlaceholders and resolve are
     * given here.
     */
    static PropertyDescriptor kind(PropertyKind kind) {
        return () -> kind;
    }

    @Test
    void scansTextReadersAndPropertyValues() {
        MustachePlaceholderScanner scanner = new MustachePlaceholderScanner();
        StringBuilder text = new StringBuilder();
        // i % 997 repeats the names p0 to p996, so 40000 placeholders collapse to 997 distinct
        // names.
        for (int i = 0; i < 40000; i++) {
            text.append("line {{p").append(i % 997).append("}} ");
        }
        Set<String> names = scanner.scan(text.toString());
        assertEquals(997, names.size());
        // The same text rewritten with <% %> delimiters must give exactly the same names.
        assertEquals(names, scanner.scan(new StringReader(text.toString().replace("{{", "<%").replace("}}", "%>")), "<% %>"));
        assertTrue(hasPlaceholders("a {{b}}", kind(STRING)));
        assertTrue(hasPlaceholders(Set.of("a", "{{b}}"), kind(SET_OF_STRING)));
        // Only map values are checked, so a placeholder in a key does not count.
        assertFalse(hasPlaceholders(Map.of("{{a}}", "b"), kind(MAP_STRING_STRING)));
        assertTrue(hasPlaceholders(Map.of("a", "{{b}}"), kind(MAP_STRING_STRING)));
        // A BOOLEAN property is reported as having no placeholders even when its value has braces.
        assertFalse(hasPlaceholders("{{b}}", kind(BOOLEAN)));
    }

    @Test
    void keepsPlaceholdersWholeAcrossChunks() {
        // The placeholder's start moves one character per round across eight lengths, and every
        // round must still find exactly "a".
        for (int length = 65530; length < 65538; length++) {
            assertEquals(Set.of("a"), new MustachePlaceholderScanner().scan(new StringReader("x".repeat(length) + "{{a}}x"), "{{ }}"));
        }
    }

    @Test
    void consolidatesDictionaries() {
        // dict1 comes first, so its user=shop beats dict2's other. url takes host and port from
        // dict2 and keeps {{unknown}} as literal text.
        ConsolidatedDictionary dictionary = ConsolidatedDictionary.create(List.of(
                new EncryptedDictionary("dict1", Map.of("url", "{{host}}:{{port}}/{{unknown}}", "user", "shop"),
                        MapStringStringView.copy(Map.of("password", "s3cret")).encrypt()),
                new Dictionary("dict2", Map.of("host", "db", "port", "5432", "user", "other"))));
        assertEquals("shop", dictionary.get("user"));
        assertEquals("dict1", dictionary.getDictionaryId("user"));
        assertEquals("db:5432/{{unknown}}", dictionary.get("url"));
        assertEquals("s3cret", dictionary.get("password"));
        // The encrypted password resolves to its plain text through get, but shows as ******** in
        // its public-facing form.
        assertEquals("********", dictionary.resolveScannedPlaceholder("password").toPublicFacingValue());
        // Read through getEntries, even host from the plain dictionary shows masked.
        // resolveScannedPlaceholder shows user in plain, as the next line checks.
        assertEquals("********", dictionary.getEntries().getWrappedValue("host").toPublicFacingValue());
        assertEquals("shop", dictionary.resolveScannedPlaceholder("user").toPublicFacingValue());
    }

    @Test
    void endsReferenceCycles() {
        ConsolidatedDictionary dictionary = ConsolidatedDictionary.create(List.of(
                new Dictionary("dict", Map.of("a", "{{b}}", "b", "x{{a}}", "c", "{{c}}"))));
        assertEquals(Set.of("a", "b", "c"), dictionary.getWrapped().keySet());
        assertEquals("{{c}}", dictionary.get("c"));
    }

    @Test
    void resolvesEveryKind() throws Exception {
        ConsolidatedDictionary dictionary = ConsolidatedDictionary.create(List.of(new Dictionary("dict", Map.of("app", "shop"))));
        Set<String> missing = new HashSet<>();
        assertEquals("shop-svc", dictionary.resolve("{{app}}-svc", kind(STRING)).toString());
        // A CI-kind value is returned unchanged, braces and all.
        assertEquals("{{app}}", dictionary.resolve("{{app}}", kind(CI)));
        // With a missing-names set given, unknown placeholders stay literal and are collected,
        // here db and then x, instead of throwing.
        assertEquals(List.of("shop", "{{db}}"), new ArrayList<>((Collection<?>) dictionary.resolve(List.of("{{app}}", "{{db}}"), kind(LIST_OF_STRING), missing)));
        assertEquals(Set.of("shop"), dictionary.resolve(Set.of("{{app}}"), kind(SET_OF_STRING), missing));
        assertEquals(Map.of("k", "shop", "m", "{{x}}"), dictionary.resolve(Map.of("k", "{{app}}", "m", "{{x}}"), kind(MAP_STRING_STRING), missing));
        assertEquals(Set.of("db", "x"), missing);
        // Only placeholders that were actually resolved are recorded, so db and x do not appear.
        assertEquals(Map.of("app", "shop"), dictionary.getResolvedPlaceholders());
        // Without a set to collect into, a missing name fails the STRING resolve and is reported
        // through getMissingValues.
        assertEquals(Set.of("db"), assertThrows(DictionaryValueException.class, () -> dictionary.resolve("{{db}}", kind(STRING))).getMissingValues());
    }

    @Test
    void resolvesDeployedNames() throws Exception {
        ConsolidatedDictionary dictionary = ConsolidatedDictionary.create(List.of(
                new EncryptedDictionary("dict", Map.of("app", "shop", "path", "a/b", "none", ""), Map.of())));
        Deployed deployed = new Deployed("{{app}}-svc");
        // The new id is the container id plus "/" plus the resolved name.
        dictionary.resolveDeployedName(deployed);
        assertEquals("Infrastructure/host/shop-svc", deployed.getId());
        // A resolved name containing a slash, or an empty one, is rejected, and the id is left as
        // it was before renaming.
        assertEquals("Replaced name [a/b] contains extra slashes, was: [Infrastructure/host/name]",
                assertThrows(DictionaryValueException.class, () -> dictionary.resolveDeployedName(new Deployed("{{path}}"))).getMessage());
        assertEquals("Replaced name for [Infrastructure/host/name] resolved to empty value.",
                assertThrows(DictionaryValueException.class, () -> dictionary.resolveDeployedName(new Deployed("{{none}}"))).getMessage());
    }
}
