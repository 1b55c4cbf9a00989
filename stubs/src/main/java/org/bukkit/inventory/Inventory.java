package org.bukkit.inventory;

import java.util.HashMap;

/** Stand-in for the Paper API's Inventory, written for ObmeRen's stand-in server. */
public interface Inventory {

    int getSize();

    InventoryHolder getHolder();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void clear();
}
