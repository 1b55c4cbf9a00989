/*
 * Builds the admin's edit panel for one spawner and carries out each edit it offers: adding to or
 * setting charges, cycling the mob type, teleporting and deleting. Every edit but teleport first
 * calls findBlock, which checks that the spawner still stands and is still tracked. It then works
 * on the data the spawner manager holds for that block now, not on the copy in the holder. Charge
 * and mob edits save through the spawner manager and reopen the panel with the saved data. A
 * delete, or a spawner that is gone, sends the admin back to AdminGUI at the page they came from.
 */
package dev.obmeren.gui;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.managers.StatsManager;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The admin's 45-slot edit panel for one spawner. AdminGUIListener routes its slots:
 *
 *   10: −1000  11: −100  [13: spawner state]  15: +100  16: +1000 charges
 *   19: set to 100       22: set to 1000      25: set to 10000
 *   30: next mob type    32: teleport         34: delete (shift-click)
 *   40: back to the admin panel
 */
public class EditSpawnerGUI {

    private static final int SLOT_INFO = 13;

    private final ObmeRen plugin;
    /**
     * Used to send the admin back to the page of the admin panel they came from, after a delete or
     * when the spawner is gone.
     */
    private final AdminGUI adminGUI;

    public EditSpawnerGUI(ObmeRen plugin, AdminGUI adminGUI) {
        this.plugin = plugin;
        this.adminGUI = adminGUI;
    }

    /**
     * adminPage plays no part in drawing; it only rides along in the holder so that later clicks
     * know which admin page to return to.
     */
    public void open(Player player, SpawnerData data, int adminPage) {
        Component title = Component.text("Edit: " + ItemUtil.formatMobName(data.getMobType().name()) + " Spawner",
                NamedTextColor.DARK_RED);

        // The holder keeps the data and the page as they were when the panel opened; the listener
        // reads them back on each click.
        EditSpawnerGUIHolder holder = new EditSpawnerGUIHolder(data, adminPage);
        Inventory inv = Bukkit.createInventory(holder, 45, title);
        holder.setInventory(inv);

        // Panes first; the buttons replace them. Clicks on panes match no slot in the listener.
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta pm = pane.getItemMeta();
        pm.displayName(Component.text(" "));
        pane.setItemMeta(pm);
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, pane);

        inv.setItem(10, button(Material.REDSTONE_BLOCK, "−1000 Charges", NamedTextColor.RED));
        inv.setItem(11, button(Material.REDSTONE, "−100 Charges", NamedTextColor.RED));
        // The state item is drawn from the data passed in, so after an edit the callers pass the
        // data they just saved.
        inv.setItem(SLOT_INFO, createInfoItem(data));
        inv.setItem(15, button(Material.EMERALD, "+100 Charges", NamedTextColor.GREEN));
        inv.setItem(16, button(Material.DIAMOND, "+1000 Charges", NamedTextColor.GREEN));

        inv.setItem(19, button(Material.IRON_INGOT, "Set to 100 Charges", NamedTextColor.YELLOW));
        inv.setItem(22, button(Material.GOLD_INGOT, "Set to 1000 Charges", NamedTextColor.YELLOW));
        inv.setItem(25, button(Material.NETHER_STAR, "Set to 10000 Charges", NamedTextColor.YELLOW));

        // The label comes from the same nextMob the click uses, so it names the mob a click will
        // set, as long as the allowed list is unchanged in between.
        inv.setItem(30, createMobButton(data));
        inv.setItem(32, button(Material.ENDER_PEARL, "Teleport to Spawner", NamedTextColor.AQUA));

