/*
 * Builds and runs a 45-slot chest menu for buying extra charges for one spawner. open fills every
 * slot with a background pane, then places a spawner info item, up to four price tiers read from
 * config, the player's balance and a back arrow. The UpgradeGUIHolder attached to the inventory
 * carries the spawner data and block, so handleClick can act on a slot without other lookups. A
 * successful purchase takes money, raises both the cap and the charge count, saves, and reopens
 * the menu so every item shows the new numbers.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.EconomyManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;
import dev.obmeren.utils.MessageUtil;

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

public class UpgradeGUI {

    private final ObmeRen plugin;
    private final SpawnerManager spawnerManager;
    private final EconomyManager economyManager;
    private final MessageUtil messageUtil;

    /**
     * Inventory slots for the tiers, in the order of the configured list; with 45 slots (five rows
     * of nine) these sit spaced apart in the third row. Tiers past the fourth are never shown, and
     * missing tiers leave their slot as background pane.
     */
    private static final int[] TIER_SLOTS = {19, 21, 23, 25};

    public UpgradeGUI(ObmeRen plugin) {
        this.plugin = plugin;
        this.spawnerManager = plugin.getSpawnerManager();
        this.economyManager = plugin.getEconomyManager();
        this.messageUtil = plugin.getMessageUtil();
    }

    /**
     * Slot 4 is the middle of the top row, 31 the middle of the fourth row and 40 the middle of
     * the bottom row; handleClick relies on 40 being the back button and on TIER_SLOTS matching
     * what is placed here.
     */
    public void open(Player player, SpawnerData data, Block spawnerBlock) {
        String mobName = ItemUtil.formatMobName(data.getMobType().name());
        Component title = Component.text("Upgrade: " + mobName + " Spawner", NamedTextColor.AQUA);

        UpgradeGUIHolder holder = new UpgradeGUIHolder(data, spawnerBlock);
        Inventory inv = Bukkit.createInventory(holder, 45, title);

        // The fill comes first so the specific items placed afterwards overwrite it.
        fillBackground(inv, Material.CYAN_STAINED_GLASS_PANE);

        inv.setItem(4, createInfoItem(data));

        List<Integer> tiers = getTiers();
        double pricePerCharge = plugin.getConfigManager().getConfig().getDouble("shop.price-per-charge", 10.0);
        for (int i = 0; i < Math.min(tiers.size(), TIER_SLOTS.length); i++) {
            int amount = tiers.get(i);
            // Price scales linearly with the tier, e.g. 1000 charges at the default 10.0 per
            // charge costs 10000.0.
            double price = amount * pricePerCharge;
            inv.setItem(TIER_SLOTS[i], createTierItem(amount, price, player, data));
        }

        inv.setItem(31, createBalanceItem(player));

        inv.setItem(40, createBackButton());

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    /**
     * Reopening builds a fresh inventory, so charge counts, affordability colours and the balance
     * are all recomputed.
     */
    public void refresh(Player player, SpawnerData data, Block spawnerBlock) {
        open(player, data, spawnerBlock);
    }

    public void handleClick(Player player, int slot, UpgradeGUIHolder holder) {
        SpawnerData data = holder.getData();
        Block spawnerBlock = holder.getSpawnerBlock();

        // The back arrow closes this menu and opens the spawner menu two ticks later, so the new
        // inventory is not opened while the current click is still being handled.
        if (slot == 40) {
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> new SpawnerGUI(plugin).open(player, spawnerBlock), 2L);
            return;
        }

        // Tiers and the price are read from config again at click time, so the amount charged
        // follows the current config rather than whatever the open menu displayed.
        List<Integer> tiers = getTiers();
        double pricePerCharge = plugin.getConfigManager().getConfig().getDouble("shop.price-per-charge", 10.0);
        for (int i = 0; i < Math.min(tiers.size(), TIER_SLOTS.length); i++) {
            if (slot != TIER_SLOTS[i]) continue;

            int amount = tiers.get(i);
            double price = amount * pricePerCharge;

            // All three checks return before any money moves; spawner data is only changed after
            // withdraw reports success.
            if (!economyManager.isEnabled()) {
                player.sendMessage(messageUtil.colorize("&cEconomy is not available!"));
                plugin.getSoundManager().playSound(player, "gui-error");
                return;
            }

            if (!economyManager.has(player, price)) {
                messageUtil.send(player, "upgrade.no-money",
                        MessageUtil.placeholders("price", economyManager.format(price)));
                plugin.getSoundManager().playSound(player, "gui-error");
                return;
            }

            if (!economyManager.withdraw(player, price)) {
                messageUtil.send(player, "upgrade.failed");
                plugin.getSoundManager().playSound(player, "gui-error");
                return;
            }

            // The cap and the charge count both grow by the tier amount, e.g. 300/1000 buying 500
            // becomes 800/1500, as the tier's After line predicted.
            data.setMaxCharges(data.getMaxCharges() + amount);
            data.addCharges(amount);

            spawnerManager.saveSpawnerData(spawnerBlock, data);
            // The saved count has gone up, so any earlier low-charge warning for this location is
            // cleared.
            spawnerManager.resetLowChargeWarning(spawnerManager.getLocationKey(spawnerBlock));

            messageUtil.send(player, "upgrade.purchased",
                    MessageUtil.placeholders("amount", String.valueOf(amount), "price", economyManager.format(price)));
            plugin.getSoundManager().playSound(player, "gui-purchase");

            refresh(player, data, spawnerBlock);
            return;
        }

        // Reached for any slot that is neither the back button nor a tier, including background
        // panes.
        plugin.getSoundManager().playSound(player, "gui-click");
    }

    private ItemStack createInfoItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();

        String mobName = ItemUtil.formatMobName(data.getMobType().name());
        meta.displayName(Component.text()
                .append(Component.text("⚡ ", NamedTextColor.AQUA))
                .append(Component.text(mobName + " Spawner", NamedTextColor.GOLD))
                .decoration(TextDecoration.ITALIC, false)
                .build());

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        // The count turns red when the spawner reports low charges, yellow otherwise; italic is
        // switched off because item names and lore otherwise render in italics.
        lore.add(Component.text()
                .append(Component.text("Charges: ", NamedTextColor.GRAY))
                .append(Component.text(data.getCharges() + "/" + data.getMaxCharges(),
                        data.isLowCharges() ? NamedTextColor.RED : NamedTextColor.YELLOW))
                .decoration(TextDecoration.ITALIC, false)
                .build());
        lore.add(Component.text(""));
        lore.add(Component.text("Select a tier below to add more charges.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * The bottle stack size hints at tier size: one bottle per 500 charges, clamped to 1..64, so
     * 5000 shows 10 bottles, 200 shows 1 and 40000 shows 64.
     */
    private ItemStack createTierItem(int amount, double price, Player player, SpawnerData data) {
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        item.setAmount(Math.max(1, Math.min(64, amount / 500)));
        ItemMeta meta = item.getItemMeta();

        // With the economy disabled, canAfford is false, so the tier reads red "Not enough money!"
        // and the price falls back to the raw double instead of the economy's formatting.
        boolean canAfford = economyManager.isEnabled() && economyManager.has(player, price);
        NamedTextColor priceColor = canAfford ? NamedTextColor.GREEN : NamedTextColor.RED;

        meta.displayName(Component.text("+" + amount + " Charges", NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(Component.text()
                .append(Component.text("Price: ", NamedTextColor.GRAY))
                .append(Component.text(economyManager.isEnabled() ? economyManager.format(price) : String.valueOf(price), priceColor))
                .decoration(TextDecoration.ITALIC, false)
                .build());
        // Preview of both numbers after buying, matching the update handleClick applies.
        lore.add(Component.text()
                .append(Component.text("After: ", NamedTextColor.GRAY))
                .append(Component.text((data.getCharges() + amount) + "/" + (data.getMaxCharges() + amount), NamedTextColor.AQUA))
                .decoration(TextDecoration.ITALIC, false)
                .build());
        lore.add(Component.text(""));

        if (canAfford) {
            lore.add(Component.text("Click to purchase!", NamedTextColor.GREEN)
                    .decoration(TextDecoration.ITALIC, false));
        } else {
            lore.add(Component.text("Not enough money!", NamedTextColor.RED)
                    .decoration(TextDecoration.ITALIC, false));
        }

        meta.lore(lore);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Balance is read once when the menu is built; it changes on screen only when the menu is
     * reopened after a purchase.
     */
    private ItemStack createBalanceItem(Player player) {
        ItemStack item = new ItemStack(Material.GOLD_INGOT);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text("Your Balance", NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(Component.text(economyManager.isEnabled()
                ? economyManager.format(economyManager.getBalance(player))
                : "Economy unavailable", NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text("Back to Spawner Menu", NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));

        item.setItemMeta(meta);
        return item;
    }

    private void fillBackground(Inventory inv, Material material) {
        ItemStack pane = new ItemStack(material);
        ItemMeta meta = pane.getItemMeta();
        // A single-space name makes hovering a filler pane show a blank name instead of the
        // material's.
        meta.displayName(Component.text(" "));
        pane.setItemMeta(meta);

        // The same ItemStack is passed for every slot.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, pane);
        }
    }

    /**
     * A missing or empty shop.upgrade.tiers list falls back to 500, 1000, 5000 and 10000 charges.
     */
    private List<Integer> getTiers() {
        List<Integer> configured = plugin.getConfigManager().getConfig().getIntegerList("shop.upgrade.tiers");
        if (!configured.isEmpty()) return configured;
        return List.of(500, 1000, 5000, 10000);
    }
}
