package dev.obmeren.standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Paper API's InventoryView, written for ObmeRen's stand-in server. */
record StandInView(HumanEntity player, Inventory top, Inventory bottom) implements InventoryView {

    @Override
    public Inventory getTopInventory() { return top; }

    @Override
    public Inventory getBottomInventory() { return bottom; }

    @Override
    public HumanEntity getPlayer() { return player; }
}
