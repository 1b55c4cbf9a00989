package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** Stand-in for the Paper API's Enchantment, written for ObmeRen's stand-in server. */
public final class Enchantment {

    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch");
    public static final Enchantment LOOTING = new Enchantment("looting");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
