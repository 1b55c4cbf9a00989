package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.EconomyManager;
import dev.obmeren.managers.SaleManager;
import dev.obmeren.utils.ConfigManager;
import dev.obmeren.utils.ItemUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The spawner shop: a paged list of the allowed mobs, then a charge screen for the chosen mob.
 * Picking a charge option hands on to BulkPurchaseGUI, which does the buying.
 */
public class ShopGUI {

    /**
     * The four inner rows of the 54-slot list, seven mobs each. ShopGUIListener routes exactly
     * these slots to handleMobClick, so the two must stay in step.
     */
    private static final int[] MOB_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };
    private static final int PAGE_SIZE = MOB_SLOTS.length;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_PAGE = 49;
    private static final int SLOT_NEXT = 53;

    /**
     * Charge option i is drawn in and bought from CHARGE_SLOTS[i]; options past the fourth are
     * never shown.
     */
    private static final int[] CHARGE_SLOTS = {19, 21, 23, 25};
    private static final int SLOT_BALANCE = 31;
    private static final int SLOT_BACK = 40;

    private final ObmeRen plugin;
    private final ConfigManager configManager;
    private final EconomyManager economyManager;

    public ShopGUI(ObmeRen plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.economyManager = plugin.getEconomyManager();
    }

    public void openMobSelection(Player player, int page) {
        List<EntityType> mobs = configManager.getAllowedMobs();

        // At least one page, and an out-of-range page lands on the nearest real one, so the next
        // arrow clicked on the last page shows the last page again.
        int totalPages = Math.max(1, (int) Math.ceil(mobs.size() / (double) PAGE_SIZE));
        page = Math.max(0, Math.min(page, totalPages - 1));

        Component title = Component.text("Spawner Shop")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.BOLD, true)
                .append(Component.text(" — " + (page + 1) + "/" + totalPages)
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.BOLD, false));

        ShopGUIHolder holder = new ShopGUIHolder(page, false, null);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);
        // The panes go in first, so every button below replaces the pane in its slot.
        BulkPurchaseGUI.fillBackground(inv, Material.GRAY_STAINED_GLASS_PANE);

        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < mobs.size(); i++) {
            inv.setItem(MOB_SLOTS[i], createMobItem(mobs.get(start + i)));
        }

        if (page > 0) inv.setItem(SLOT_PREV, navButton("← Previous Page"));
        if (page < totalPages - 1) inv.setItem(SLOT_NEXT, navButton("Next Page →"));

        ItemStack indicator = new ItemStack(Material.PAPER);
        ItemMeta im = indicator.getItemMeta();
        im.displayName(Component.text("Page " + (page + 1) + " / " + totalPages, NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        im.lore(List.of(Component.text(mobs.size() + " spawner types for sale", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)));
        indicator.setItemMeta(im);
        inv.setItem(SLOT_PAGE, indicator);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    public void handleMobClick(Player player, int slot, int page) {
        int position = indexOf(MOB_SLOTS, slot);
        if (position < 0) return;

        // The list is read again in the same order openMobSelection drew it. Slots past the end of
        // the last page are empty and do nothing.
        List<EntityType> mobs = configManager.getAllowedMobs();
        int index = page * PAGE_SIZE + position;
        if (index >= mobs.size()) return;

        openChargeSelection(player, mobs.get(index));
    }

    public void openChargeSelection(Player player, EntityType mob) {
        String mobName = ItemUtil.formatMobName(mob.name());
        Component title = Component.text("Buy " + mobName + " Spawner — Charges", NamedTextColor.GOLD);

        ShopGUIHolder holder = new ShopGUIHolder(0, true, mob);
        Inventory inv = Bukkit.createInventory(holder, 45, title);
        holder.setInventory(inv);
        BulkPurchaseGUI.fillBackground(inv, Material.GRAY_STAINED_GLASS_PANE);

        List<Integer> options = getChargeOptions();
        for (int i = 0; i < Math.min(options.size(), CHARGE_SLOTS.length); i++) {
            inv.setItem(CHARGE_SLOTS[i], createChargeItem(player, mob, options.get(i)));
        }

        inv.setItem(SLOT_BALANCE, createBalanceItem(player));

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bm = back.getItemMeta();
        bm.displayName(Component.text("Back to Mob Selection", NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));
        back.setItemMeta(bm);
        inv.setItem(SLOT_BACK, back);

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    public void handleChargeClick(Player player, EntityType mob, int slot) {
        int position = indexOf(CHARGE_SLOTS, slot);
        List<Integer> options = getChargeOptions();
        // A slot whose option is not configured shows a pane and does nothing.
        if (position < 0 || position >= options.size()) return;

        new BulkPurchaseGUI(plugin, this).open(player, mob, options.get(position));
    }

    /**
     * Price of one spawner of that mob with that many charges, before any sale. The mob's own
     * price under shop.mob-prices wins over shop.base-price. For example, a base of 100.0 and 500
     * charges at 10.0 give 5100.0.
     */
    public double getSpawnerPrice(EntityType mob, int charges) {
        double basePrice = configManager.getConfig().getDouble("shop.base-price", 100.0);
        double mobPrice = configManager.getConfig().getDouble("shop.mob-prices." + mob.name(), basePrice);
        double pricePerCharge = configManager.getConfig().getDouble("shop.price-per-charge", 10.0);
        return mobPrice + charges * pricePerCharge;
    }

    /**
     * The defaults apply only when the configured list is missing or empty.
     */
    private List<Integer> getChargeOptions() {
        List<Integer> configured = configManager.getConfig().getIntegerList("shop.charge-options");
        if (!configured.isEmpty()) return configured;
        return List.of(100, 500, 1000, 5000);
    }

    /**
     * A sale takes the same share off every price, so it is applied here as BulkPurchaseGUI
     * applies it to its totals.
     */
    private double applySale(double price) {
        SaleManager saleManager = plugin.getSaleManager();
        return saleManager != null ? saleManager.applyDiscount(price) : price;
    }

    private ItemStack createMobItem(EntityType mob) {
        // Each mob shows as its spawn egg; a mob without one shows as a spawner.
        Material egg = Material.matchMaterial(mob.name() + "_SPAWN_EGG");
        ItemStack item = new ItemStack(egg != null ? egg : Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text(ItemUtil.formatMobName(mob.name()) + " Spawner", NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        double pricePerCharge = configManager.getConfig().getDouble("shop.price-per-charge", 10.0);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(PlayerSpawnersGUI.row("Base price", economyManager.format(applySale(getSpawnerPrice(mob, 0))),
                NamedTextColor.GOLD));
        lore.add(PlayerSpawnersGUI.row("Per charge", economyManager.format(applySale(pricePerCharge)),
                NamedTextColor.YELLOW));
        lore.add(Component.text(""));
        lore.add(Component.text("Click to choose charges.", NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createChargeItem(Player player, EntityType mob, int charges) {
        double price = applySale(getSpawnerPrice(mob, charges));
        // False while the economy is off, so every option then shows in red.
        boolean canAfford = economyManager.isEnabled() && economyManager.has(player, price);

        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(charges + " Charges", NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(PlayerSpawnersGUI.row("Price each", economyManager.format(price),
                canAfford ? NamedTextColor.GREEN : NamedTextColor.RED));
        SaleManager saleManager = plugin.getSaleManager();
        if (saleManager != null && saleManager.isSaleActive()) {
            // A multiplier of 0.75 reads as 25% off.
            int discount = (int) Math.round((1.0 - saleManager.getActiveMultiplier()) * 100);
            lore.add(Component.text("Sale: " + discount + "% off", NamedTextColor.RED)
                    .decoration(TextDecoration.ITALIC, false));
        }
        lore.add(Component.text(""));
        lore.add(Component.text("Click to choose how many.", NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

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

    private ItemStack navButton(String label) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(label, NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    private static int indexOf(int[] slots, int slot) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot) return i;
        }
        return -1;
    }
}
