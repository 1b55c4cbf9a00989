/*
 * Handles inventory events for two admin panels, told apart only by the holder type of the top
 * inventory. Clicks in the control panel go to the admin GUI's handleClick with the page stored in
 * its holder. Clicks in the edit sub-panel are mapped by slot to EditSpawnerGUI actions; the
 * holder supplies both the spawner being edited and the admin page to return to. Drags in either
 * panel are cancelled, and closing either panel plays a sound.
 */
package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.commands.AdminCommand;
import dev.obmeren.gui.AdminGUIHolder;
import dev.obmeren.gui.EditSpawnerGUI;
import dev.obmeren.gui.EditSpawnerGUIHolder;
import dev.obmeren.storage.SpawnerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;

public class AdminGUIListener implements Listener {
    private final ObmeRen plugin;
    private final AdminCommand adminCommand;

    public AdminGUIListener(ObmeRen plugin, AdminCommand adminCommand) {
        this.plugin = plugin;
        this.adminCommand = adminCommand;
        plugin.getLogger().info("AdminGUIListener registered!");
    }

    /** Lowest priority so this fires before other listeners. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();

        // ── Panel 1: control panel ────────────────────────────────────
        if (holder instanceof AdminGUIHolder guiHolder) {
            // Cancelling comes before the player check, so even a click that is then ignored can
            // never move items in the panel.
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;

            int page    = guiHolder.getPage();
            int rawSlot = event.getRawSlot();

            // Raw slots at or beyond the top inventory's size belong to the viewer's own
            // inventory, and negative raw slots are clicks outside the window; for example, in a
            // 54-slot panel raw slot 60 is ignored.
            if (rawSlot < 0 || rawSlot >= event.getInventory().getSize()) return;
            adminCommand.getAdminGUI().handleClick(player, rawSlot, page);
            return;
        }

        // ── Panel 2: edit sub-panel ───────────────────────────────────
        if (holder instanceof EditSpawnerGUIHolder editHolder) {
            // Cancel EVERY interaction immediately — no exceptions
            event.setCancelled(true);

            if (!(event.getWhoClicked() instanceof Player player)) return;

            int rawSlot = event.getRawSlot();
            if (rawSlot < 0 || rawSlot >= event.getInventory().getSize()) return;

            handleEditGUIClick(player, editHolder, rawSlot, event.getClick());
        }
    }

    /**
     * Maps a slot in the edit panel to one action; slots not listed do nothing. The admin page is
     * passed along so that actions which reopen the control panel land on the page the admin came
     * from.
     */
    private void handleEditGUIClick(Player player, EditSpawnerGUIHolder holder,
                                    int slot, ClickType clickType) {
        SpawnerData data = holder.getSpawnerData();
        int adminPage    = holder.getAdminPage();
        EditSpawnerGUI editGUI = adminCommand.getAdminGUI().getEditSpawnerGUI();

        switch (slot) {
            // Slots 10 and 11 subtract 1000 and 100 charges, slots 15 and 16 add them, and slots
            // 19, 22 and 25 set fixed amounts of 100, 1000 and 10000.
            case 10 -> editGUI.modifyCharges(player, data, -1000, adminPage);
            case 11 -> editGUI.modifyCharges(player, data,  -100, adminPage);
            case 15 -> editGUI.modifyCharges(player, data,  100, adminPage);
            case 16 -> editGUI.modifyCharges(player, data,  1000, adminPage);
            case 19 -> editGUI.setToAmount(player, data, 100, adminPage);
            case 22 -> editGUI.setToAmount(player, data, 1000,  adminPage);
            case 25 -> editGUI.setToAmount(player, data, 10000, adminPage);
            case 30 -> editGUI.cycleMobType(player, data, adminPage);
            case 32 -> editGUI.teleportToSpawner(player, data);
            case 34 -> {
                // Deletion needs a shift-click as a guard against accidental removal; a plain
                // click only sends an error message and plays an error sound.
                if (clickType == ClickType.SHIFT_LEFT || clickType == ClickType.SHIFT_RIGHT) {
                    editGUI.deleteSpawner(player, data, adminPage);
                } else {
                    player.sendMessage(plugin.getMessageUtil().colorize("&cShift+Click to delete!"));
                    plugin.getSoundManager().playSound(player, "gui-error");
                }
            }
            // Back button that returns to the control panel on the stored page.
            case 40 ->
                    adminCommand.getAdminGUI().returnToPanel(player, adminPage);
        }
    }

    /** Block all drags in either of our panels. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags fire a separate event that cancelling clicks does not cover, so without this,
        // items could be spread across panel slots.
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof AdminGUIHolder
                || holder instanceof EditSpawnerGUIHolder) {
            event.setCancelled(true);
        }
    }

    /** Play close sound. */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Other inventories are ignored, so the close sound is heard only for these two panels.
        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof AdminGUIHolder)
                && !(holder instanceof EditSpawnerGUIHolder)) return;
        if (event.getPlayer() instanceof Player player) {
            plugin.getSoundManager().playSound(player, "gui-close");
        }
    }
}
