package dev.obmeren.gui;

import dev.obmeren.storage.SpawnerData;

import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as the admin panel. It carries the page, the page count and the list the
 * page was drawn from, so a click resolves to the spawner that was shown in that slot.
 */
public class AdminGUIHolder implements InventoryHolder {

    private Inventory inventory;
    private final int page;
    private final int totalPages;
    private final List<SpawnerData> entries;

    public AdminGUIHolder(int page, int totalPages, List<SpawnerData> entries) {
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