        ItemStack delete = button(Material.BARRIER, "Delete Spawner", NamedTextColor.DARK_RED);
        ItemMeta dm = delete.getItemMeta();
        dm.lore(List.of(
                Component.text(""),
                Component.text("Removes the spawner. Nothing drops.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Shift-click to delete.", NamedTextColor.RED)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        delete.setItemMeta(dm);
        inv.setItem(34, delete);

        inv.setItem(40, button(Material.ARROW, "Back to Admin Panel", NamedTextColor.YELLOW));

        player.openInventory(inv);
        plugin.getSoundManager().playSound(player, "gui-open");
    }

    /**
     * The delta is added to the count held now, not to the holder's copy, so two quick clicks both
     * count. For example, 50 charges and −100 gives −50, which applyCharges raises to 0.
     */
    public void modifyCharges(Player player, SpawnerData data, int delta, int adminPage) {
        Block block = findBlock(player, data, adminPage);
        if (block == null) return;
        SpawnerData current = plugin.getSpawnerManager().getSpawnerData(block);
        // findBlock has already checked that data exists for this block, so current is not null
        // here.
        applyCharges(player, block, current, current.getCharges() + delta, adminPage);
    }

    /**
     * Replaces the count outright. Setting 10000 on a spawner with a maximum of 1000 raises the
     * maximum to 10000 as well.
     */
    public void setToAmount(Player player, SpawnerData data, int amount, int adminPage) {
        Block block = findBlock(player, data, adminPage);
        if (block == null) return;
        applyCharges(player, block, plugin.getSpawnerManager().getSpawnerData(block), amount, adminPage);
    }

    public void cycleMobType(Player player, SpawnerData data, int adminPage) {
        Block block = findBlock(player, data, adminPage);
        if (block == null) return;
        SpawnerData current = plugin.getSpawnerManager().getSpawnerData(block);

        EntityType next = nextMob(current.getMobType());
        current.setMobType(next);
        // The block's own spawner state spawns the mob, so it changes together with the data.
        CreatureSpawner spawner = (CreatureSpawner) block.getState();
        spawner.setSpawnedType(next);
        // With true, Bukkit writes the state even if the block's type no longer matches it.
        spawner.update(true);
        // Saved after the block is changed, so the stored mob type and the block's spawned type
        // agree.
        plugin.getSpawnerManager().saveSpawnerData(block, current);

        // The default text is used when the language file lacks the key; {mobType} is replaced
        // with the readable mob name.
        String msg = plugin.getConfigManager().getLang().getString("admin.edit.mob-changed",
                "&aSpawner mob type set to &e{mobType}&a.");
        player.sendMessage(plugin.getMessageUtil().colorize(
                msg.replace("{mobType}", ItemUtil.formatMobName(next.name()))));
        plugin.getSoundManager().playSound(player, "gui-click");
        open(player, current, adminPage);
    }

    /**
     * Only checks that the location's world is loaded, then works from the holder's data; it
     * writes nothing to the spawner.
     */
    public void teleportToSpawner(Player player, SpawnerData data) {
        // The panel is closed and not reopened, since the admin leaves it by teleporting.
        player.closeInventory();
        Location loc = data.getLocation();
        if (loc.getWorld() == null) {
            player.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("admin.edit.not-found",
                            "&cThat spawner no longer exists.")));
            plugin.getSoundManager().playSound(player, "gui-error");
            return;
        }
        // The centre of the block on top of the spawner, so the admin stands at it rather than
        // inside it.
        player.teleport(loc.clone().add(0.5, 1.0, 0.5));

