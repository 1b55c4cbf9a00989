/*
 * Stores each value in its PersistentDataType's primitive form, in insertion order, and converts
 * it back on get; asked for a different primitive type, has gives false and get throws.
 */
package dev.obmeren.standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Stand-in for the Paper API's PersistentDataContainer, written for ObmeRen's stand-in server. Values are kept in their primitive form. */
final class StandInDataContainer implements PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    Map<NamespacedKey, Object> raw() { return values; }

    StandInDataContainer copy() {
        StandInDataContainer c = new StandInDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override
    public synchronized <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (value == null) throw new IllegalArgumentException("value is null");
        values.put(key, type.toPrimitive(value));
    }

    @Override
    public synchronized <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) {
            throw new IllegalArgumentException("The value at " + key + " is a " + v.getClass().getSimpleName()
                    + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(v));
    }

    @Override
    public synchronized <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }

    @Override
    public synchronized boolean has(NamespacedKey key) { return values.containsKey(key); }

    @Override
    public synchronized void remove(NamespacedKey key) { values.remove(key); }

    @Override
    public synchronized Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }

    @Override
    public synchronized boolean isEmpty() { return values.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o instanceof StandInDataContainer c && c.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
