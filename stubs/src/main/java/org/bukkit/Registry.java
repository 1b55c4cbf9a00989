package org.bukkit;

/** Stand-in for the Paper API's Registry, written for ObmeRen's stand-in server. */
public interface Registry<T> {

    Registry<Sound> SOUNDS = Sound::byKey;

    /** The entry of that key, or null. */
    T get(NamespacedKey key);
}
