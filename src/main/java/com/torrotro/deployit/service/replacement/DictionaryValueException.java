/*
 * Checked exception with a formatted message and the set of placeholder names that had no value;
 * the set is empty when none is given.
 */
package com.torrotro.deployit.service.replacement;

import java.util.Collections;
import java.util.Set;

public class DictionaryValueException extends Exception {

    private final Set<String> missingValues;

    public DictionaryValueException(String format, Object... args) {
        this(Collections.emptySet(), format, args);
    }

    /**
     * The set is stored as given and not copied.
     */
    public DictionaryValueException(Set<String> missingValues, String format, Object... args) {
        super(String.format(format, args));
        this.missingValues = missingValues;
    }

    public Set<String> getMissingValues() {
        return missingValues;
    }
}
