/*
 * Builds and drives a 45-slot chest menu for buying and refunding four passive upgrade levels on a
 * spawner. The menu shows an info item, a buy button and an optional downgrade button for each
 * upgrade type. open builds the inventory with a PassiveUpgradeGUIHolder so that later clicks can
 * find the spawner block. handleClick routes each clicked slot to purchaseUpgrade,
 * downgradeUpgrade or the back action. Both change paths write the level into SpawnerData, save it
 * through the spawner manager, then call populate to redraw the same open inventory in place.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.EconomyManager;
import dev.obmeren.managers.PassiveUpgradeManager;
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
 * Spawner Passive upgrade GUI (looting / efficiency / wisdom / amount tiers).
 *
 * Shows current level of each passive upgrade and a buy button to go to the next tier.
 * Layout (45 slots):
 *
 *   0  1  2  3  4  5  6  7  8
 *   9  10 11 12 13 14 15 16 17
 *  18  19 20 21 22 23 24 25 26
 *  27  28 29 30 31 32 33 34 35
 *  36  37 38 39 40 41 42 43 44
 *
 * Row 1 (slots 10-16): info items for each upgrade:
 *   10: Looting  12: Efficiency  14: Wisdom  16: Amount
 *
 * Row 2 (slots 19-25): buy buttons:
 *   19: Buy Looting  21: Buy Efficiency  23: Buy Wisdom  25: Buy Amount
 *
 * Row 3 (slots 28-34): downgrade buttons (refund):
 *   28: Down Looting  30: Down Efficiency  32: Down Wisdom  34: Down Amount
 *
 * Bottom (slot 40): Back button
 */
public class PassiveUpgradeGUI {

    /**
     * Kept so that later calls can reach the spawner, config, sound, message and transaction-log
     * services from click handlers.
     */
    private final ObmeRen plugin;
    /**
     * Both managers are read once here, so this GUI keeps whichever instances the plugin returned
     * when it was built.
     */
    private final PassiveUpgradeManager upgradeManager;
    private final EconomyManager economyManager;

    // Slots
    private static final int SLOT_LOOTING_INFO    = 10;
    /**
     * Info slots sit at even columns of the second row, one column apart, and are never matched by
     * slotToType, so clicking them does nothing.
     */
    private static final int SLOT_EFFICIENCY_INFO  = 12;
    private static final int SLOT_WISDOM_INFO     = 14;
    private static final int SLOT_AMOUNT_INFO     = 16;

    /**
     * Each buy slot sits directly below its info slot (info slot + 9).
     */
    private static final int SLOT_LOOTING_BUY     = 19;
    private static final int SLOT_EFFICIENCY_BUY   = 21;
    private static final int SLOT_WISDOM_BUY      = 23;
    private static final int SLOT_AMOUNT_BUY      = 25;

    /**
     * Downgrade slots sit one row below the buy slots (buy slot + 9), in the same column as their
     * info item.
     */
    private static final int SLOT_LOOTING_DOWN    = 28;
    private static final int SLOT_EFFICIENCY_DOWN  = 30;
    private static final int SLOT_WISDOM_DOWN     = 32;
    private static final int SLOT_AMOUNT_DOWN     = 34;

    /**
     * Slot 40 is also in the bottom border row that fillBorder fills, so the back button only
     * shows because populate runs after fillBorder.
     */
    private static final int SLOT_BACK            = 40;

    public PassiveUpgradeGUI(ObmeRen plugin) {
        this.plugin = plugin;
        this.upgradeManager = plugin.getPassiveUpgradeManager();
        this.economyManager = plugin.getEconomyManager();
    }

