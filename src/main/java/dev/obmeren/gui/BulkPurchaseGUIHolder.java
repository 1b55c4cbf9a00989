package dev.obmeren.gui;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Inventory holder that tags the bulk-purchase GUI and carries the selected mob and charges.
 */
public class BulkPurchaseGUIHolder implements InventoryHolder {

    /**
     * Listeners recognise this GUI by holder type. getInventory returns null, so the holder only
     * tags the inventory and carries state.
     */
    private final EntityType mob;
    private final int charges;

    public BulkPurchaseGUIHolder(EntityType mob, int charges) {
        this.mob = mob;
        this.charges = charges;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public EntityType getMob() {
        return mob;
    }

    public int getCharges() {
        return charges;
    }
}
