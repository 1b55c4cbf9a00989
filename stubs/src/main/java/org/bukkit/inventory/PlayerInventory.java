package org.bukkit.inventory;

/** Stand-in for the Paper API's PlayerInventory, written for ObmeRen's stand-in server. */
public interface PlayerInventory extends Inventory {

    /** Never null: an empty hand is AIR. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
