package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's InventoryClickEvent, written for ObmeRen's stand-in server. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    /** Slots 0..size-1 are the top inventory; the player's own follow. */
    public int getRawSlot() { return rawSlot; }

    /** The slot within the inventory that was clicked. */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        // This only subtracts the top size, so with a 27-slot top, raw slot 54 gives 27 here,
        // while Paper renumbers the player's rows so that the hotbar is 0 to 8 and 54 gives 0.
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        int top = view.getTopInventory().getSize();
        return rawSlot < top ? view.getTopInventory() : view.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        int slot = getSlot();
        return clicked == null || slot >= clicked.getSize() ? null : clicked.getItem(slot);
    }

    public ClickType getClick() { return click; }

    public boolean isShiftClick() { return click.isShiftClick(); }

    public boolean isLeftClick() { return click.isLeftClick(); }

    public boolean isRightClick() { return click.isRightClick(); }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
