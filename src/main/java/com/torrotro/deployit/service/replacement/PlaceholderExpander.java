package com.torrotro.deployit.service.replacement;

import com.torrotro.deployit.core.MapStringStringView;
import com.torrotro.deployit.core.StringValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Replaces placeholders in the values of a map with the expanded values of the keys they name.
 * Names that are not keys stay as written, and a reference cycle ends at the value that closes it.
 */
public class PlaceholderExpander {

    public static MapStringStringView expand(MapStringStringView entries) {
        MapStringStringView expanded = new MapStringStringView();
        for (String key : entries.keySet()) {
            expand(key, entries, expanded, new HashSet<>());
        }
        return expanded;
    }

    private static StringValue expand(String key, MapStringStringView entries, MapStringStringView expanded, Set<String> visiting) {
        if (expanded.containsKey(key)) {
            return expanded.getWrappedValue(key);
        }
        StringValue value = entries.getWrappedValue(key);
        if (!visiting.add(key)) {
            return value;
        }
        Map<String, StringValue> references = new HashMap<>();
        for (String name : new MustachePlaceholderScanner().scan(value.toString())) {
            if (entries.containsKey(name)) {
                references.put(name, expand(name, entries, expanded, visiting));
            }
        }
        try {
            StringValue result = new MustachePlaceholderReplacer(references, true).replace(value.toString());
            expanded.put(key, value.isEncrypted() ? result.encrypt() : result);
            return expanded.getWrappedValue(key);
        } catch (DictionaryValueException e) {
            throw new IllegalStateException(e);
        }
    }
}
