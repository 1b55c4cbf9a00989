/*
 * Carries what one "My Spawners" page needs after it is drawn: the zero-based page, the page count
 * and the spawners in display order, so that PlayerSpawnersGUI.handleClick can map a slot back to
 * an entry.
 */
package dev.obmeren.gui;

import dev.obmeren.storage.SpawnerData;

import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class PlayerSpawnersGUIHolder implements InventoryHolder {

    /**
     * Null until setInventory is called, which open does right after creating the inventory with
     * this holder.
     */
    private Inventory inventory;
    private final int page;
    private final int totalPages;
    private final List<SpawnerData> entries;

    public PlayerSpawnersGUIHolder(int page, int totalPages, List<SpawnerData> entries) {
        this.page = page;
        this.totalPages = totalPages;
        this.entries = entries;
    }

    public int getPage() { return page; }
    public int getTotalPages() { return totalPages; }
    public List<SpawnerData> getEntries() { return entries; }

    @Override
    public Inventory getInventory() { return inventory; }

    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
