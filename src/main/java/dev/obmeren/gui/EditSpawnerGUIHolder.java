package dev.obmeren.gui;

import dev.obmeren.storage.SpawnerData;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as the edit panel of one spawner. It keeps that spawner's data and the admin
 * panel page to return to.
 */
public class EditSpawnerGUIHolder implements InventoryHolder {

    private final SpawnerData spawnerData;
    private final int adminPage;
    private Inventory inventory;

    public EditSpawnerGUIHolder(SpawnerData spawnerData, int adminPage) {
        this.spawnerData = spawnerData;
        this.adminPage = adminPage;
    }

    public SpawnerData getSpawnerData() { return spawnerData; }
    public int getAdminPage() { return adminPage; }

    @Override
    public Inventory getInventory() { return inventory; }

    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
