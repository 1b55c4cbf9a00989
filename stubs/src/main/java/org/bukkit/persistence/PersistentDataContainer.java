package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

/** Stand-in for the Paper API's PersistentDataContainer, written for ObmeRen's stand-in server. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** Null when absent; an entry stored as another primitive type throws IllegalArgumentException. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    /** True when present and stored as the type's primitive type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    void remove(NamespacedKey key);

    Set<NamespacedKey> getKeys();

    boolean isEmpty();
}
