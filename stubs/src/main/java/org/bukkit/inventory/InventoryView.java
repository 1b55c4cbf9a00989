package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Stand-in for the Paper API's InventoryView, written for ObmeRen's stand-in server. */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();
}
