package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Paper API's HumanEntity, written for ObmeRen's stand-in server. */
public interface HumanEntity extends Entity {

    String getName();

    PlayerInventory getInventory();

    /** Closes what is open (InventoryCloseEvent) and opens this one. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** With nothing opened, the top inventory is the player's own crafting grid. */
    InventoryView getOpenInventory();
}
