/*
 * Builds a paged 54-slot chest screen that lists every spawner whose stored owner is the viewing
 * player, sorted by mob type name, and handles clicks on it. open gathers the list, clamps the
 * page and stores the page, page count and list in a PlayerSpawnersGUIHolder. It then fills the
 * first 45 slots with one spawner item each and the bottom row with filler, arrows and a summary
 * compass. handleClick reads the same holder, so slot numbers map back to the list as it was
 * drawn. Each screen change closes the inventory first and opens the next screen two ticks later
 * through the scheduler.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnEvent;
import dev.obmeren.storage.SpawnerData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerSpawnersGUI {

    /**
     * Slots 0–44 hold entries and the sixth row (45–53) holds controls, so one page shows at most
     * 45 spawners.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * Bottom-row control slots: far left, middle and far right of the sixth row.
     */
    private static final int SLOT_PREV = 45;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 53;

    private final ObmeRen plugin;

    public PlayerSpawnersGUI(ObmeRen plugin) {
        this.plugin = plugin;
    }

    /**
     * Rebuilds the whole screen from current spawner data on every call; page is zero-based and
     * any value is accepted because it is clamped below.
     */
    public void open(Player player, int page) {
        List<SpawnerData> owned = getOwned(player.getUniqueId());

        // There is at least one page even with no spawners, so the title never reads 0 pages: 46
        // spawners give ceil(46/45) = 2 pages, and none give 1.
        int totalPages = Math.max(1, (int) Math.ceil(owned.size() / (double) PAGE_SIZE));
        // Clamps to 0..totalPages-1, so asking for page 5 with 2 pages shows page 1, titled 2/2.
        // This also covers a list that shrank since the last draw.
        page = Math.max(0, Math.min(page, totalPages - 1));

        Component title = Component.text("My Spawners")
                .color(NamedTextColor.DARK_AQUA)
                .decoration(TextDecoration.BOLD, true)
                .append(Component.text(" — " + (page + 1) + "/" + totalPages)
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.BOLD, false));

        // The holder keeps the exact list used to draw this page, so handleClick indexes the same
        // entries in the same order.
        PlayerSpawnersGUIHolder holder = new PlayerSpawnersGUIHolder(page, totalPages, owned);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        // The holder's getInventory returns null until this runs.
        holder.setInventory(inv);

        // Slot i shows list index page*45 + i; the loop stops early on a partial last page and
        // leaves those slots empty.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < owned.size(); i++) {
            inv.setItem(i, createEntry(owned.get(start + i)));
        }

        ItemStack filler = filler();
        // Filler goes in first, and the arrows and compass then overwrite their slots; on the
        // first or last page the missing arrow's slot stays filler.
        for (int i = PAGE_SIZE; i < 54; i++) inv.setItem(i, filler);

        if (page > 0) inv.setItem(SLOT_PREV, navButton("← Previous Page", NamedTextColor.YELLOW));
        if (page < totalPages - 1) inv.setItem(SLOT_NEXT, navButton("Next Page →", NamedTextColor.YELLOW));

        ItemStack info = new ItemStack(Material.COMPASS);
        ItemMeta im = info.getItemMeta();
        im.displayName(Component.text("My Spawners — " + owned.size() + " total", NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        im.lore(List.of(
                Component.text("Page " + (page + 1) + " / " + totalPages, NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text(""),
                Component.text("Click a spawner to manage it.", NamedTextColor.YELLOW)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        info.setItemMeta(im);
        inv.setItem(SLOT_INFO, info);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    /**
     * slot is a raw index into the 54-slot screen. An arrow acts only when a page exists in that
     * direction; otherwise the click falls through to the bottom-row return.
     */
    public void handleClick(Player player, int slot, PlayerSpawnersGUIHolder holder) {
        int page = holder.getPage();

        if (slot == SLOT_PREV && page > 0) {
            player.closeInventory();
            // page is captured from the holder, and the reopen runs two ticks later so the new
            // screen is built after the close has gone through.
            Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page - 1), 2L);
            return;
        }
        if (slot == SLOT_NEXT && page < holder.getTotalPages() - 1) {
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page + 1), 2L);
            return;
        }
        // Any other bottom-row slot, including the compass and filler, does nothing.
        if (slot >= PAGE_SIZE) return;

        List<SpawnerData> owned = holder.getEntries();
        // For example, page 1 and slot 3 give index 48; empty slots on a partial page land past
        // the end of the list and are ignored.
        int index = page * PAGE_SIZE + slot;
        if (index >= owned.size()) return;

        SpawnerData data = owned.get(index);
        Location loc = data.getLocation();

        // A null world means the stored location points at a world that is not loaded, so its
        // block cannot be read.
        if (loc.getWorld() == null) {
            player.sendMessage(plugin.getMessageUtil().colorize("&cThe world for that spawner is not loaded."));
            return;
        }

        // Chunk coordinates are block coordinates shifted right by 4, so x = 33 is chunk 2 and x =
        // -1 is chunk -1. Loading the chunk first lets getBlock read the real block type.
        if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
            loc.getWorld().loadChunk(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
        }

        Block block = loc.getBlock();
        // If the block was broken or replaced, the stored entry is stale, so the page is redrawn
        // with current data.
        if (block.getType() != Material.SPAWNER) {
            player.sendMessage(plugin.getMessageUtil().colorize("&cThat spawner block no longer exists."));
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page), 2L);
            return;
        }

        player.closeInventory();
        // SpawnerGUI is handed the live block, not the stored data.
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                new SpawnerGUI(plugin).open(player, block), 2L);
    }

    /**
     * Scans all stored spawners and keeps those whose owner equals the player, so getOwner must be
     * non-null for every entry. Sorting by constant name groups spawners of the same mob type
     * together. The result is a new list, which the holder then keeps.
     */
    private List<SpawnerData> getOwned(UUID playerId) {
        return plugin.getSpawnerManager().getAllSpawnerData().stream()
                .filter(d -> d.getOwner().equals(playerId))
                .sorted((a, b) -> a.getMobType().name().compareTo(b.getMobType().name()))
                .collect(Collectors.toList());
    }

    private ItemStack createEntry(SpawnerData data) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();

        // Keeps the first letter, lowercases the rest and turns underscores into spaces, so
        // ZOMBIE_VILLAGER becomes "Zombie villager".
        String mobName = data.getMobType().name().charAt(0)
                + data.getMobType().name().substring(1).toLowerCase().replace('_', ' ');

        // Checks run in order: inactive comes first; zero charges reads "Depleted", with its
        // colour still taken from the low-charge check; then low, then active.
        NamedTextColor statusColor = !data.isActive() ? NamedTextColor.RED
                : data.isLowCharges() ? NamedTextColor.GOLD : NamedTextColor.GREEN;
        String statusText = !data.isActive() ? "Inactive"
                : data.getCharges() == 0 ? "Depleted"
                : data.isLowCharges() ? "Low" : "Active";

        meta.displayName(
                Component.text(mobName + " Spawner", NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false)
                        .decoration(TextDecoration.BOLD, true)
        );

        Location loc = data.getLocation();
        // A missing world shows as "?" so the entry still renders.
        String locStr = (loc.getWorld() != null ? loc.getWorld().getName() : "?")
                + " " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();

        // Adds up the mob counts of every spawn event in the spawner's history; an empty history
        // gives 0.
        int totalMobs = data.getHistory().stream().mapToInt(SpawnEvent::mobCount).sum();

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(row("Status", statusText, statusColor));
        lore.add(row("Charges", data.getCharges() + "/" + data.getMaxCharges(),
                data.isLowCharges() ? NamedTextColor.RED : NamedTextColor.YELLOW));
        lore.add(row("Tier", data.getTier(), NamedTextColor.LIGHT_PURPLE));
        if (data.getStackSize() > 1) lore.add(row("Stack", "x" + data.getStackSize(), NamedTextColor.GOLD));
        lore.add(row("Recent spawns", totalMobs + " mobs", NamedTextColor.WHITE));
        // The rent rows exclude each other: a listing shows its hourly price, otherwise a current
        // renter's name, otherwise nothing.
        if (data.isForRent()) {
            lore.add(row("For rent", plugin.getEconomyManager().format(data.getRentPricePerHour()) + "/hr",
                    NamedTextColor.GREEN));
        } else if (data.isRented()) {
            // getName can be null for a player the server has no record of, so "Unknown" is shown
            // instead.
            lore.add(row("Rented by",
                    Bukkit.getOfflinePlayer(data.getRenterId()).getName() != null
                            ? Bukkit.getOfflinePlayer(data.getRenterId()).getName() : "Unknown",
                    NamedTextColor.YELLOW));
        }
        lore.add(Component.text(""));
        lore.add(row("Location", locStr, NamedTextColor.GRAY));
        lore.add(Component.text(""));
        lore.add(Component.text("Click to open management GUI.", NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Builds a "Label: value" line with a grey label. Italics are turned off on both parts because
     * Minecraft draws custom item names and lore in italics by default.
     */
    static Component row(String label, String value, NamedTextColor color) {
        return Component.text(label + ": ", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(value, color)
                        .decoration(TextDecoration.ITALIC, false));
    }

    private ItemStack navButton(String label, NamedTextColor color) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta m = item.getItemMeta();
        m.displayName(Component.text(label, color).decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(m);
        return item;
    }

    /**
     * The single-space name stops the pane from showing its default item name on hover.
     */
    private ItemStack filler() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta m = pane.getItemMeta();
        m.displayName(Component.text(" "));
        pane.setItemMeta(m);
        return pane;
    }
}
