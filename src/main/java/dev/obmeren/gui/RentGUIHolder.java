/*
 * Links an open rent menu to its spawner block and to the data read when it opened. RentGUI sets
 * the inventory right after creating it and reads the block back on each click.
 */
package dev.obmeren.gui;

import dev.obmeren.storage.SpawnerData;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class RentGUIHolder implements InventoryHolder {

    private final Block spawnerBlock;
    private final SpawnerData spawnerData;
    private Inventory inventory;

    public RentGUIHolder(Block spawnerBlock, SpawnerData spawnerData) {
        this.spawnerBlock = spawnerBlock;
        this.spawnerData = spawnerData;
    }

    public Block getSpawnerBlock() { return spawnerBlock; }
    public SpawnerData getSpawnerData() { return spawnerData; }
    @Override public Inventory getInventory() { return inventory; }
    public void setInventory(Inventory inv) { this.inventory = inv; }
}
