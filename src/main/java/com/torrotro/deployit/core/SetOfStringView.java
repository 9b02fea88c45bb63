/*
 * String view over a LinkedHashSet of StringValue. Iteration follows insertion order, and equal
 * values (same text and flag) are stored once.
 */
package com.torrotro.deployit.core;

import java.util.LinkedHashSet;
import java.util.Set;

public class SetOfStringView extends AbstractStringView<Set<StringValue>> implements Set<String> {

    public SetOfStringView() {
        super(new LinkedHashSet<>());
    }
}
