/*
 * Presents a collection of StringValue as a collection of plain strings. Adding a string wraps it
 * unencrypted, iterating unwraps each value with toString, and size comes from the wrapped
 * collection.
 */
package com.torrotro.deployit.core;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractStringView<C extends Collection<StringValue>> extends AbstractCollection<String> {

    private final C wrapped;

    protected AbstractStringView(C wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * A StringValue added directly keeps its encryption flag.
     */
    public boolean add(StringValue value) {
        return wrapped.add(value);
    }

    @Override
    public boolean add(String value) {
        return add(new StringValue(value));
    }

    @Override
    public Iterator<String> iterator() {
        // Encrypted values come out as their raw text, because toString ignores the flag.
        return wrapped.stream().map(StringValue::toString).iterator();
    }

    @Override
    public int size() {
        return wrapped.size();
    }
}
