package dev.obmeren.gui;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as a spawner's own menu and keeps the spawner block it was opened for. The
 * spawner's data is read from the block again on each click.
 */
public class SpawnerGUIHolder implements InventoryHolder {

    private final Block spawnerBlock;
    /**
     * Set right after the inventory is created; the toggle redraws this inventory in place.
     */
    private Inventory inventory;

    public SpawnerGUIHolder(Block spawnerBlock) {
        this.spawnerBlock = spawnerBlock;
    }

    public Block getSpawnerBlock() { return spawnerBlock; }

    @Override
    public Inventory getInventory() { return inventory; }

    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
