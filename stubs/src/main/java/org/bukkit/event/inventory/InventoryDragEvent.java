package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Paper API's InventoryDragEvent, written for ObmeRen's stand-in server. The console has no drag line. */
public class InventoryDragEvent extends InventoryEvent implements Cancellable {

    private boolean cancelled;

    public InventoryDragEvent(InventoryView view) {
        super(view);
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
