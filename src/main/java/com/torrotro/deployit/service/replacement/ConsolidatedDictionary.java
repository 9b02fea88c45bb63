/*
 * Merges several dictionaries into one key-to-value lookup that remembers which dictionary
 * supplied each value, then uses it to substitute mustache placeholders in deployed names and
 * property values. Entries are filled only through create, which merges the dictionaries in
 * iteration order and then expands placeholders among the dictionary values themselves. Each
 * resolve call builds a replacer from a fresh snapshot of the values. On success it records every
 * placeholder name it met, with its replacement, in resolvedPlaceholders, which is shared by all
 * calls on the instance and exposed by getResolvedPlaceholders.
 */
package com.torrotro.deployit.service.replacement;

import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.core.AbstractStringView;
import com.torrotro.deployit.core.ListOfStringView;
import com.torrotro.deployit.core.MapStringStringView;
import com.torrotro.deployit.core.SetOfStringView;
import com.torrotro.deployit.core.StringValue;
import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.udm.EmbeddedDeployedContainer;
import com.torrotro.deployit.plugin.api.udm.IDictionary;
import com.torrotro.deployit.plugin.api.udm.IEncryptedDictionary;
import com.torrotro.deployit.server.api.util.IdGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ConsolidatedDictionary {

    /**
     * Keyed by dictionary key; each value pairs the current StringValue with the id of the
     * dictionary it came from, and expansion may later swap the value while the id stays.
     */
    private Map<String, DictionaryValue> entries = new HashMap<>();

    /**
     * Maps a placeholder name to its replacement text, accumulated across every resolve call on
     * this instance; a name seen again overwrites the earlier text.
     */
    private Map<String, String> resolvedPlaceholders = new HashMap<>();

    public static ConsolidatedDictionary create(Collection<IDictionary> dicts) {
        ConsolidatedDictionary dictionary = new ConsolidatedDictionary();
        Checks.checkNotNull(dicts, "Should not have null dictionaries");
        for (IDictionary dict : dicts) {
            dictionary.addDictionary(dict);
        }
        // Expansion runs once all dictionaries are merged, so a value may refer to keys from any
        // dictionary; each result goes back through replaceStringValue, keeping the source
        // dictionary id.
        MapStringStringView expandedMap = PlaceholderExpander.expand(dictionary.getEntries());
        expandedMap.getWrapped().forEach(dictionary::replaceStringValue);
        return dictionary;
    }

    /**
     * Example: if dictionaries A then B both define host, host keeps A's value and A's id, and B's
     * host is never stored.
     */
    private void addDictionary(IDictionary dictionary) {
        MapStringStringView dictEntries = toMapStringStringView(dictionary);
        dictEntries.keySet().stream()
                .filter(key -> !entries.containsKey(key))                     //  earlier dictionary values overwrite the later ones
                .forEach(key -> entries.put(key,
                        new DictionaryValue(dictEntries.getWrappedValue(key), dictionary.getId())));
    }

    public MapStringStringView getEntries() {
        // Wraps the new map built by getWrapped, so changes to the returned view's mappings do not
        // reach this dictionary.
        return new MapStringStringView(getWrapped());
    }

    /**
     * An encrypted dictionary contributes both its plain and its encrypted entries; any other
     * dictionary's entries are copied and passed through encrypt().
     */
    private MapStringStringView toMapStringStringView(IDictionary dictionary) {
        if (dictionary instanceof IEncryptedDictionary) {
            return toMapStringStringView((IEncryptedDictionary) dictionary);
        }
        return toEncryptedMapStringStringView(dictionary);
    }

    private MapStringStringView toEncryptedMapStringStringView(IDictionary dictionary) {
        return MapStringStringView.copy(dictionary.getEntries()).encrypt();
    }

    private MapStringStringView toMapStringStringView(IEncryptedDictionary encryptedDictionary) {
        MapStringStringView dictEntries = MapStringStringView.copy(encryptedDictionary.getEntries());
        // putAll runs after the plain copy, so when a key is in both maps of one dictionary, the
        // encrypted entry wins.
        dictEntries.putAll(MapStringStringView.from(encryptedDictionary.getEncryptedEntries()));
        return dictEntries;
    }

    /**
     * Keys absent from entries are ignored, so expansion can change values but never add keys.
     */
    private void replaceStringValue(String key, StringValue newValue) {
        DictionaryValue dictionaryValue = entries.get(key);
        if (dictionaryValue != null) {
            dictionaryValue.value = newValue;
        }
    }

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    /**
     * Returns the StringValue itself rather than its text, and null for an unknown key.
     */
    public StringValue resolveScannedPlaceholder(String filePlaceholder) {
        DictionaryValue wrappedValue = entries.get(filePlaceholder);
        return wrappedValue != null ? wrappedValue.value : null;
    }

    public String resolveScannedPlaceholderDictionaryId(String filePlaceholder) {
        DictionaryValue wrappedValue = entries.get(filePlaceholder);
        return wrappedValue != null ? wrappedValue.dictionaryId : null;
    }

    /**
     * Unlike resolveScannedPlaceholder, this returns the value's toString() text.
     */
    public String get(String key) {
        DictionaryValue wrappedValue = entries.get(key);
        return wrappedValue != null ? wrappedValue.value.toString() : null;
    }

    public String getDictionaryId(String key) {
        DictionaryValue wrappedValue = entries.get(key);
        return wrappedValue != null ? wrappedValue.dictionaryId : null;
    }

    /**
     * Builds a new map on every call; this is the snapshot each replacer works from.
     */
    public Map<String, StringValue> getWrapped() {
        return entries.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().value));
    }

    /**
     * Only names that contain placeholders are touched; the name is resolved against the current
     * values and checked, and then setId is the only change made to deployed.
     */
    public void resolveDeployedName(EmbeddedDeployedContainer<?, ?> deployed) throws DictionaryValueException {
        String name = deployed.getName();
        if (MustachePlaceholderScanner.hasPlaceholders(name)) {
            MustachePlaceholderReplacer replacer = new MustachePlaceholderReplacer(getWrapped(), false);
            String newName = resolve(replacer, name).toPublicFacingValue();
            checkNewNameValid(deployed.getId(), newName);
            deployed.setId(IdGenerator.generateId(deployed.getContainer(), newName));
        }
    }

    /**
     * Runs before setId, so a rejected name leaves the id as it was; a slash anywhere or an empty
     * result throws.
     */
    private void checkNewNameValid(String id, String newName) throws DictionaryValueException {
        if (newName.contains("/")) {
            throw new DictionaryValueException("Replaced name [%s] contains extra slashes, was: [%s]", newName, id);
        } else if (newName.isEmpty()) {
            throw new DictionaryValueException("Replaced name for [%s] resolved to empty value.", id);
        }
    }

    /**
     * The missing-name set is created here and then dropped, so collection or map entries whose
     * placeholders cannot be filled stay unchanged and their names are not reported back to the
     * caller.
     */
    public Object resolve(Object value, PropertyDescriptor deployablePropDesc) throws DictionaryValueException {
        return resolve(value, deployablePropDesc, new HashSet<>());
    }

    public Object resolve(Object value, PropertyDescriptor deployablePropDesc, Set<String> missingPlaceholdersAggregator) throws DictionaryValueException {
        // A null value returns null before the kind is read.
        if (value == null) {
            return null;
        }
        MustachePlaceholderReplacer replacer = new MustachePlaceholderReplacer(getWrapped(), false);
        switch (deployablePropDesc.getKind()) {
            case BOOLEAN:
            case INTEGER:
            case LIST_OF_CI:
            case CI:
            case DATE:
            case SET_OF_CI:
            case ENUM:
                // Kinds that hold no text are returned unchanged.
                return value;
            case STRING:
                // Returns a StringValue, not a String; a DictionaryValueException from the
                // replacer propagates here, unlike the per-entry handling below.
                return resolve(replacer, (String) value);
            case SET_OF_STRING:
                return resolveCollection((Set) value, new SetOfStringView(), replacer, missingPlaceholdersAggregator);
            case LIST_OF_STRING:
                return resolveCollection((List) value, new ListOfStringView(), replacer, missingPlaceholdersAggregator);
            case MAP_STRING_STRING:
                return resolveMap((Map<String, String>) value, replacer, missingPlaceholdersAggregator);
            default:
                throw new IllegalStateException("Unknown property kind: " + deployablePropDesc.getKind());

        }
    }

    /**
     * Only values are resolved; keys are copied as given. A value that fails is stored unchanged
     * and its missing names go to the aggregator, so one bad entry does not stop the rest.
     */
    private Object resolveMap(Map<String, String> value, MustachePlaceholderReplacer replacer, Set<String> missingPlaceholdersAggregator) {
        MapStringStringView resolvedMap = new MapStringStringView();
        for (Map.Entry<String, String> entry : value.entrySet()) {
            try {
                resolvedMap.put(entry.getKey(), resolve(replacer, entry.getValue()));
            } catch (DictionaryValueException e) {
                resolvedMap.put(entry.getKey(), entry.getValue());
                missingPlaceholdersAggregator.addAll(e.getMissingValues());
            }
        }
        return resolvedMap;
    }


    /**
     * Applies the same per-element fallback to sets and lists, filling and returning the empty
     * view the caller passed in.
     */
    private Collection<String> resolveCollection(Collection<String> value, AbstractStringView<?> resolved, MustachePlaceholderReplacer replacer, Set<String> missingPlaceholdersAggregator) {
        for (String s : value) {
            try {
                resolved.add(resolve(replacer, s));
            } catch (DictionaryValueException e) {
                resolved.add(s);
                missingPlaceholdersAggregator.addAll(e.getMissingValues());
            }
        }
        return resolved;
    }

    /**
     * Pairs the n-th "{{" with the n-th "}}", each found by its own forward search; the starting
     * values -2 and 0 make the first searches begin at indexes 0 and 2. Example: in "a{{x}}b{{y}}"
     * the first pass finds 1 and 4 and stores x with replace("{{x}}"), the second finds 7 and 10
     * and stores y, and the third finds no "{{" and stops.
     */
    private void collectAllPlaceholders(MustachePlaceholderReplacer replacer, String key) throws DictionaryValueException {
        int endIndex = 0, startIndex = -2;
        while (startIndex != -1) {
            startIndex = key.indexOf("{{", startIndex + 2);
            endIndex = key.indexOf("}}", endIndex + 2);
            if(startIndex != -1 && endIndex != -1) {
                String keyName = key.substring(startIndex + 2, endIndex);
                String placeholder = key.substring(startIndex, endIndex + 2);
                resolvedPlaceholders.put(keyName, replacer.replace(placeholder).toString());
            }
        }
    }

    private StringValue resolve(MustachePlaceholderReplacer replacer, String key) throws DictionaryValueException {
        StringValue stringValue = replacer.replace(key);
        // Collection runs only after the whole string was replaced without an exception, so a
        // failed resolution records nothing.
        collectAllPlaceholders(replacer, key);
        return stringValue;
    }

    /**
     * Returns the live field, not a copy, so it also reflects later resolve calls.
     */
    public Map<String, String> getResolvedPlaceholders() {
        return resolvedPlaceholders;
    }

    private class DictionaryValue {

        private StringValue value;
        private String dictionaryId;

        public DictionaryValue(StringValue value, String dictionaryId) {
            this.value = value;
            this.dictionaryId = dictionaryId;
        }
    }

}
