/*
 * Inventory holder for the upgrade menu, carrying the spawner data and block from open through to
 * handleClick.
 */
package dev.obmeren.gui;

import dev.obmeren.storage.SpawnerData;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class UpgradeGUIHolder implements InventoryHolder {

    /**
     * The same SpawnerData instance the menu was built from; a purchase changes and saves it.
     */
    private final SpawnerData data;
    private final Block spawnerBlock;

    public UpgradeGUIHolder(SpawnerData data, Block spawnerBlock) {
        this.data = data;
        this.spawnerBlock = spawnerBlock;
    }

    public SpawnerData getData() { return data; }
    public Block getSpawnerBlock() { return spawnerBlock; }

    @NotNull
    @Override
    public Inventory getInventory() { return null; }
}
