package dev.obmeren.gui;

import dev.obmeren.storage.SpawnerData;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * InventoryHolder for the Passive Upgrades GUI.
 * Stores the spawner block and its data so that handleClick can use them.
 */
public class PassiveUpgradeGUIHolder implements InventoryHolder {

    private final Block spawnerBlock;
    private final SpawnerData spawnerData;
    /**
     * Set after construction, because the inventory is created with this holder. getInventory
     * returns null until setInventory runs.
     */
    private Inventory inventory;

    public PassiveUpgradeGUIHolder(Block spawnerBlock, SpawnerData spawnerData) {
        this.spawnerBlock = spawnerBlock;
        this.spawnerData = spawnerData;
    }

    public Block getSpawnerBlock() { return spawnerBlock; }
    public SpawnerData getSpawnerData() { return spawnerData; }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inv) {
        this.inventory = inv;
    }
}