    /**
     * If the block has no stored spawner data, nothing opens and the player gets no message.
     */
    public void open(Player player, Block spawnerBlock) {
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(spawnerBlock);
        if (data == null) return;

        Component title = Component.text("Passive Upgrades", NamedTextColor.DARK_PURPLE)
                .decoration(TextDecoration.BOLD, true);

        // The holder has to exist before createInventory so the inventory is tied to it, and
        // setInventory closes the loop so holder.getInventory returns this same inventory.
        PassiveUpgradeGUIHolder holder = new PassiveUpgradeGUIHolder(spawnerBlock, data);
        Inventory inv = Bukkit.createInventory(holder, 45, title);
        holder.setInventory(inv);

        // Order matters: populate overwrites slot 40 from the border pane with the back arrow, and
        // swapping these calls would hide the back button.
        fillBorder(inv);
        populate(inv, data, player);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    /**
     * Rewrites all thirteen content slots each time it runs, so it is also used as the refresh
     * after a purchase or downgrade on the already-open inventory.
     */
    private void populate(Inventory inv, SpawnerData data, Player player) {
        // Info items at top
        inv.setItem(SLOT_LOOTING_INFO,    createInfoItem(PassiveUpgradeManager.UpgradeType.LOOTING, data, Material.GOLDEN_SWORD));
        inv.setItem(SLOT_EFFICIENCY_INFO,  createInfoItem(PassiveUpgradeManager.UpgradeType.EFFICIENCY, data, Material.NETHER_STAR));
        inv.setItem(SLOT_WISDOM_INFO,     createInfoItem(PassiveUpgradeManager.UpgradeType.WISDOM, data, Material.EXPERIENCE_BOTTLE));
        inv.setItem(SLOT_AMOUNT_INFO,     createInfoItem(PassiveUpgradeManager.UpgradeType.AMOUNT, data, Material.BLAZE_ROD));

        // Buy buttons
        inv.setItem(SLOT_LOOTING_BUY,     createBuyItem(PassiveUpgradeManager.UpgradeType.LOOTING, data, player));
        inv.setItem(SLOT_EFFICIENCY_BUY,   createBuyItem(PassiveUpgradeManager.UpgradeType.EFFICIENCY, data, player));
        inv.setItem(SLOT_WISDOM_BUY,      createBuyItem(PassiveUpgradeManager.UpgradeType.WISDOM, data, player));
        inv.setItem(SLOT_AMOUNT_BUY,      createBuyItem(PassiveUpgradeManager.UpgradeType.AMOUNT, data, player));

        // Downgrade buttons — null (empty slot) when downgrading is unavailable
        inv.setItem(SLOT_LOOTING_DOWN,    createDowngradeItem(PassiveUpgradeManager.UpgradeType.LOOTING, data));
        // A null item clears the slot, so a button left over from an earlier render disappears
        // once the level reaches 0 or downgrades are turned off.
        inv.setItem(SLOT_EFFICIENCY_DOWN,  createDowngradeItem(PassiveUpgradeManager.UpgradeType.EFFICIENCY, data));
        inv.setItem(SLOT_WISDOM_DOWN,     createDowngradeItem(PassiveUpgradeManager.UpgradeType.WISDOM, data));
        inv.setItem(SLOT_AMOUNT_DOWN,     createDowngradeItem(PassiveUpgradeManager.UpgradeType.AMOUNT, data));

        // Back
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bm = back.getItemMeta();
        bm.displayName(Component.text("Back", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        back.setItemMeta(bm);
        inv.setItem(SLOT_BACK, back);
    }

    /**
     * The info item for an upgrade shows its level as current/max and the current tier's effect.
     */
    private ItemStack createInfoItem(PassiveUpgradeManager.UpgradeType type, SpawnerData data, Material mat) {
        int currentLevel = getCurrentLevel(type, data);
        int maxLevel = upgradeManager.getMaxLevel(type);
        PassiveUpgradeManager.UpgradeTier current = upgradeManager.getCurrentTier(type, currentLevel);

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(prettyName(type), NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));

        // Level text turns gold once current reaches max, for example 3/3. A level of 2 with a
        // maximum of 3 shows 2/3 in white.
        lore.add(Component.text()
                .append(Component.text("Level: ", NamedTextColor.GRAY))
                .append(Component.text(currentLevel + "/" + maxLevel,
                        currentLevel >= maxLevel ? NamedTextColor.GOLD : NamedTextColor.WHITE))
                .decoration(TextDecoration.ITALIC, false)
                .build());

        if (current != null) {
            lore.add(Component.text()
                    .append(Component.text("Effect: ", NamedTextColor.GRAY))
                    .append(Component.text(current.description(), NamedTextColor.AQUA))
                    .decoration(TextDecoration.ITALIC, false)
                    .build());
        } else {
            // Taken when the manager has no tier for the current level, which the lore reads as
            // the upgrade not yet being bought.
            lore.add(Component.text("Effect: Not purchased", NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false));
        }

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Shows a cost and effect for the tier after the current level. When getNextTier returns null,
     * it shows a lore-less MAXED item instead.
     */
    private ItemStack createBuyItem(PassiveUpgradeManager.UpgradeType type, SpawnerData data, Player player) {
        int currentLevel = getCurrentLevel(type, data);
        PassiveUpgradeManager.UpgradeTier next = upgradeManager.getNextTier(type, currentLevel);

        if (next == null) {
            ItemStack item = new ItemStack(Material.LIME_DYE);
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text("MAXED", NamedTextColor.GREEN)
                    .decoration(TextDecoration.ITALIC, false)
                    .decoration(TextDecoration.BOLD, true));
            item.setItemMeta(meta);
            return item;
        }

        // With the economy disabled this is false even if the player has funds, so every unmaxed
        // buy button shows as a red barrier. This only affects the display, and purchaseUpgrade
        // checks funds again when clicked.
        boolean canAfford = economyManager.isEnabled() && economyManager.has(player, next.price());
        ItemStack item = new ItemStack(canAfford ? Material.EMERALD : Material.BARRIER);
        ItemMeta meta = item.getItemMeta();

        // The label uses next.level() from the tier, not currentLevel + 1.
        meta.displayName(Component.text("Upgrade to Level " + next.level(),
                canAfford ? NamedTextColor.GREEN : NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));

        lore.add(Component.text()
                .append(Component.text("Cost: ", NamedTextColor.GRAY))
                .append(Component.text(economyManager.format(next.price()),
                        canAfford ? NamedTextColor.YELLOW : NamedTextColor.RED))
                .decoration(TextDecoration.ITALIC, false)
                .build());

        lore.add(Component.text()
                .append(Component.text("Effect: ", NamedTextColor.GRAY))
                .append(Component.text(next.description(), NamedTextColor.AQUA))
                .decoration(TextDecoration.ITALIC, false)
                .build());

        lore.add(Component.text(""));
        lore.add(Component.text(canAfford ? "Click to purchase!" : "Cannot afford.",
                canAfford ? NamedTextColor.GREEN : NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // --- Passive upgrade downgrade (level -> level - 1, refund a fraction) ---

    /** config.yml passive-upgrade-downgrade.enabled (defaults to true) */
    private boolean isDowngradeEnabled() {
        // Read from config each call, so a changed value is seen on the next render or click
        // without reopening.
        return plugin.getConfigManager().getConfig()
                .getBoolean("passive-upgrade-downgrade.enabled", true);
    }

    /**
     * The refund is a percentage of the price of the tier being removed, with the percentage
     * clamped to 0..100. For example, a price of 1000 at 50 gives 500, at 150 gives 1000, and at
     * -10 gives 0.
     */
    private double getDowngradeRefund(PassiveUpgradeManager.UpgradeTier current) {
        double pct = plugin.getConfigManager().getConfig()
                .getDouble("passive-upgrade-downgrade.refund-percentage", 50.0);
        return current.price() * Math.max(0, Math.min(100, pct)) / 100.0;
    }

    /**
     * Returns null, which leaves an empty slot, when downgrades are disabled, the level is 0 or
     * below, or the current level has no tier.
     */
    private ItemStack createDowngradeItem(PassiveUpgradeManager.UpgradeType type, SpawnerData data) {
        int currentLevel = getCurrentLevel(type, data);
        PassiveUpgradeManager.UpgradeTier current = upgradeManager.getCurrentTier(type, currentLevel);
        if (!isDowngradeEnabled() || currentLevel <= 0 || current == null) return null;

        // Tier for the level the upgrade would drop to. At level 1 this looks up level 0, and a
        // null result is shown as None.
        PassiveUpgradeManager.UpgradeTier lower = upgradeManager.getCurrentTier(type, currentLevel - 1);
        double refund = getDowngradeRefund(current);

        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Downgrade to Level " + (currentLevel - 1), NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        // The refund line is left out when the economy is off or the clamped refund is 0, for
        // example with refund-percentage set to 0.
        if (economyManager.isEnabled() && refund > 0) {
            lore.add(Component.text()
                    .append(Component.text("Refund: ", NamedTextColor.GRAY))
                    .append(Component.text(economyManager.format(refund), NamedTextColor.YELLOW))
                    .decoration(TextDecoration.ITALIC, false)
                    .build());
        }
        // New effect after downgrade
        lore.add(Component.text()
                .append(Component.text("New effect: ", NamedTextColor.GRAY))
                .append(Component.text(lower != null ? lower.description() : "None", NamedTextColor.AQUA))
                .decoration(TextDecoration.ITALIC, false)
                .build());
        lore.add(Component.text(""));
        lore.add(Component.text("Shift-click to downgrade.", NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Lowers one upgrade by exactly one level and pays the refund. It is reached only from a
     * shift-click on a downgrade slot.
     */
    private void downgradeUpgrade(Player player, SpawnerData data, Block block,
                                  PassiveUpgradeManager.UpgradeType type, Inventory inv) {
        // Checked again at click time as well as when the button is drawn, so a button shown
        // earlier does nothing once the setting is false.
        if (!isDowngradeEnabled()) return;
        // Only the owner, or a player with obmeren.admin, may change the spawner.
        if (!data.getOwner().equals(player.getUniqueId()) && !player.hasPermission("obmeren.admin")) {
            // Non-owners get a message and nothing changes. The same ownership rule guards
            // purchaseUpgrade.
            player.sendMessage(plugin.getMessageUtil().colorize("&cYou don't own this spawner!"));
            return;
        }

        // The level is read again from data here instead of trusting what the button showed.
        int currentLevel = getCurrentLevel(type, data);
        PassiveUpgradeManager.UpgradeTier current = upgradeManager.getCurrentTier(type, currentLevel);
        // Guards against a click on a level-0 upgrade, which would otherwise set the level to -1.
        if (currentLevel <= 0 || current == null) return;

        // Lower and save the level, then pay out the refund.
        double refund = economyManager.isEnabled() ? getDowngradeRefund(current) : 0.0;
        // The level is lowered and saved before the deposit, so the stored level already reflects
        // the refund when money is paid. With the economy off, the refund is 0 and no deposit is
        // made.
        setLevel(type, data, currentLevel - 1);
        plugin.getSpawnerManager().saveSpawnerData(block, data);
        if (refund > 0) economyManager.deposit(player, refund);

        // With a refund of 0, the log and the chat message below still print the formatted zero
        // amount. A downgrade from 2 logs as L2 -> L1.
        plugin.getTransactionLogger().logCustom("[PASSIVE-DOWNGRADE] " + player.getName() + " downgraded " + type.name()
                + " L" + currentLevel + " -> L" + (currentLevel - 1)
                + " (refund " + economyManager.format(refund) + ") on " + data.getMobType().name() + " spawner");

        // The lang key can override the text, and the default is used when the key is absent. The
        // {type}, {level} and {refund} placeholders are replaced with plain string substitution.
        String msg = plugin.getConfigManager().getLang().getString("passive-upgrade.downgraded",
                "&eDowngraded &b{type} &eto level &6{level}&e. Refund: &6{refund}");
        player.sendMessage(plugin.getMessageUtil().colorize(msg
                .replace("{type}", prettyName(type))
                .replace("{level}", String.valueOf(currentLevel - 1))
                .replace("{refund}", economyManager.format(refund))));
        plugin.getSoundManager().playSound(player, "gui-toggle-off");

        // Redraws every button, so a downgrade from 1 to 0 removes that downgrade button.
        populate(inv, data, player);
    }

    /**
     * Spawner data is fetched again from the spawner manager using the holder's block, not taken
     * from the data object the holder stored when the menu opened.
     */
    public void handleClick(Player player, Inventory inv, int slot, boolean shiftClick, PassiveUpgradeGUIHolder holder) {
        Block block = holder.getSpawnerBlock();
        SpawnerData data = plugin.getSpawnerManager().getSpawnerData(block);
        if (data == null) return;

        // Back closes this menu and opens the main spawner menu 2 ticks later through the
        // scheduler, rather than opening it inside the same click handling.
        if (slot == SLOT_BACK) {
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin,
                    () -> new SpawnerGUI(plugin).open(player, block), 2L);
            return;
        }

        // Downgrade (shift-confirm)
        PassiveUpgradeManager.UpgradeType downType = downgradeSlotToType(slot);
        // Downgrade slots are checked before buy slots. A plain click only prints a prompt, and
        // only a shift-click lowers the level.
        if (downType != null) {
            if (shiftClick) downgradeUpgrade(player, data, block, downType, inv);
            else player.sendMessage(plugin.getMessageUtil().colorize("&7Shift-click to confirm the downgrade."));
            return;
        }

        // Purchase
        PassiveUpgradeManager.UpgradeType type = slotToType(slot);
        // Info, border and empty slots map to no type, so clicks there are ignored here.
        if (type == null) return;

        purchaseUpgrade(player, data, block, type, inv, holder);
    }

    private void purchaseUpgrade(Player player, SpawnerData data, Block block,
                                 PassiveUpgradeManager.UpgradeType type, Inventory inv, PassiveUpgradeGUIHolder holder) {
        // Check order is ownership, then maxed, then economy available, then funds. Only the maxed
        // and no-funds failures play the error sound.
        if (!data.getOwner().equals(player.getUniqueId()) && !player.hasPermission("obmeren.admin")) {
            player.sendMessage(plugin.getMessageUtil().colorize("&cYou don't own this spawner!"));
            return;
        }

        int currentLevel = getCurrentLevel(type, data);
        PassiveUpgradeManager.UpgradeTier next = upgradeManager.getNextTier(type, currentLevel);

        if (next == null) {
            player.sendMessage(plugin.getMessageUtil().colorize("&eThis upgrade is already maxed!"));
            plugin.getSoundManager().playSound(player, "gui-error");
            return;
        }

        if (!economyManager.isEnabled()) {
            player.sendMessage(plugin.getMessageUtil().colorize("&cEconomy is not available."));
            return;
        }

        // The price comes from the next tier. The no-money text replaces {price} with the
        // formatted amount.
        if (!economyManager.has(player, next.price())) {
            String msg = plugin.getConfigManager().getLang().getString("passive-upgrade.no-money",
                    "&cYou need &e{price} &cfor this upgrade!");
            player.sendMessage(plugin.getMessageUtil().colorize(msg
                    .replace("{price}", economyManager.format(next.price()))));
            plugin.getSoundManager().playSound(player, "gui-error");
            return;
        }

        // Deduct
        economyManager.withdraw(player, next.price());

        // Apply upgrade
        setLevel(type, data, next.level());
        // Saving right after the change means a server stop after this point keeps the new level.
        plugin.getSpawnerManager().saveSpawnerData(block, data);

        // A log line reads, for example, "[PASSIVE-UPGRADE] name bought LOOTING L2 for <price> on
        // <mob> spawner".
        plugin.getTransactionLogger().logCustom("[PASSIVE-UPGRADE] " + player.getName() + " bought " + type.name()
                + " L" + next.level() + " for " + economyManager.format(next.price())
                + " on " + data.getMobType().name() + " spawner");

        String msg = plugin.getConfigManager().getLang().getString("passive-upgrade.purchased",
                "&aPurchased &b{type} &aupgrade level &e{level}&a for &6{price}&a!");
        player.sendMessage(plugin.getMessageUtil().colorize(msg
                .replace("{type}", prettyName(type))
                .replace("{level}", String.valueOf(next.level()))
                .replace("{price}", economyManager.format(next.price()))));
        plugin.getSoundManager().playSound(player, "gui-toggle-on");

        // Refresh GUI
        populate(inv, data, player);
    }

    /**
     * Maps only the four buy slots to a type, and any other slot gives null.
     */
    private PassiveUpgradeManager.UpgradeType slotToType(int slot) {
        return switch (slot) {
            case SLOT_LOOTING_BUY -> PassiveUpgradeManager.UpgradeType.LOOTING;
            case SLOT_EFFICIENCY_BUY -> PassiveUpgradeManager.UpgradeType.EFFICIENCY;
            case SLOT_WISDOM_BUY -> PassiveUpgradeManager.UpgradeType.WISDOM;
            case SLOT_AMOUNT_BUY -> PassiveUpgradeManager.UpgradeType.AMOUNT;
            default -> null;
        };
    }

    /**
     * Maps only the four downgrade slots. Keeping it separate from slotToType lets handleClick
     * tell buying from refunding by slot alone.
     */
    private PassiveUpgradeManager.UpgradeType downgradeSlotToType(int slot) {
        return switch (slot) {
            case SLOT_LOOTING_DOWN -> PassiveUpgradeManager.UpgradeType.LOOTING;
            case SLOT_EFFICIENCY_DOWN -> PassiveUpgradeManager.UpgradeType.EFFICIENCY;
            case SLOT_WISDOM_DOWN -> PassiveUpgradeManager.UpgradeType.WISDOM;
            case SLOT_AMOUNT_DOWN -> PassiveUpgradeManager.UpgradeType.AMOUNT;
            default -> null;
        };
    }

    /**
     * This switch must list every UpgradeType to compile as an expression, so adding a new type
     * forces a case here and in prettyName.
     */
    private int getCurrentLevel(PassiveUpgradeManager.UpgradeType type, SpawnerData data) {
        return switch (type) {
            case LOOTING -> data.getLootingLevel();
            case WISDOM -> data.getWisdomLevel();
            case AMOUNT -> data.getAmountLevel();
            case EFFICIENCY -> data.getEfficiencyLevel();
        };
    }

    /**
     * Written as a switch statement, so a new UpgradeType without a case here would compile and
     * its level would silently never be stored.
     */
    private void setLevel(PassiveUpgradeManager.UpgradeType type, SpawnerData data, int level) {
        switch (type) {
            case LOOTING -> data.setLootingLevel(level);
            case WISDOM -> data.setWisdomLevel(level);
            case AMOUNT -> data.setAmountLevel(level);
            case EFFICIENCY -> data.setEfficiencyLevel(level);
        }
    }

    /**
     * Display name used in item titles and in the {type} placeholder of chat messages.
     */
    private String prettyName(PassiveUpgradeManager.UpgradeType type) {
        return switch (type) {
            case LOOTING -> "Looting";
            case WISDOM -> "Wisdom";
            case AMOUNT -> "Amount";
            case EFFICIENCY -> "Efficiency";
        };
    }

    /**
     * Fills 24 slots: the full top row (0-8), the full bottom row (36-44), and the first and last
     * slots of the three middle rows. One pane ItemStack is built and passed to every slot.
     */
    private void fillBorder(Inventory inv) {
        ItemStack pane = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta m = pane.getItemMeta();
        // A single-space name keeps the hover tooltip blank instead of showing the item's default
        // name.
        m.displayName(Component.text(" "));
        pane.setItemMeta(m);

        for (int i = 0; i < 9; i++) inv.setItem(i, pane);         // top row
        for (int i = 36; i < 45; i++) inv.setItem(i, pane);       // bottom row
        inv.setItem(9, pane); inv.setItem(17, pane);               // left/right
        inv.setItem(18, pane); inv.setItem(26, pane);
        inv.setItem(27, pane); inv.setItem(35, pane);
    }
}
