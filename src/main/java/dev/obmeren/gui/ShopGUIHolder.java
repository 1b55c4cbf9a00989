package dev.obmeren.gui;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Tags an inventory as one of the two shop screens. The mob list carries its page; the charge
 * screen carries the mob it was opened for.
 */
public class ShopGUIHolder implements InventoryHolder {

    private final int page;
    private final boolean chargeSelection;
    /**
     * Null on the mob list, which has no mob chosen yet.
     */
    private final EntityType selectedMob;
    private Inventory inventory;

    public ShopGUIHolder(int page, boolean chargeSelection, EntityType selectedMob) {
        this.page = page;
        this.chargeSelection = chargeSelection;
        this.selectedMob = selectedMob;
    }

    public int getPage() { return page; }
    public boolean isChargeSelection() { return chargeSelection; }
    public EntityType getSelectedMob() { return selectedMob; }

    @Override
    public Inventory getInventory() { return inventory; }

    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
