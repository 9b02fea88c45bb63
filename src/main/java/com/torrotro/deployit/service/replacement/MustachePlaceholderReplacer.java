/*
 * Fills Mustache placeholders in a string from a map of StringValues, and marks the result
 * encrypted when any value used was encrypted.
 */
package com.torrotro.deployit.service.replacement;

import com.torrotro.deployit.core.StringValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MustachePlaceholderReplacer {

    private final Map<String, StringValue> values;
    private final boolean leaveMissingPlaceholders;

    /**
     * With leaveMissingPlaceholders false a missing placeholder throws; otherwise it stays as written.
     */
    public MustachePlaceholderReplacer(Map<String, StringValue> values, boolean leaveMissingPlaceholders) {
        this.values = values;
        this.leaveMissingPlaceholders = leaveMissingPlaceholders;
    }

    /**
     * Missing names are mapped to themselves in braces, so rendering writes them back unchanged.
     * With A mapped to an encrypted "x" and missing placeholders kept, "{{A}}-{{B}}" becomes
     * "x-{{B}}", flagged encrypted.
     */
    public StringValue replace(String in) throws DictionaryValueException {
        // A TreeSet keeps the names in the exception message sorted.
        Set<String> missing = new TreeSet<>();
        Map<String, String> context = new HashMap<>();
        boolean encrypted = false;
        for (String name : new MustachePlaceholderScanner().scan(in)) {
            StringValue value = values.get(name);
            if (value == null) {
                missing.add(name);
                context.put(name, "{{" + name + "}}");
            } else {
                // One encrypted value marks the whole result as encrypted.
                encrypted |= value.isEncrypted();
                context.put(name, value.toString());
            }
        }
        if (!missing.isEmpty() && !leaveMissingPlaceholders) {
            throw new DictionaryValueException(missing, "Cannot replace placeholders %s: no value for them", missing);
        }
        // The template is compiled on every call, and escaping is off, so a value such as "<a>" is
        // inserted literally.
        return new StringValue(MustachePlaceholders.newMustacheCompiler().compile(in).execute(context), encrypted);
    }
}
