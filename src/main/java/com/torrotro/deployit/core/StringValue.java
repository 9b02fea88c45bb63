/*
 * An immutable string paired with an encrypted flag. The flag only marks the value: the text is
 * kept as given and toString returns it.
 */
package com.torrotro.deployit.core;

import java.util.Objects;

public class StringValue {

    private final String value;
    private final boolean encrypted;

    public StringValue(String value) {
        this(value, false);
    }

    public StringValue(String value, boolean encrypted) {
        this.value = value;
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Returns a new flagged instance and leaves this one unchanged.
     */
    public StringValue encrypt() {
        return new StringValue(value, true);
    }

    /**
     * Encrypted values show as eight asterisks; others show their text.
     */
    public String toPublicFacingValue() {
        return encrypted ? "********" : value;
    }

    @Override
    public boolean equals(Object o) {
        // Both text and flag must match, so a plain "a" and an encrypted "a" are not equal.
        return o instanceof StringValue && Objects.equals(value, ((StringValue) o).value) && encrypted == ((StringValue) o).encrypted;
    }

    @Override
    public int hashCode() {
        // Only the text is hashed, which stays consistent with equals because equal objects share
        // their text.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
