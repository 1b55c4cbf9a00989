package dev.obmeren.standin;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's Inventory, written for ObmeRen's stand-in server. Empty slots hold null. */
class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final Component title;
    final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title == null ? Component.empty() : title;
    }

    Component title() { return title; }

    /** "TITLE (N slots)". */
    String describe() { return Text.plain(title) + " (" + items.length + " slots)"; }

    @Override
    public int getSize() { return items.length; }

    @Override
    public InventoryHolder getHolder() { return holder; }

    /** The stack in the slot itself (changing it changes the slot), or null. */
    @Override
    public synchronized ItemStack getItem(int slot) { return items[slot]; }

    /** Stores a copy; null or AIR empties the slot. */
    @Override
    public synchronized void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i];
            // A null stack is skipped here, while Paper's addItem throws an
            // IllegalArgumentException for it.
            if (item == null || item.getType() == Material.AIR) continue;
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < items.length && remaining > 0; s++) {
                ItemStack there = items[s];
                if (there != null && there.isSimilar(item) && there.getAmount() < max) {
                    int move = Math.min(remaining, max - there.getAmount());
                    there.setAmount(there.getAmount() + move);
                    remaining -= move;
                }
            }
            for (int s = 0; s < items.length && remaining > 0; s++) {
                if (items[s] == null) {
                    int move = Math.min(remaining, max);
                    ItemStack put = item.clone();
                    put.setAmount(move);
                    items[s] = put;
                    remaining -= move;
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftover.put(i, left);
            }
        }
        return leftover;
    }

    /** The slots themselves, in a new array. */
    @Override
    public synchronized ItemStack[] getContents() { return items.clone(); }

    @Override
    public synchronized void clear() { java.util.Arrays.fill(items, null); }
}
