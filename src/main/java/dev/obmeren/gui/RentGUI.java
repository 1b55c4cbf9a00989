/*
 * Builds a 27-slot chest menu for renting out a spawner block and reacts to clicks in it. open
 * looks up the spawner's data and tags the inventory with a RentGUIHolder that carries the block.
 * It then draws a cyan border and fills the middle row with the owner or renter layout, chosen by
 * ownership or the admin permission. handleClick takes that holder back, re-reads the data,
 * repeats the owner check and passes the chosen action to the rent manager. It then closes the
 * menu and reopens it two ticks later, so the slots show the new state.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerRentManager;
import dev.obmeren.storage.SpawnerData;

import java.util.ArrayList;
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
 * Spawner Rent GUI.
 *
 * Renter view (any player who is not the owner or an admin):
 *   [11] Status item   — shows current rent state (or "not listed")
 *   [13] Rent button   — shown when listed; emerald if affordable, barrier if not
 *   [16] Back button
 *
 * Owner view (owner or admin):
 *   [11] Status item
 *   [12-14] List for Rent at a price tier (shown when neither listed nor rented)
 *   [15] Unlist (shown when listed) or Terminate (shown when currently rented)
 *   [16] Back button
 */
public class RentGUI {

    /**
     * Slots 11–16 sit in the middle row, which fillBorder leaves empty apart from its end slots 9
     * and 17; slot 10 is never filled.
     */
    private static final int SLOT_INFO       = 11;
    private static final int SLOT_OPT_LOW    = 12;
    /**
     * Shares slot 13 with the renter's rent button. handleClick tells the two apart only through
     * the owner check, so they must stay on separate branches.
     */
    private static final int SLOT_OPT_MED    = 13;
    private static final int SLOT_OPT_HIGH   = 14;
    private static final int SLOT_UNLIST     = 15;
    private static final int SLOT_BACK       = 16;

    // Renter view
    private static final int SLOT_RENT_NOW   = 13;

    private final ObmeRen plugin;

    public RentGUI(ObmeRen plugin) { this.plugin = plugin; }

    // ══════════════════════════════════════════════════════════════════════════
    // OPEN
    // ══════════════════════════════════════════════════════════════════════════
    public void open(Player player, Block spawnerBlock) {
        // If the manager has no data for this block, nothing opens and no sound plays.
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(spawnerBlock);
        if (data == null) return;

        Component title = Component.text("Spawner Rent", NamedTextColor.DARK_GREEN)
            .decoration(TextDecoration.BOLD, true);

        // The holder is created first so createInventory can bind it, and it receives the finished
        // inventory afterwards; handleClick later recovers the block through it.
        RentGUIHolder holder = new RentGUIHolder(spawnerBlock, data);
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);
        fillBorder(inv);

        // Any player with obmeren.admin gets the owner layout for every spawner, so they can list,
        // unlist or terminate on the owner's behalf.
        boolean isOwner = data.getOwner().equals(player.getUniqueId()) ||
                          player.hasPermission("obmeren.admin");

        if (isOwner) {
            populateOwnerView(inv, data, player);
        } else {
            populateRenterView(inv, data, player);
        }

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    // ── Owner view ────────────────────────────────────────────────────────────
    private void populateOwnerView(Inventory inv, SpawnerData data, Player player) {
        inv.setItem(SLOT_INFO, createStatusItem(data));

        // Rented takes precedence over listed, so slot 15 shows Terminate while a rental is
        // active; the three list tiers appear only when neither flag is set.
        if (data.isRented()) {
            inv.setItem(SLOT_UNLIST, createTerminateItem(data));
        } else if (data.isForRent()) {
            inv.setItem(SLOT_UNLIST, createUnlistItem());
        } else {
            // Show 3 price tiers
            double base = plugin.getConfigManager().getConfig()
                .getDouble("shop.price-per-charge", 10.0);
            // Tier prices are multiples of the configured per-charge price: with the default 10.0
            // they are 50, 150 and 350 per hour. handleClick repeats these multipliers, so change
            // both together.
            double low  = base * 5;
            double med  = base * 15;
            double high = base * 35;

            inv.setItem(SLOT_OPT_LOW,  createListItem("Low",  low,  Material.COPPER_INGOT));
            inv.setItem(SLOT_OPT_MED,  createListItem("Med",  med,  Material.GOLD_INGOT));
            inv.setItem(SLOT_OPT_HIGH, createListItem("High", high, Material.DIAMOND));
        }

        inv.setItem(SLOT_BACK, createBackItem());
    }

