/*
 * Builds a 45-slot chest menu where a player chooses how many spawners of a preselected mob and
 * charge count to buy, then charges them and hands out the items. open fills the background and
 * places one priced paper button per quantity, a balance display, a back arrow and, while a sale
 * runs, a banner. The BulkPurchaseGUIHolder records mob and charges so handleClick can recover
 * them. handleClick maps the clicked slot to a quantity, and processPurchase recomputes the price
 * the same way the buttons did, withdraws, gives items and reopens the menu.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.EconomyManager;
import dev.obmeren.managers.SaleManager;
import dev.obmeren.managers.TransactionLogger;
import dev.obmeren.utils.ConfigManager;
import dev.obmeren.utils.ItemUtil;
import dev.obmeren.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BulkPurchaseGUI {

    private final ObmeRen plugin;
    private final EconomyManager economyManager;
    private final ConfigManager configManager;
    private final MessageUtil messageUtil;
    private final ShopGUI shopGUI;

    /** Order matches the slot layout below; used to map click slot → quantity. */
    public static final int[] QUANTITIES = {1, 5, 10, 64};

    // Slots at the quantity positions
    private static final int[] SLOTS = {10, 12, 14, 16};

    /**
     * Slots in a grid of rows of nine, so 40 is the middle of the fifth row and 31 the middle of
     * the fourth.
     */
    private static final int BACK_SLOT = 40;
    private static final int BALANCE_SLOT = 31;

    private final SaleManager saleManager;
    private final TransactionLogger transactionLogger;

    public BulkPurchaseGUI(ObmeRen plugin, ShopGUI shopGUI) {
        this.plugin = plugin;
        this.economyManager = plugin.getEconomyManager();
        this.configManager = plugin.getConfigManager();
        this.messageUtil = plugin.getMessageUtil();
        this.shopGUI = shopGUI;
        this.saleManager = plugin.getSaleManager();
        this.transactionLogger = plugin.getTransactionLogger();
    }

    /**
     * Opens the bulk purchase GUI for the given mob and currently-selected charge count.
     */
    public void open(Player player, EntityType mob, int charges) {
        String mobName = ItemUtil.formatMobName(mob.name());
        Component title = Component.text("Buy " + mobName + " Spawner — How many?", NamedTextColor.GOLD);
        BulkPurchaseGUIHolder holder = new BulkPurchaseGUIHolder(mob, charges);
        // Five rows of nine give slots 0 to 44, which holds every slot used here (4, 10 to 16, 31,
        // 40).
        Inventory inv = Bukkit.createInventory(holder, 45, title);
        // The background is filled first so that each later setItem overwrites a pane rather than
        // being covered by one.
        fillBackground(inv, Material.GRAY_STAINED_GLASS_PANE);

        // Quantity buttons
        for (int i = 0; i < QUANTITIES.length; i++) {
            inv.setItem(SLOTS[i], createQuantityButton(mob, charges, QUANTITIES[i], player));
        }

        // Balance display
        inv.setItem(BALANCE_SLOT, createBalanceButton(player));

        // Back button
        inv.setItem(BACK_SLOT, createBackButton(mob));

        // Active sale banner
        if (saleManager != null && saleManager.isSaleActive()) {
            // Treats the active multiplier as the fraction of the price kept, so a multiplier of
            // 0.75 shows as a 25% discount.
            int discount = (int) Math.round((1.0 - saleManager.getActiveMultiplier()) * 100);
            // Slot 4 is the middle of the top row.
            inv.setItem(4, createSaleBanner(discount, saleManager.getRemainingMs()));
        }

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    /**
     * Handles a click in the bulk purchase GUI.
     */
    public void handleClick(Player player, int slot, BulkPurchaseGUIHolder holder) {
        // These values were fixed when the menu was opened, so a click always buys the mob and
        // charge count shown on the buttons.
        EntityType mob = holder.getMob();
        int charges = holder.getCharges();

        if (slot == BACK_SLOT) {
            shopGUI.openChargeSelection(player, mob);
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }

        // The balance item is display only; clicking it just plays the click sound.
        if (slot == BALANCE_SLOT) {
            plugin.getSoundManager().playSound(player, "gui-click");
            return;
        }

        // Find which quantity button was clicked
        for (int i = 0; i < SLOTS.length; i++) {
            // Index i links SLOTS and QUANTITIES, so slot 14 buys 10. Clicks on any other slot,
            // such as background panes, match nothing and do nothing.
            if (slot == SLOTS[i]) {
                int quantity = QUANTITIES[i];
                processPurchase(player, mob, charges, quantity);
                return;
            }
        }
    }

    private void processPurchase(Player player, EntityType mob, int charges, int quantity) {
        // The price is built in a fixed order: unit price times quantity, then the bulk discount,
        // then the sale discount, then the player's multiplier. For example, a unit price of 100
        // with quantity 10 and a 0.1 bulk discount gives 900, and a multiplier of 1.2 with no sale
        // turns that into 1080.
        double unitPrice = shopGUI.getSpawnerPrice(mob, charges);
        double bulkDiscount = getBulkDiscount(quantity);
        double totalPrice = unitPrice * quantity * (1.0 - bulkDiscount);
        if (saleManager != null) totalPrice = saleManager.applyDiscount(totalPrice);
        totalPrice *= getLuckPermsMultiplier(player);

        // The affordability check gives a message showing the needed amount. The withdraw result
        // is still checked below, because it can fail separately.
        if (!economyManager.has(player, totalPrice)) {
            player.sendMessage(messageUtil.colorize(
                    "&cNot enough money! You need: &e" + economyManager.format(totalPrice)));
            plugin.getSoundManager().playSound(player, "gui-error");
            return;
        }

        if (!economyManager.withdraw(player, totalPrice)) {
            player.sendMessage(messageUtil.colorize("&cTransaction failed!"));
            plugin.getSoundManager().playSound(player, "gui-error");
            return;
        }

        // Give spawner items in stacks of up to the item's max stack size; overflow is dropped
        ItemStack spawnerItem = ItemUtil.createSpawnerItem(plugin, mob, charges);
        // Items are handed out only after the money is taken, so a failed withdraw gives nothing.
        int remaining = quantity;
        while (remaining > 0) {
            // Splits the quantity into stacks no larger than the item allows. With a maximum of
            // 64, buying 64 gives one stack.
            int stack = Math.min(remaining, spawnerItem.getMaxStackSize());
            // Each stack is a clone, so changing its amount leaves the template item untouched for
            // the next pass.
            ItemStack toGive = spawnerItem.clone();
            toGive.setAmount(stack);
            // addItem returns whatever did not fit. Those leftovers are dropped at the player's
            // location rather than lost.
            player.getInventory().addItem(toGive).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            remaining -= stack;
        }

        String mobName = ItemUtil.formatMobName(mob.name());
        player.sendMessage(messageUtil.colorize("&aPurchased &bx" + quantity + " " + mobName +
                " Spawner &awith &e" + charges + " charges &afor &6" + economyManager.format(totalPrice) + "&a!"));
        plugin.getSoundManager().playSound(player, "gui-purchase");
        if (transactionLogger != null) {
            transactionLogger.logPurchase(player.getName(), mob.name(), charges, quantity, totalPrice);
        }

        // Refresh so balance display updates
        open(player, mob, charges);
    }

    /**
     * Reads a per-quantity key such as "shop.bulk-discount.10" and defaults to 0. The result is
     * clamped to 0 through 0.99, so 1.5 becomes 0.99 and -0.2 becomes 0, and the price factor
     * stays at least 0.01.
     */
    private double getBulkDiscount(int quantity) {
        String key = "shop.bulk-discount." + quantity;
        double discount = configManager.getConfig().getDouble(key, 0.0);
        // Clamp so price never drops to zero or below
        return Math.max(0.0, Math.min(0.99, discount));
    }

    /**
     * Returns the player's "obmeren.price_multiplier" meta value as a number, such as "0.8" giving
     * 0.8. It falls back to 1.0 when LuckPerms is not enabled, its service is absent, the meta is
     * missing, or anything throws, including a value that does not parse.
     */
    private double getLuckPermsMultiplier(Player player) {
        if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) return 1.0;
        try {
            LuckPerms lp = plugin.getServer().getServicesManager().load(LuckPerms.class);
            if (lp == null) return 1.0;
            User user = lp.getPlayerAdapter(Player.class).getUser(player);
            String meta = user.getCachedData().getMetaData()
                    .getMetaValue("obmeren.price_multiplier");
            if (meta == null) return 1.0;
            return Double.parseDouble(meta);
        } catch (Exception ignored) {
            return 1.0;
        }
    }

    /**
     * Repeats the pricing steps of processPurchase, so the total shown matches the amount charged.
     * Changing one formula without the other would make them disagree.
     */
    private ItemStack createQuantityButton(EntityType mob, int charges, int quantity, Player player) {
        double unitPrice = shopGUI.getSpawnerPrice(mob, charges);
        double bulkDiscount = getBulkDiscount(quantity);
        double totalPrice = unitPrice * quantity * (1.0 - bulkDiscount);
        if (saleManager != null) totalPrice = saleManager.applyDiscount(totalPrice);
        totalPrice *= getLuckPermsMultiplier(player);
        // The button's colour and bottom line depend on the balance at the moment the menu is
        // built.
        boolean canAfford = economyManager.has(player, totalPrice);

        NamedTextColor priceColor = canAfford ? NamedTextColor.GREEN : NamedTextColor.RED;

        // Paper icon whose stack size shows the quantity
        ItemStack item = new ItemStack(Material.PAPER);
        // The paper's stack count shows the quantity, capped at 64 because that is the largest
        // stack count shown here.
        item.setAmount(Math.min(64, quantity));
        ItemMeta meta = item.getItemMeta();

        Component name = Component.text("x" + quantity, NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true);
        meta.displayName(name);

        List<Component> lore = new ArrayList<>();
        // Empty lines act as spacers in the tooltip.
        lore.add(Component.text(""));
        lore.add(Component.text()
                .append(Component.text("Total: ", NamedTextColor.GRAY))
                .append(Component.text(economyManager.format(totalPrice), priceColor))
                .decoration(TextDecoration.ITALIC, false)
                .build());
        // The discount line appears only for a positive discount. The percentage is rounded, so
        // 0.125 shows as 13%.
        if (bulkDiscount > 0) {
            int pct = (int) Math.round(bulkDiscount * 100);
            lore.add(Component.text("Bulk discount: " + pct + "% off", NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false));
        }
        lore.add(Component.text(""));
        lore.add(canAfford
                ? Component.text("Click to purchase!", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false)
                : Component.text("Not enough money!", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The balance is read when the menu is built. processPurchase reopens the menu so this value
     * updates after a purchase.
     */
    private ItemStack createBalanceButton(Player player) {
        ItemStack item = new ItemStack(Material.GOLD_INGOT);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Your Balance", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(Component.text(
                economyManager.format(economyManager.getBalance(player)), NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Only the arrow and its label are built here. handleClick treats a click on BACK_SLOT as a
     * return to charge selection.
     */
    private ItemStack createBackButton(EntityType mob) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Back to Charge Selection", NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The banner shows the rounded percentage computed in open and the time left as formatted by
     * SaleManager.formatDuration.
     */
    private ItemStack createSaleBanner(int discountPct, long remainingMs) {
        ItemStack item = new ItemStack(Material.FIREWORK_ROCKET);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("SALE ACTIVE — " + discountPct + "% OFF!", NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(Component.text("Ends in: " + SaleManager.formatDuration(remainingMs),
                NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Places the same pane in every slot of the inventory. Setting its name to a single space
     * makes hovering over it show a blank name.
     */
    static void fillBackground(Inventory inv, Material material) {
        ItemStack pane = new ItemStack(material);
        ItemMeta meta = pane.getItemMeta();
        meta.displayName(Component.text(" "));
        pane.setItemMeta(meta);
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, pane);
        }
    }
}
