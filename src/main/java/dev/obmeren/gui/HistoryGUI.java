/*
 * Builds and opens a 54-slot chest view listing a spawner's recorded spawn events, and reacts to
 * clicks in it. open looks up the spawner's data, frames the top and bottom rows with cyan panes,
 * writes one paper item per event into slots 9 through 28 in the order the history list yields
 * them, and places a close barrier in slot 49. handleClick receives the clicked slot and acts only
 * on slot 49. Each inventory is owned by a HistoryGUIHolder that carries the spawner block.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnEvent;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Displays up to 20 spawn events for a spawner.
 *
 * <ul>
 *   <li>54-slot layout</li>
 *   <li>Slots 9-28 : up to 20 spawn event items (paper)</li>
 *   <li>Slot 49    : close button</li>
 * </ul>
 */
public class HistoryGUI {

    private static final DateTimeFormatter DT_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ObmeRen plugin;

    public HistoryGUI(ObmeRen plugin) {
        this.plugin = plugin;
    }

    // --------------------------------------------------------------------------
    // Open
    // --------------------------------------------------------------------------

    public void open(Player player, Block spawnerBlock) {
        // When the block has no stored data, the player gets a chat message and the method returns
        // before any inventory is created or opened.
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(spawnerBlock);
        if (data == null) {
            player.sendMessage(plugin.getMessageUtil().colorize("&cSpawner data not found!"));
            return;
        }

        String mobName = ItemUtil.formatMobName(data.getMobType().name());
        Component title = Component.text(mobName + " — Spawn History", NamedTextColor.DARK_AQUA);

        // The holder must exist before createInventory, which takes it as owner, so the finished
        // inventory is handed back to it afterwards.
        HistoryGUIHolder holder = new HistoryGUIHolder(spawnerBlock);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        // Fill edge rows
        ItemStack pane = glassPane();
        for (int i = 0; i < 9; i++) inv.setItem(i, pane);
        // This fills the bottom row, slots 45 to 53. Slot 49 is overwritten later by the close
        // button.
        for (int i = 45; i < 54; i++) inv.setItem(i, pane);

        // History items
        LinkedList<SpawnEvent> history = data.getHistory();
        int slot = 9;
        int index = 1;
        for (SpawnEvent event : history) {
            // Slots 9 to 28 give 20 places, so only the first 20 events are shown. With 25 events,
            // the loop stops once slot reaches 29, and events 21 to 25 are left out. The index
            // numbers events from 1 in iteration order.
            if (slot > 28) break;
            inv.setItem(slot++, buildHistoryItem(index++, event));
        }

        if (history.isEmpty()) {
            ItemStack empty = new ItemStack(Material.GRAY_DYE);
            ItemMeta m = empty.getItemMeta();
            m.displayName(Component.text("No spawn history yet", NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            empty.setItemMeta(m);
            // Slot 13 is the middle of the second row. This item appears only when no event items
            // were placed.
            inv.setItem(13, empty);
        }

        // Close button
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta cm = close.getItemMeta();
        cm.displayName(Component.text("Close", NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        close.setItemMeta(cm);
        inv.setItem(49, close);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    // --------------------------------------------------------------------------
    // Click handler
    // --------------------------------------------------------------------------

    public void handleClick(Player player, int slot) {
        // Only the close button reacts. Clicks on panes, event items or empty slots do nothing
        // here.
        if (slot == 49) {
            player.closeInventory();
        }
    }

    // --------------------------------------------------------------------------
    // Item builders
    // --------------------------------------------------------------------------

    private ItemStack buildHistoryItem(int index, SpawnEvent event) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();

        // The epoch-millisecond timestamp is shown in the server's default time zone, so the same
        // event shows a different clock time on servers set to different zones.
        LocalDateTime dt = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(event.timestamp()), ZoneId.systemDefault());

        meta.displayName(Component.text("Spawn Event #" + index, NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        // An empty first lore line leaves a blank gap between the item name and the details.
        lore.add(Component.text(""));
        lore.add(Component.text().append(Component.text("Time:  ", NamedTextColor.GRAY))
                .append(Component.text(DT_FMT.format(dt), NamedTextColor.WHITE))
                .decoration(TextDecoration.ITALIC, false).build());
        lore.add(Component.text().append(Component.text("Mobs:  ", NamedTextColor.GRAY))
                .append(Component.text(event.mobCount(), NamedTextColor.AQUA))
                .decoration(TextDecoration.ITALIC, false).build());
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack glassPane() {
        ItemStack pane = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
        ItemMeta m = pane.getItemMeta();
        // A single-space name hides the pane's default item name when the player hovers over it.
        m.displayName(Component.text(" "));
        pane.setItemMeta(m);
        return pane;
    }

}
