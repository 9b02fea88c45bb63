/*
 * A string-to-string map backed by a map of String to StringValue, so each value can carry an
 * encryption flag that plain Map callers never see. String puts wrap values unencrypted and gets
 * unwrap them with toString. getWrappedValue and getWrapped expose the flags. encrypt marks every
 * value in place; from reuses an existing view, while copy rebuilds one.
 */
package com.torrotro.deployit.core;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class MapStringStringView extends AbstractMap<String, String> {

    private final Map<String, StringValue> wrapped;

    public MapStringStringView() {
        this(new HashMap<>());
    }

    public MapStringStringView(Map<String, StringValue> wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Every value is wrapped unencrypted. Even a MapStringStringView passed in loses its flags,
     * since forEach goes through its string entrySet and view::put resolves to put(String,
     * String).
     */
    public static MapStringStringView copy(Map<String, String> map) {
        MapStringStringView view = new MapStringStringView();
        map.forEach(view::put);
        return view;
    }

    /**
     * A view is taken as it is, so its StringValues keep their encryption.
     */
    public static MapStringStringView from(Map<String, String> map) {
        return map instanceof MapStringStringView ? (MapStringStringView) map : copy(map);
    }

    public MapStringStringView encrypt() {
        // The wrapped map itself is changed, so the returned view is this same object, now with
        // every value flagged.
        wrapped.replaceAll((key, value) -> value.encrypt());
        return this;
    }

    /**
     * StringValue objects are copied directly, so flags survive; keys already present are
     * overwritten.
     */
    public void putAll(MapStringStringView view) {
        wrapped.putAll(view.wrapped);
    }

    public StringValue put(String key, StringValue value) {
        return wrapped.put(key, value);
    }

    @Override
    public String put(String key, String value) {
        // Returns null when the key was new, otherwise the raw text of the replaced value.
        return Objects.toString(put(key, new StringValue(value)), null);
    }

    @Override
    public String get(Object key) {
        // Returns null for an absent key.
        return Objects.toString(wrapped.get(key), null);
    }

    public StringValue getWrappedValue(String key) {
        return wrapped.get(key);
    }

    /**
     * The live backing map, not a copy, so changes through it show in this view.
     */
    public Map<String, StringValue> getWrapped() {
        return wrapped;
    }

    @Override
    public Set<String> keySet() {
        // The wrapped map's live key set.
        return wrapped.keySet();
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        // A fresh set of SimpleEntry copies is built on every call, holding raw strings even for
        // encrypted values. setValue on these entries does not change the map. AbstractMap methods
        // that are not overridden, such as size, also rebuild this set.
        return wrapped.entrySet().stream()
                .map(e -> new SimpleEntry<>(e.getKey(), e.getValue().toString()))
                .collect(Collectors.toSet());
    }
}
