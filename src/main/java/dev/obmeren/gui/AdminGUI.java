package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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

/**
 * Paged 54-slot admin panel listing every spawner the plugin holds. Slots 0–44 hold entries and
 * slots 45–53 form the control row; an entry opens that spawner's edit panel.
 */
public class AdminGUI {

    private static final int PAGE_SIZE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 53;

    private final ObmeRen plugin;
    /**
     * One edit panel serves the whole admin panel; AdminGUIListener reaches it through
     * getEditSpawnerGUI.
     */
    private final EditSpawnerGUI editSpawnerGUI;

    public AdminGUI(ObmeRen plugin) {
        this.plugin = plugin;
        this.editSpawnerGUI = new EditSpawnerGUI(plugin, this);
    }

    public void open(Player player, int page) {
        List<SpawnerData> spawners = getSorted();

        // Never less than one page, and a page out of range lands on the nearest real one.
        int totalPages = Math.max(1, (int) Math.ceil(spawners.size() / (double) PAGE_SIZE));
        page = Math.max(0, Math.min(page, totalPages - 1));

        Component title = Component.text("Admin Panel")
                .color(NamedTextColor.DARK_RED)
                .decoration(TextDecoration.BOLD, true)
                .append(Component.text(" — " + (page + 1) + "/" + totalPages)
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.BOLD, false));

        // The holder keeps the list this page was drawn from, so a click maps its slot to the
        // spawner it showed even if spawners were placed or removed since.
        AdminGUIHolder holder = new AdminGUIHolder(page, totalPages, spawners);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < spawners.size(); i++) {
            inv.setItem(i, createEntry(spawners.get(start + i)));
        }

        // Filler covers the control row first; the buttons then replace their own slots.
        ItemStack filler = filler();
        for (int i = PAGE_SIZE; i < 54; i++) inv.setItem(i, filler);

        if (page > 0) inv.setItem(SLOT_PREV, navButton("← Previous Page"));
        if (page < totalPages - 1) inv.setItem(SLOT_NEXT, navButton("Next Page →"));

        ItemStack info = new ItemStack(Material.COMPASS);
        ItemMeta im = info.getItemMeta();
        im.displayName(Component.text("All Spawners — " + spawners.size() + " total", NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        im.lore(List.of(
                Component.text("Page " + (page + 1) + " / " + totalPages, NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text(""),
                Component.text("Click a spawner to edit it.", NamedTextColor.YELLOW)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        info.setItemMeta(im);
        inv.setItem(SLOT_INFO, info);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    public void handleClick(Player player, int slot, int page) {
        // The open panel's holder carries the list that was shown; without it the list is built
        // again in the same order.
        List<SpawnerData> entries;
        int totalPages;
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof AdminGUIHolder holder) {
            entries = holder.getEntries();
            totalPages = holder.getTotalPages();
        } else {
            entries = getSorted();
            totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) PAGE_SIZE));
        }

        if (slot == SLOT_PREV && page > 0) {
            open(player, page - 1);
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }
        if (slot == SLOT_NEXT && page < totalPages - 1) {
            open(player, page + 1);
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }
        if (slot == SLOT_INFO) {
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }
        // Filler and arrows with no page in their direction do nothing.
        if (slot >= PAGE_SIZE) return;

        // For example, page 1, slot 3 gives 45 + 3 = 48. Empty slots on the last page map past the
        // end of the list.
        int index = page * PAGE_SIZE + slot;
        if (index >= entries.size()) return;

        editSpawnerGUI.open(player, entries.get(index), page);
        plugin.getSoundManager().playSound(player, "gui-click");
    }

    public void returnToPanel(Player player, int page) {
        open(player, page);
    }

    public EditSpawnerGUI getEditSpawnerGUI() {
        return editSpawnerGUI;
    }

    /**
     * Ordered by world, then x, y and z, so the same spawners always fill the same slots.
     */
    private List<SpawnerData> getSorted() {
        List<SpawnerData> spawners = new ArrayList<>(plugin.getSpawnerManager().getAllSpawnerData());
        spawners.sort(Comparator
                .comparing((SpawnerData d) -> d.getLocation().getWorld() != null
                        ? d.getLocation().getWorld().getName() : "")
                .thenComparingInt(d -> d.getLocation().getBlockX())
                .thenComparingInt(d -> d.getLocation().getBlockY())
                .thenComparingInt(d -> d.getLocation().getBlockZ()));
        return spawners;
    }

    private ItemStack createEntry(SpawnerData data) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text(ItemUtil.formatMobName(data.getMobType().name()) + " Spawner",
                        NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        // getName is null for a player the server has never seen.
        String ownerName = Bukkit.getOfflinePlayer(data.getOwner()).getName();
        if (ownerName == null) ownerName = "Unknown";

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(PlayerSpawnersGUI.row("Owner", ownerName, NamedTextColor.WHITE));
        lore.add(PlayerSpawnersGUI.row("Charges", data.getCharges() + "/" + data.getMaxCharges(),
                data.isLowCharges() ? NamedTextColor.RED : NamedTextColor.YELLOW));
        lore.add(PlayerSpawnersGUI.row("Status", statusText(data), statusColor(data)));
        lore.add(PlayerSpawnersGUI.row("Location", locationText(data.getLocation()), NamedTextColor.GRAY));
        lore.add(Component.text(""));
        lore.add(Component.text("Click to edit.", NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Inactive wins over every other state, then an empty spawner, then a low one.
     */
    static String statusText(SpawnerData data) {
        if (!data.isActive()) return "Inactive";
        if (data.getCharges() == 0) return "Depleted";
        return data.isLowCharges() ? "Low" : "Active";
    }

    static NamedTextColor statusColor(SpawnerData data) {
        if (!data.isActive() || data.getCharges() == 0) return NamedTextColor.RED;
        return data.isLowCharges() ? NamedTextColor.GOLD : NamedTextColor.GREEN;
    }

    static String locationText(Location loc) {
        return (loc.getWorld() != null ? loc.getWorld().getName() : "?")
                + " " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    private ItemStack navButton(String label) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(label, NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack filler() {
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        // A single space gives the pane a blank-looking name in place of the item's default name.
        meta.displayName(Component.text(" "));
        pane.setItemMeta(meta);
        return pane;
    }
}
