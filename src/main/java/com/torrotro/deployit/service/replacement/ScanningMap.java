package com.torrotro.deployit.service.replacement;

import java.util.HashMap;

/**
 * Template context that answers every name with the name itself and records it, so rendering
 * goes on and keySet gives every name the template asked for.
 */
public class ScanningMap extends HashMap<String, Object> {

    @Override
    public boolean containsKey(Object key) {
        putIfAbsent((String) key, key);
        return true;
    }
}
