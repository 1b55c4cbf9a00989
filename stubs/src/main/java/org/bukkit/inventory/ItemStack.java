package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import dev.obmeren.standin.StandInItemMeta;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for the Paper API's ItemStack, written for ObmeRen's stand-in server. */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;
    /**
     * Enchantments live here beside the meta, so the meta from getItemMeta never carries them; in
     * Paper they are stored in the item's meta.
     */
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta (a fresh one when the item has none); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta.clone() : StandInItemMeta.create(type);
    }

    public boolean hasItemMeta() { return meta != null; }

    /** Stores a copy of the meta. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        // This always returns true and accepts any meta; Paper returns false for a meta that does
        // not suit the material.
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean containsEnchantment(Enchantment enchantment) { return enchantments.containsKey(enchantment); }

    public int getEnchantmentLevel(Enchantment enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public Map<Enchantment, Integer> getEnchantments() { return new LinkedHashMap<>(enchantments); }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

    /** Same type, meta and enchantments; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type
                && Objects.equals(effectiveMeta(), other.effectiveMeta())
                && enchantments.equals(other.enchantments);
    }

    private ItemMeta effectiveMeta() {
        // An item without meta is similar to one whose meta is still empty.
        return meta != null ? meta : (type == Material.AIR ? null : StandInItemMeta.create(type));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        copy.enchantments = new LinkedHashMap<>(enchantments);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, effectiveMeta(), enchantments);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
