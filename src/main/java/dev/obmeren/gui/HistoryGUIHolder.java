/*
 * Ties a history inventory to the spawner block it was opened for, so code that receives the
 * inventory can get back to that block. The inventory is set after construction, once Bukkit has
 * created it with this holder.
 */
package dev.obmeren.gui;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * InventoryHolder for the spawn history view.
 */
public class HistoryGUIHolder implements InventoryHolder {

    private final Block spawnerBlock;
    private Inventory inventory;

    public HistoryGUIHolder(Block spawnerBlock) {
        this.spawnerBlock = spawnerBlock;
    }

    public Block getSpawnerBlock() { return spawnerBlock; }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