        String msg = plugin.getConfigManager().getLang().getString("admin.edit.teleported",
                "&aTeleported to the spawner at &e{location}&a.");
        player.sendMessage(plugin.getMessageUtil().colorize(
                msg.replace("{location}", AdminGUI.locationText(loc))));
        plugin.getSoundManager().playSound(player, "gui-click");
    }

    /**
     * Removes the spawner the way a break does, without any drops: its data and hologram go, the
     * block becomes AIR and its owner owns one spawner fewer.
     */
    public void deleteSpawner(Player player, SpawnerData data, int adminPage) {
        Block block = findBlock(player, data, adminPage);
        if (block == null) return;
        // Read before removal, because the owner, mob type and location are still needed for the
        // stats and the message.
        SpawnerData current = plugin.getSpawnerManager().getSpawnerData(block);

        plugin.getSpawnerManager().removeSpawner(block);
        block.setType(Material.AIR);
        StatsManager stats = plugin.getStatsManager();
        // With no stats manager, the owner's count is left as it is.
        if (stats != null) stats.decrementOwned(current.getOwner());

        String msg = plugin.getConfigManager().getLang().getString("admin.edit.deleted",
                "&aDeleted the &e{mobType} &aspawner at &e{location}&a.");
        player.sendMessage(plugin.getMessageUtil().colorize(msg
                .replace("{mobType}", ItemUtil.formatMobName(current.getMobType().name()))
                .replace("{location}", AdminGUI.locationText(current.getLocation()))));
        plugin.getSoundManager().playSound(player, "spawner-break-normal");
        // The panel is not reopened, because the spawner it shows no longer exists.
        adminGUI.returnToPanel(player, adminPage);
    }

    /**
     * Charges never go below 0, and the maximum rises to any count that passes it. The save
     * refreshes the hologram, and the low-charge warning is re-armed for the new count.
     */
    private void applyCharges(Player player, Block block, SpawnerData current, int charges, int adminPage) {
        SpawnerManager sm = plugin.getSpawnerManager();
        // Negative results stop at 0.
        int newCharges = Math.max(0, charges);
        // The maximum only rises here: taking 1000 from 1500/2000 leaves 500/2000.
        if (newCharges > current.getMaxCharges()) current.setMaxCharges(newCharges);
        current.setCharges(newCharges);
        sm.saveSpawnerData(block, current);
        sm.resetLowChargeWarning(sm.getLocationKey(block));

        String msg = plugin.getConfigManager().getLang().getString("admin.edit.charges-set",
                "&aCharges set to &e{charges}/{max}&a.");
        // Shows the values after clamping, so −50 is reported as 0.
        player.sendMessage(plugin.getMessageUtil().colorize(msg
                .replace("{charges}", String.valueOf(current.getCharges()))
                .replace("{max}", String.valueOf(current.getMaxCharges()))));
        plugin.getSoundManager().playSound(player, "gui-click");
        open(player, current, adminPage);
    }

    /**
     * The spawner's block while the plugin still holds a spawner there. The panel may have been
     * open while the spawner was broken; then the admin is told and taken back to the panel, and
     * null is returned so nothing is written for a spawner that is gone. Callers then work on the
     * data held for that block now, which is the panel's own unless the cache was reloaded.
     */
    private Block findBlock(Player player, SpawnerData data, int adminPage) {
        Location loc = data.getLocation();
        // A null world means the spawner's world is not loaded; that case falls through to the
        // not-found message.
        if (loc.getWorld() != null) {
            Block block = loc.getBlock();
            // Both checks must pass. A spawner block the plugin holds no data for counts as gone,
            // and so does data whose block is no longer a spawner.
            if (block.getType() == Material.SPAWNER && plugin.getSpawnerManager().getSpawnerData(block) != null) {
                return block;
            }
        }
        player.sendMessage(plugin.getMessageUtil().colorize(
                plugin.getConfigManager().getLang().getString("admin.edit.not-found",
                        "&cThat spawner no longer exists.")));
        plugin.getSoundManager().playSound(player, "gui-error");
        // Reopens the admin panel at the page the edit panel was opened from.
        adminGUI.returnToPanel(player, adminPage);
        return null;
    }

    /**
     * The allowed mob after the given one, and the first after the last. A mob not in the list
     * gives the first.
     */
    private EntityType nextMob(EntityType mob) {
        List<EntityType> mobs = plugin.getConfigManager().getAllowedMobs();
        int index = mobs.indexOf(mob);
        // With allowed mobs ZOMBIE, SKELETON, BLAZE, BLAZE is at index 2 and (2 + 1) % 3 = 0 gives
        // ZOMBIE. A missing mob has index −1, which gives 0.
        return mobs.get((index + 1) % mobs.size());
    }

    private ItemStack createInfoItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(ItemUtil.formatMobName(data.getMobType().name()) + " Spawner",
                        NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        // getName is null for a player the server has never seen, so the lore then shows Unknown.
        String ownerName = Bukkit.getOfflinePlayer(data.getOwner()).getName();
        if (ownerName == null) ownerName = "Unknown";

        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(""));
        lore.add(PlayerSpawnersGUI.row("Owner", ownerName, NamedTextColor.WHITE));
        // The count turns red once the data reports low charges, and stays yellow otherwise.
        lore.add(PlayerSpawnersGUI.row("Charges", data.getCharges() + "/" + data.getMaxCharges(),
                data.isLowCharges() ? NamedTextColor.RED : NamedTextColor.YELLOW));
        lore.add(PlayerSpawnersGUI.row("Status", AdminGUI.statusText(data), AdminGUI.statusColor(data)));
        lore.add(PlayerSpawnersGUI.row("Tier", data.getTier(), NamedTextColor.LIGHT_PURPLE));
        lore.add(PlayerSpawnersGUI.row("Stack", "x" + data.getStackSize(), NamedTextColor.GOLD));
        lore.add(PlayerSpawnersGUI.row("Location", AdminGUI.locationText(data.getLocation()), NamedTextColor.GRAY));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createMobButton(SpawnerData data) {
        EntityType next = nextMob(data.getMobType());
        // matchMaterial returns null when no spawn egg exists under that name; the button then
        // shows as a name tag.
        Material egg = Material.matchMaterial(next.name() + "_SPAWN_EGG");
        ItemStack item = new ItemStack(egg != null ? egg : Material.NAME_TAG);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Next Mob Type", NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        meta.lore(List.of(
                Component.text(""),
                PlayerSpawnersGUI.row("Current", ItemUtil.formatMobName(data.getMobType().name()),
                        NamedTextColor.WHITE),
                PlayerSpawnersGUI.row("Next", ItemUtil.formatMobName(next.name()), NamedTextColor.YELLOW)
        ));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack button(Material material, String label, NamedTextColor color) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Minecraft shows custom item names in italics unless that is switched off, so it is set
        // to false here for a plain label.
        meta.displayName(Component.text(label, color)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        item.setItemMeta(meta);
        return item;
    }
}
