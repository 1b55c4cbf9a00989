package org.bukkit.inventory;

/** Stand-in for the Paper API's InventoryHolder, written for ObmeRen's stand-in server. */
public interface InventoryHolder {

    Inventory getInventory();
}