    private ItemStack createStatusItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Rent Status", NamedTextColor.AQUA)
            .decoration(TextDecoration.ITALIC, false)
            .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));

        if (data.isRented()) {
            // Whole hours left, truncated by integer division: 5,400,000 ms remaining shows as 1h.
            long remaining = data.getRentExpiry() - System.currentTimeMillis();
            long hours = remaining / 3_600_000L;
            lore.add(Component.text("Status: RENTED", NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
            // getName can return null for a player the server does not know, hence the Unknown
            // fallback; the offline-player lookup is made twice.
            lore.add(Component.text()
                .append(Component.text("Renter: ", NamedTextColor.GRAY))
                .append(Component.text(Bukkit.getOfflinePlayer(data.getRenterId()).getName() != null
                        ? Bukkit.getOfflinePlayer(data.getRenterId()).getName() : "Unknown",
                    NamedTextColor.WHITE))
                .decoration(TextDecoration.ITALIC, false).build());
            lore.add(Component.text()
                .append(Component.text("Expires in: ", NamedTextColor.GRAY))
                .append(Component.text(hours + "h", NamedTextColor.WHITE))
                .decoration(TextDecoration.ITALIC, false).build());
        } else if (data.isForRent()) {
            lore.add(Component.text("Status: LISTED FOR RENT", NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));
            lore.add(Component.text()
                .append(Component.text("Price: ", NamedTextColor.GRAY))
                .append(Component.text(plugin.getEconomyManager().format(data.getRentPricePerHour()) + "/hr",
                    NamedTextColor.YELLOW))
                .decoration(TextDecoration.ITALIC, false).build());
        } else {
            lore.add(Component.text("Status: Not listed", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        }

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createListItem(String label, double pricePerHour, Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Total earn is the hourly price times the configured rental length, which defaults to
        // 24h, so the Med tier at 150/hr shows 3,600.
        int hours = plugin.getConfigManager().getConfig().getInt("rent.duration-hours", 24);
        meta.displayName(Component.text("List — " + label + " Price", NamedTextColor.GREEN)
            .decoration(TextDecoration.ITALIC, false)
            .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(Component.text()
            .append(Component.text("Price/hr: ", NamedTextColor.GRAY))
            .append(Component.text(plugin.getEconomyManager().format(pricePerHour), NamedTextColor.YELLOW))
            .decoration(TextDecoration.ITALIC, false).build());
        lore.add(Component.text()
            .append(Component.text("Rental period: ", NamedTextColor.GRAY))
            .append(Component.text(hours + "h", NamedTextColor.WHITE))
            .decoration(TextDecoration.ITALIC, false).build());
        lore.add(Component.text()
            .append(Component.text("Total earn: ", NamedTextColor.GRAY))
            .append(Component.text(plugin.getEconomyManager().format(pricePerHour * hours), NamedTextColor.GOLD))
            .decoration(TextDecoration.ITALIC, false).build());
        lore.add(Component.text(""));
        lore.add(Component.text("Click to list at this price.", NamedTextColor.GREEN)
            .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createUnlistItem() {
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Unlist from Rent", NamedTextColor.RED)
            .decoration(TextDecoration.ITALIC, false)
            .decoration(TextDecoration.BOLD, true));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createTerminateItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Terminate Rental", NamedTextColor.DARK_RED)
            .decoration(TextDecoration.ITALIC, false)
            .decoration(TextDecoration.BOLD, true));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(Component.text("Ends the current rental immediately.", NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("The renter will be notified.", NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // ── Renter view ───────────────────────────────────────────────────────────
    private void populateRenterView(Inventory inv, SpawnerData data, Player player) {
        inv.setItem(SLOT_INFO, createStatusItem(data));

        // The rent button is added only when isForRent is true; otherwise the renter sees just the
        // status item and Back.
        if (data.isForRent()) {
            int hours = plugin.getConfigManager().getConfig().getInt("rent.duration-hours", 24);
            // The cost covers the whole rental period at once, e.g. 50/hr over 24h comes to 1,200.
            double total = data.getRentPricePerHour() * hours;
            // canAfford only picks the button's material, colours and wording; handleClick does
            // not consult it before calling rent.
            boolean canAfford = plugin.getEconomyManager().has(player, total);

            ItemStack rentBtn = new ItemStack(canAfford ? Material.EMERALD : Material.BARRIER);
            ItemMeta meta = rentBtn.getItemMeta();
            meta.displayName(Component.text("Rent this Spawner",
                    canAfford ? NamedTextColor.GREEN : NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

            List<Component> lore = new ArrayList<>();
            lore.add(Component.text(""));
            lore.add(Component.text()
                .append(Component.text("Cost: ", NamedTextColor.GRAY))
                .append(Component.text(plugin.getEconomyManager().format(total) + " for " + hours + "h",
                    canAfford ? NamedTextColor.YELLOW : NamedTextColor.RED))
                .decoration(TextDecoration.ITALIC, false).build());
            lore.add(Component.text(""));
            lore.add(Component.text(canAfford ? "Click to rent!" : "Cannot afford.",
                    canAfford ? NamedTextColor.GREEN : NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false));
            meta.lore(lore);
            rentBtn.setItemMeta(meta);
            inv.setItem(SLOT_RENT_NOW, rentBtn);
        }

        inv.setItem(SLOT_BACK, createBackItem());
    }

    private ItemStack createBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Back", NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CLICK
    // ══════════════════════════════════════════════════════════════════════════
    public void handleClick(Player player, int slot, RentGUIHolder holder) {
        // The data is fetched again rather than taken from the holder, so each click acts on the
        // spawner's current state; ownership is re-checked for the same reason.
        Block block = holder.getSpawnerBlock();
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(block);
        if (data == null) return;

        SpawnerRentManager rm = plugin.getSpawnerRentManager();
        boolean isOwner = data.getOwner().equals(player.getUniqueId()) ||
                          player.hasPermission("obmeren.admin");

        // Back is handled before the owner check. It closes this menu and opens the main spawner
        // menu two ticks later in a scheduled task.
        if (slot == SLOT_BACK) {
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () ->
                new SpawnerGUI(plugin).open(player, block), 2L);
            return;
        }

        if (isOwner) {
            double base = plugin.getConfigManager().getConfig()
                .getDouble("shop.price-per-charge", 10.0);

            // Each tier uses the same not-listed, not-rented test as when it was drawn, so a stale
            // slot cannot list the spawner again; the price is recomputed from the current config.
            if (slot == SLOT_OPT_LOW  && !data.isForRent() && !data.isRented()) rm.listForRent(player, data, base * 5);
            if (slot == SLOT_OPT_MED  && !data.isForRent() && !data.isRented()) rm.listForRent(player, data, base * 15);
            if (slot == SLOT_OPT_HIGH && !data.isForRent() && !data.isRented()) rm.listForRent(player, data, base * 35);
            if (slot == SLOT_UNLIST) {
                // Slot 15 terminates when the spawner is rented and unlists when it is only
                // listed, matching the item drawn there.
                if (data.isRented())       rm.terminateRental(data);
                else if (data.isForRent()) rm.unlist(player, data);
            }
        } else {
            // Slot 13 means rent only in the renter layout; for owners the same slot is the Med
            // tier above.
            if (slot == SLOT_RENT_NOW && data.isForRent()) rm.rent(player, data);
        }

        // Re-open
        player.closeInventory();
        // Every click other than Back closes the menu and reopens it after two ticks, including
        // clicks on border panes or empty slots, so the items are rebuilt from fresh data.
        Bukkit.getScheduler().runTaskLater(plugin, () -> open(player, block), 2L);
    }

    /**
     * Covers the top and bottom rows and both ends of the middle row, leaving slots 10–16 free for
     * buttons.
     */
    private void fillBorder(Inventory inv) {
        ItemStack pane = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
        // A single-space name hides the pane's default item name in its tooltip; one ItemStack is
        // reused for every border slot.
        ItemMeta m = pane.getItemMeta(); m.displayName(Component.text(" "));
        pane.setItemMeta(m);
        for (int i = 0; i < 9;  i++) inv.setItem(i, pane);
        for (int i = 18; i < 27; i++) inv.setItem(i, pane);
        inv.setItem(9,  pane);
        inv.setItem(17, pane);
    }
}
