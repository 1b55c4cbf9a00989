/*
 * Shows a paged 54-slot chest of spawners that other players have listed for rent and nobody is
 * renting, cheapest hourly price first. Clicking an entry rents that spawner. open clamps the
 * page, stores the page, page count and list in a RentBrowseGUIHolder, and fills slots 0–44 with
 * entries priced over the configured rent duration. handleClick maps the slot back through the
 * holder's list, rechecks the spawner's current state and passes it to SpawnerRentManager.rent.
 * Each click that changes the screen closes it and reopens a page two ticks later.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerRentManager;
import dev.obmeren.storage.SpawnerData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RentBrowseGUI {

    /**
     * Slots 0–44 hold entries and the sixth row holds controls, so one page lists at most 45
     * spawners.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 53;

    private final ObmeRen plugin;

    public RentBrowseGUI(ObmeRen plugin) {
        this.plugin = plugin;
    }

    /**
     * Rebuilds the list from current data each time, so spawners rented or delisted since the last
     * draw drop out.
     */
    public void open(Player player, int page) {
        List<SpawnerData> available = getAvailable(player);

        // 90 listings give exactly 2 pages, 91 give 3, and none still give 1 page with an empty
        // grid.
        int totalPages = Math.max(1, (int) Math.ceil(available.size() / (double) PAGE_SIZE));
        page = Math.max(0, Math.min(page, totalPages - 1));

        Component title = Component.text("Rent Browse")
                .color(NamedTextColor.DARK_GREEN)
                .decoration(TextDecoration.BOLD, true)
                .append(Component.text(" — " + (page + 1) + "/" + totalPages)
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.BOLD, false));

        // The holder keeps this exact list so that clicks resolve against what was drawn, not
        // against data that may have changed since.
        RentBrowseGUIHolder holder = new RentBrowseGUIHolder(page, totalPages, available);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        int start = page * PAGE_SIZE;
        // The viewer is passed so each entry can show whether that player can pay the full rent.
        for (int i = 0; i < PAGE_SIZE && (start + i) < available.size(); i++) {
            inv.setItem(i, createEntry(available.get(start + i), player));
        }

        ItemStack filler = filler();
        // Filler is laid first, and the arrows and book then replace their slots.
        for (int i = PAGE_SIZE; i < 54; i++) inv.setItem(i, filler);

        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta m = prev.getItemMeta();
            m.displayName(Component.text("← Previous Page", NamedTextColor.YELLOW)
                    .decoration(TextDecoration.ITALIC, false));
            prev.setItemMeta(m);
            inv.setItem(SLOT_PREV, prev);
        }
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta m = next.getItemMeta();
            m.displayName(Component.text("Next Page →", NamedTextColor.YELLOW)
                    .decoration(TextDecoration.ITALIC, false));
            next.setItemMeta(m);
            inv.setItem(SLOT_NEXT, next);
        }

        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta im = info.getItemMeta();
        im.displayName(Component.text("Page " + (page + 1) + " / " + totalPages, NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        im.lore(List.of(
                Component.text(available.size() + " spawner(s) available for rent", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        info.setItemMeta(im);
        inv.setItem(SLOT_INFO, info);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    /**
     * The arrow slots act only when the neighbouring page exists; otherwise they fall into the
     * bottom-row return below.
     */
    public void handleClick(Player player, int slot, RentBrowseGUIHolder holder) {
        int page = holder.getPage();

        if (slot == SLOT_PREV && page > 0) {
            player.closeInventory();
            // The two-tick delay lets the close finish before the new screen opens.
            Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page - 1), 2L);
            return;
        }
        if (slot == SLOT_NEXT && page < holder.getTotalPages() - 1) {
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page + 1), 2L);
            return;
        }
        if (slot >= PAGE_SIZE) return;

        List<SpawnerData> available = holder.getEntries();
        // For example, page 2 and slot 10 give index 100; a click on an empty slot of a partial
        // page lands past the end and is ignored.
        int index = page * PAGE_SIZE + slot;
        if (index >= available.size()) return;

        SpawnerData data = available.get(index);
        Location loc = data.getLocation();

        // The holder's list dates from when the page opened, so the spawner is rechecked: its
        // world must be loaded, its block must still be a spawner, and the listing must still be
        // open and untaken. The null-world test comes first, so getBlock is reached only with a
        // world.
        if (loc.getWorld() == null || loc.getBlock().getType() != Material.SPAWNER
                || !data.isForRent() || data.isRented()) {
            player.sendMessage(plugin.getMessageUtil().colorize("&cThat spawner is no longer available for rent."));
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page), 2L);
            return;
        }

        SpawnerRentManager rm = plugin.getSpawnerRentManager();
        // Whether renting succeeds is decided inside rent. The same page reopens either way, and
        // the rebuilt list leaves out any spawner now marked rented.
        rm.rent(player, data);
        player.closeInventory();
        Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, page), 2L);
    }

    private List<SpawnerData> getAvailable(Player player) {
        // Keeps listings that are for rent, not rented and not owned by the viewer, so players
        // never see their own spawners here. They are sorted by ascending hourly price.
        return plugin.getSpawnerManager().getAllSpawnerData().stream()
                .filter(d -> d.isForRent() && !d.isRented() && !d.getOwner().equals(player.getUniqueId()))
                .sorted((a, b) -> Double.compare(a.getRentPricePerHour(), b.getRentPricePerHour()))
                .collect(Collectors.toList());
    }

    private ItemStack createEntry(SpawnerData data, Player player) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();

        String mobName = data.getMobType().name().charAt(0)
                + data.getMobType().name().substring(1).toLowerCase().replace('_', ' ');

        meta.displayName(
                Component.text(mobName + " Spawner", NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false)
                        .decoration(TextDecoration.BOLD, true)
        );

        // The rent length comes from config key rent.duration-hours, 24 when unset, and the total
        // is the hourly price times that: 2.5 per hour over 24 hours gives 60.
        int hours = plugin.getConfigManager().getConfig().getInt("rent.duration-hours", 24);
        double total = data.getRentPricePerHour() * hours;
        // With the economy disabled the entry always reads as unaffordable, because has is never
        // consulted.
        boolean afford = plugin.getEconomyManager().isEnabled()
                && plugin.getEconomyManager().has(player, total);

        // An owner unknown to the server has no name, so "Unknown" is shown.
        String ownerName = Bukkit.getOfflinePlayer(data.getOwner()).getName();
        if (ownerName == null) ownerName = "Unknown";

        Location loc = data.getLocation();
        String locStr = (loc.getWorld() != null ? loc.getWorld().getName() : "?")
                + " " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(row("Owner", ownerName, NamedTextColor.WHITE));
        lore.add(row("Charges", data.getCharges() + "/" + data.getMaxCharges(), NamedTextColor.YELLOW));
        lore.add(row("Price", plugin.getEconomyManager().format(data.getRentPricePerHour()) + "/hr", NamedTextColor.GOLD));
        lore.add(row("Duration", hours + " hours", NamedTextColor.WHITE));
        lore.add(row("Total", plugin.getEconomyManager().format(total),
                afford ? NamedTextColor.GREEN : NamedTextColor.RED));
        lore.add(Component.text(""));
        lore.add(row("Location", locStr, NamedTextColor.GRAY));
        lore.add(Component.text(""));
        // Affordability only changes the colour and wording here; handleClick calls rent without
        // checking it.
        lore.add(Component.text(afford ? "Click to rent!" : "Cannot afford.",
                afford ? NamedTextColor.GREEN : NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Same "Label: value" layout as the owned-spawner screen, with italics turned off on both
     * parts.
     */
    private Component row(String label, String value, NamedTextColor valueColor) {
        return Component.text(label + ": ", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(value, valueColor)
                        .decoration(TextDecoration.ITALIC, false));
    }

    /**
     * A blank name stops the pane from showing its default item name.
     */
    private ItemStack filler() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta m = pane.getItemMeta();
        m.displayName(Component.text(" "));
        pane.setItemMeta(m);
        return pane;
    }
}
