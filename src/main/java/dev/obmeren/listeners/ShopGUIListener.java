package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.commands.ShopCommand;
import dev.obmeren.gui.BulkPurchaseGUI;
import dev.obmeren.gui.BulkPurchaseGUIHolder;
import dev.obmeren.gui.ShopGUI;
import dev.obmeren.gui.ShopGUIHolder;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Cancels every click and drag in the shop and bulk purchase inventories and routes clicks by raw
 * slot number to the matching screen's handler.
 */
public class ShopGUIListener implements Listener {

    private final ObmeRen plugin;
    private final ShopCommand shopCommand;

    public ShopGUIListener(ObmeRen plugin, ShopCommand shopCommand) {
        this.plugin = plugin;
        this.shopCommand = shopCommand;
        plugin.getLogger().info("ShopGUIListener registered!");
    }

    /**
     * LOWEST runs first, so the cancel is already set when handlers at higher priorities see the
     * click.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();

        // Handle bulk purchase GUI
        if (holder instanceof BulkPurchaseGUIHolder bulkHolder) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;
            // Raw slots at or past the top inventory's size are in the player's own inventory, and
            // negative ones are outside the window. These clicks stay cancelled but are otherwise
            // ignored.
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            // A new BulkPurchaseGUI is built for each click. Per-screen state comes from
            // bulkHolder.
            BulkPurchaseGUI bulkGUI = new BulkPurchaseGUI(plugin, shopCommand.getShopGUI());
            bulkGUI.handleClick(player, slot, bulkHolder);
            return;
        }

        // Only handle our shop GUI
        if (!(holder instanceof ShopGUIHolder shopHolder)) return;

        // ALWAYS cancel the event to prevent item manipulation
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Check if clicked inventory is the shop
        int slot = event.getRawSlot();
        // Same bound as above: only slots of the shop inventory itself reach the handlers.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        // Get the ShopGUI instance for delegating clicks
        ShopGUI shopGUI = shopCommand.getShopGUI();

        // Handle different GUI types
        if (shopHolder.isChargeSelection()) {
            // The holder's flag picks which slot layout applies, so the same slot number means
            // different buttons on the two screens.
            handleChargeSelectionClick(player, shopHolder, slot, shopGUI);
        } else {
            handleMobSelectionClick(player, shopHolder, slot, shopGUI);
        }
    }

    /**
     * Handle clicks in mob selection GUI
     */
    private void handleMobSelectionClick(Player player, ShopGUIHolder holder, int slot, ShopGUI shopGUI) {
        // Pages are zero-based. On page 0 slot 45 falls through to the mob-slot check, and since
        // it is not a mob slot nothing happens.
        int page = holder.getPage();
        
        // Check for navigation buttons
        if (slot == 45 && page > 0) {
            // Previous page
            shopGUI.openMobSelection(player, page - 1);
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }
        
        if (slot == 53) {
            // Next page
            shopGUI.openMobSelection(player, page + 1);
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }
        
        if (slot == 49) {
            // Page indicator - just play click sound
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }

        // Only handle mob slots (10-16, 19-25, 28-34, 37-43)
        if ((slot >= 10 && slot <= 16) || (slot >= 19 && slot <= 25) || 
            (slot >= 28 && slot <= 34) || (slot >= 37 && slot <= 43)) {
            
            // Get mob and open charge selection
            shopGUI.handleMobClick(player, slot, page);
            // The click sound plays after handleMobClick whatever that call did.
            plugin.getSoundManager().playSound(player, "gui-click");
        }
    }

    /**
     * Handle clicks in charge selection GUI
     */
    private void handleChargeSelectionClick(Player player, ShopGUIHolder holder, int slot, ShopGUI shopGUI) {
        // Get mob type from holder
        EntityType selectedMob = holder.getSelectedMob();

        // Check for back button
        if (slot == 40) {
            // Go back to mob selection
            shopGUI.openMobSelection(player, 0);
            // Back always returns to page 0, not the page the mob was picked from.
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }

        // Check for info display
        if (slot == 31) {
            // Just play click sound
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }

        // Only handle charge option slots (19, 21, 23, 25)
        if (slot == 19 || slot == 21 || slot == 23 || slot == 25) {
            // Process purchase - the ShopGUI handles validation and processing
            shopGUI.handleChargeClick(player, selectedMob, slot);
        }
    }

    /**
     * A drag across slots fires this event instead of a click, so it has to be cancelled
     * separately.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        
        // Disable drag in our GUIs
        if (holder instanceof ShopGUIHolder || holder instanceof BulkPurchaseGUIHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Only the shop screen gets a close sound. Closing the bulk purchase screen is silent.
        if (!(holder instanceof ShopGUIHolder)) return;
        if (!(event.getPlayer() instanceof Player player)) return;

        // Play close sound
        plugin.getSoundManager().playSound(player, "gui-close");
    }
}
