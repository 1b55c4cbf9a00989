package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.gui.HistoryGUI;
import dev.obmeren.gui.HistoryGUIHolder;
import dev.obmeren.gui.PassiveUpgradeGUI;
import dev.obmeren.gui.PassiveUpgradeGUIHolder;
import dev.obmeren.gui.PlayerSpawnersGUI;
import dev.obmeren.gui.PlayerSpawnersGUIHolder;
import dev.obmeren.gui.RentBrowseGUI;
import dev.obmeren.gui.RentBrowseGUIHolder;
import dev.obmeren.gui.RentGUI;
import dev.obmeren.gui.RentGUIHolder;
import dev.obmeren.gui.SpawnerGUI;
import dev.obmeren.gui.SpawnerGUIHolder;
import dev.obmeren.gui.UpgradeGUI;
import dev.obmeren.gui.UpgradeGUIHolder;
import dev.obmeren.managers.SpawnerFusionManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.storage.SpawnerData;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;

/**
 * Opens a spawner's menu on right-click, completes or cancels a fusion started from that menu,
 * and routes clicks in the spawner menus and the screens reached from them to their handlers.
 */
public class SpawnerInteractListener implements Listener {

    private final ObmeRen plugin;

    public SpawnerInteractListener(ObmeRen plugin) {
        this.plugin = plugin;
        plugin.getLogger().info("SpawnerInteractListener registered!");
    }

    /**
     * Only the main hand is handled, because a right-click fires this event once for each hand.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawnerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getHand() != EquipmentSlot.HAND) return;

        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.SPAWNER) return;

        // Spawners of other plugins and vanilla spawners are left alone.
        SpawnerManager spawnerManager = plugin.getSpawnerManager();
        if (!spawnerManager.isObmeRen(block)) return;

        // The click belongs to the plugin from here on, so the vanilla use never happens.
        event.setCancelled(true);
        Player player = event.getPlayer();

        SpawnerFusionManager fusion = plugin.getSpawnerFusionManager();
        if (fusion != null && fusion.isInFusionMode(player)) {
            String sourceKey = fusion.getFusionSourceKey(player);
            // Clicking the spawner the fusion started from again calls it off.
            if (sourceKey.equals(spawnerManager.getLocationKey(block))) {
                fusion.cancel(player.getUniqueId(), player, true);
                return;
            }
            Block source = blockFromKey(sourceKey);
            // The source's world is gone, so there is nothing to fuse into.
            if (source == null) {
                fusion.cancel(player.getUniqueId(), player, true);
                return;
            }
            // The clicked spawner is merged into the source and removed.
            fusion.performFusion(player, source, block);
            return;
        }

        SpawnerData data = spawnerManager.getSpawnerData(block);
        if (data == null) return;

        // Owner, admin or current renter. Anyone else may rent a listed spawner from its rent menu.
        if (plugin.getSpawnerRentManager().canInteract(player, data)) {
            new SpawnerGUI(plugin).open(player, block);
        } else if (data.isForRent()) {
            new RentGUI(plugin).open(player, block);
        } else {
            plugin.getMessageUtil().send(player, "spawner.not-owner");
        }
    }

    /**
     * Reads a "world,x,y,z" location key back into its block, or null when the world is not
     * loaded.
     */
    private Block blockFromKey(String key) {
        String[] parts = key.split(",");
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) return null;
        return world.getBlockAt(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    /**
     * LOWEST runs first, so the cancel is already set when handlers at higher priorities see the
     * click. The GUI objects hold no per-player state, so a new one is built for each click.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        if (!isSpawnerMenu(holder)) return;

        // Cancelled before the player check, so no click can move items in these menus.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots at or past the top inventory's size are in the player's own inventory, and
        // negative ones are outside the window. These clicks stay cancelled but are otherwise
        // ignored.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        if (holder instanceof SpawnerGUIHolder spawnerHolder) {
            new SpawnerGUI(plugin).handleClick(player, slot, spawnerHolder);
        } else if (holder instanceof UpgradeGUIHolder upgradeHolder) {
            new UpgradeGUI(plugin).handleClick(player, slot, upgradeHolder);
        } else if (holder instanceof PassiveUpgradeGUIHolder passiveHolder) {
            // Downgrades need a shift-click, and the handler redraws the open inventory in place.
            new PassiveUpgradeGUI(plugin).handleClick(player, event.getInventory(), slot,
                    event.isShiftClick(), passiveHolder);
        } else if (holder instanceof HistoryGUIHolder) {
            new HistoryGUI(plugin).handleClick(player, slot);
        } else if (holder instanceof RentGUIHolder rentHolder) {
            new RentGUI(plugin).handleClick(player, slot, rentHolder);
        } else if (holder instanceof RentBrowseGUIHolder browseHolder) {
            new RentBrowseGUI(plugin).handleClick(player, slot, browseHolder);
        } else if (holder instanceof PlayerSpawnersGUIHolder spawnersHolder) {
            new PlayerSpawnersGUI(plugin).handleClick(player, slot, spawnersHolder);
        }
    }

    /**
     * A drag across slots fires this event instead of a click, so it has to be cancelled
     * separately.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (isSpawnerMenu(event.getInventory().getHolder())) {
            event.setCancelled(true);
        }
    }

    private boolean isSpawnerMenu(InventoryHolder holder) {
        return holder instanceof SpawnerGUIHolder
                || holder instanceof UpgradeGUIHolder
                || holder instanceof PassiveUpgradeGUIHolder
                || holder instanceof HistoryGUIHolder
                || holder instanceof RentGUIHolder
                || holder instanceof RentBrowseGUIHolder
                || holder instanceof PlayerSpawnersGUIHolder;
    }
}
