package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * A spawner's own 45-slot menu, opened by a right-click on it and by the back buttons of the
 * menus it leads to.
 *
 *   13: spawner state
 *   19: buy charges (UpgradeGUI)   21: passive upgrades   23: spawn history   25: rent
 *   29: switch on or off           33: start a fusion
 *   40: close
 */
public class SpawnerGUI {

    private static final int SLOT_INFO    = 13;
    private static final int SLOT_UPGRADE = 19;
    private static final int SLOT_PASSIVE = 21;
    private static final int SLOT_HISTORY = 23;
    private static final int SLOT_RENT    = 25;
    private static final int SLOT_TOGGLE  = 29;
    private static final int SLOT_FUSION  = 33;
    private static final int SLOT_CLOSE   = 40;

    private final ObmeRen plugin;

    public SpawnerGUI(ObmeRen plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Block spawnerBlock) {
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(spawnerBlock);
        // Without data there is nothing to show, so no menu opens.
        if (data == null) {
            player.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("spawner.data-not-found",
                            "&cSpawner data not found!")));
            return;
        }
        // Only the owner, an admin or the current renter gets the menu.
        if (!plugin.getSpawnerRentManager().canInteract(player, data)) {
            plugin.getMessageUtil().send(player, "spawner.not-owner");
            return;
        }

        Component title = Component.text(ItemUtil.formatMobName(data.getMobType().name()) + " Spawner",
                        NamedTextColor.DARK_AQUA)
                .decoration(TextDecoration.BOLD, true);

        // The holder is needed to create the inventory, and is linked back to it right after.
        SpawnerGUIHolder holder = new SpawnerGUIHolder(spawnerBlock);
        Inventory inv = Bukkit.createInventory(holder, 45, title);
        holder.setInventory(inv);

        populate(inv, data);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    public void handleClick(Player player, int slot, SpawnerGUIHolder holder) {
        Block block = holder.getSpawnerBlock();
        // Read again from the block, so a click acts on the spawner as it is now. A spawner broken
        // while the menu was open just closes it.
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(block);
        if (data == null) {
            player.closeInventory();
            return;
        }

        switch (slot) {
            case SLOT_UPGRADE -> openNext(player, () -> new UpgradeGUI(plugin).open(player, data, block));
            case SLOT_PASSIVE -> openNext(player, () -> new PassiveUpgradeGUI(plugin).open(player, block));
            case SLOT_HISTORY -> openNext(player, () -> new HistoryGUI(plugin).open(player, block));
            case SLOT_RENT    -> openNext(player, () -> new RentGUI(plugin).open(player, block));
            case SLOT_TOGGLE  -> toggle(player, block, data, holder);
            case SLOT_FUSION  -> {
                // The fusion manager tells the player what to do; the next right-click on a second
                // spawner completes it.
                plugin.getSpawnerFusionManager().enterFusionMode(player, block);
                player.closeInventory();
                plugin.getSoundManager().playSound(player, "gui-click");
            }
            case SLOT_CLOSE   -> player.closeInventory();
            // The state item and the panes do nothing.
            default -> { }
        }
    }

    /**
     * Closes this menu and opens the next one two ticks later, after the close has gone through,
     * as the back buttons of those menus do on their way here.
     */
    private void openNext(Player player, Runnable opener) {
        player.closeInventory();
        plugin.getSoundManager().playSound(player, "gui-click");
        Bukkit.getScheduler().runTaskLater(plugin, opener, 2L);
    }

    private void toggle(Player player, Block block, SpawnerData data, SpawnerGUIHolder holder) {
        boolean active = !data.isActive();
        data.setActive(active);
        // Saving also refreshes the hologram, which shows the new state.
        plugin.getSpawnerManager().saveSpawnerData(block, data);

        String key = active ? "spawner.activated" : "spawner.deactivated";
        String def = active ? "&aSpawner switched on." : "&cSpawner switched off.";
        player.sendMessage(plugin.getMessageUtil().colorize(
                plugin.getConfigManager().getLang().getString(key, def)));
        plugin.getSoundManager().playSound(player, active ? "gui-toggle-on" : "gui-toggle-off");

        // The open menu is redrawn in place, so the state item and the switch show the new state.
        populate(holder.getInventory(), data);
    }

    private void populate(Inventory inv, SpawnerData data) {
        // Panes first; every button below replaces the pane in its slot.
        ItemStack pane = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
        ItemMeta pm = pane.getItemMeta();
        // A single space keeps the pane from showing its default item name.
        pm.displayName(Component.text(" "));
        pane.setItemMeta(pm);
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, pane);

        inv.setItem(SLOT_INFO, createInfoItem(data));

        inv.setItem(SLOT_UPGRADE, button(Material.EXPERIENCE_BOTTLE, "Buy Charges", NamedTextColor.YELLOW,
                "Add charges to this spawner."));
        inv.setItem(SLOT_PASSIVE, button(Material.NETHER_STAR, "Passive Upgrades", NamedTextColor.LIGHT_PURPLE,
                "Looting, efficiency, wisdom and amount."));
        inv.setItem(SLOT_HISTORY, button(Material.BOOK, "Spawn History", NamedTextColor.AQUA,
                "The latest spawns of this spawner."));
        inv.setItem(SLOT_RENT, button(Material.EMERALD, "Rent", NamedTextColor.GREEN,
                "List this spawner for rent, or rent it."));

        inv.setItem(SLOT_TOGGLE, data.isActive()
                ? button(Material.LIME_DYE, "Spawner: ON", NamedTextColor.GREEN, "Click to switch it off.")
                : button(Material.GRAY_DYE, "Spawner: OFF", NamedTextColor.RED, "Click to switch it on."));
        inv.setItem(SLOT_FUSION, button(Material.ANVIL, "Fuse Spawners", NamedTextColor.GOLD,
                "Then right-click a second spawner of the same mob to merge its charges into this one."));

        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta cm = close.getItemMeta();
        cm.displayName(Component.text("Close", NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        close.setItemMeta(cm);
        inv.setItem(SLOT_CLOSE, close);
    }

    private ItemStack createInfoItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(ItemUtil.formatMobName(data.getMobType().name()) + " Spawner",
                        NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(PlayerSpawnersGUI.row("Charges", data.getCharges() + "/" + data.getMaxCharges(),
                data.isLowCharges() ? NamedTextColor.RED : NamedTextColor.YELLOW));
        lore.add(PlayerSpawnersGUI.row("Status", AdminGUI.statusText(data), AdminGUI.statusColor(data)));
        lore.add(PlayerSpawnersGUI.row("Tier", data.getTier(), NamedTextColor.LIGHT_PURPLE));
        lore.add(PlayerSpawnersGUI.row("Stack", "x" + data.getStackSize(), NamedTextColor.GOLD));
        lore.add(PlayerSpawnersGUI.row("Owner", playerName(data.getOwner()), NamedTextColor.WHITE));
        // A current rental is shown before a listing, as the rent menu does.
        if (data.isRented()) {
            // Whole hours left, rounded down, as the rent menu shows them.
            long hours = (data.getRentExpiry() - System.currentTimeMillis()) / 3_600_000L;
            lore.add(PlayerSpawnersGUI.row("Rent",
                    "rented by " + playerName(data.getRenterId()) + " (" + hours + "h left)", NamedTextColor.YELLOW));
        } else if (data.isForRent()) {
            lore.add(PlayerSpawnersGUI.row("Rent",
                    "listed at " + plugin.getEconomyManager().format(data.getRentPricePerHour()) + "/hr",
                    NamedTextColor.GREEN));
        } else {
            lore.add(PlayerSpawnersGUI.row("Rent", "not listed", NamedTextColor.GRAY));
        }
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * getName is null for a player the server has never seen.
     */
    private String playerName(UUID id) {
        String name = Bukkit.getOfflinePlayer(id).getName();
        return name != null ? name : "Unknown";
    }

    private ItemStack button(Material material, String label, NamedTextColor color, String hint) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(label, color)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        meta.lore(List.of(
                Component.text(""),
                Component.text(hint, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
        ));
        item.setItemMeta(meta);
        return item;
    }
}
