/*
 * Turns a placed spawner block into a plugin-managed spawner record. Items carrying the
 * frosty_spawner marker in their persistent data supply the mob type, charges and max charges,
 * each with its own fallback when missing or invalid, while other spawner items take the mob from
 * the block state and the charges from the per-world default. The placement is first offered to
 * the stack manager; only when it is not stacked does the per-player limit apply and a new record
 * get created. After creation, upgrade levels from a marked item are restored, effects and a
 * message are sent, and the stats, session and webhook hooks are notified.
 */
package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.DiscordWebhookManager;
import dev.obmeren.managers.ParticleManager;
import dev.obmeren.managers.SessionLogger;
import dev.obmeren.managers.SoundManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.managers.SpawnerStackManager;
import dev.obmeren.managers.StatsManager;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;
import dev.obmeren.utils.MessageUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles spawner placement mechanics
 * Restores charges when a ObmeRen item is placed
 */
public class SpawnerPlaceListener implements Listener {

    /**
     * Only the plugin and four collaborators are kept; the stack, stats, session and webhook
     * managers are fetched from the plugin on each placement and may be null.
     */
    private final ObmeRen plugin;
    private final SpawnerManager spawnerManager;
    private final SoundManager soundManager;
    private final ParticleManager particleManager;
    private final MessageUtil messageUtil;

    public SpawnerPlaceListener(ObmeRen plugin, SpawnerManager spawnerManager,
                                SoundManager soundManager, ParticleManager particleManager,
                                MessageUtil messageUtil) {
        this.plugin = plugin;
        this.spawnerManager = spawnerManager;
        this.soundManager = soundManager;
        this.particleManager = particleManager;
        this.messageUtil = messageUtil;
        plugin.getLogger().info("SpawnerPlaceListener registered!");
    }

    /**
     * Handle spawner placement
     * Restores charges and upgrades from the item
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawnerPlace(BlockPlaceEvent event) {
        // The placed block is used rather than the item type, so only blocks that end up as
        // spawners are handled.
        Block block = event.getBlockPlaced();

        // Only process spawners
        if (block.getType() != Material.SPAWNER) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItemInHand();

        // Check permission
        if (!player.hasPermission("obmeren.place")) {
            // Cancelling stops the block from being placed at all, so no record is created.
            event.setCancelled(true);
            messageUtil.send(player, "messages.no-permission");
            return;
        }

        // Get ObmeRen data from PDC
        ItemMeta meta = item.getItemMeta();

        // Each of these three is assigned on every path through the branches below, so all are set
        // before the stack and limit steps use them.
        EntityType mobType;
        int charges;
        int maxCharges;

        // Check if this is a ObmeRen item or vanilla spawner
        NamespacedKey frostyKey = new NamespacedKey(plugin, "frosty_spawner");

        // The marker key separates items dropped by this plugin from plain spawner items; its
        // presence, not its stored true or false value, decides the branch.
        if (meta != null && meta.getPersistentDataContainer().has(frostyKey, PersistentDataType.BOOLEAN)) {
            PersistentDataContainer pdc = meta.getPersistentDataContainer();

            // Get mob type
            String mobTypeStr = pdc.get(new NamespacedKey(plugin, "mob_type"), PersistentDataType.STRING);
            if (mobTypeStr != null) {
                try {
                    // An unknown or misspelled stored name throws here and is replaced with PIG
                    // rather than aborting the placement.
                    mobType = EntityType.valueOf(mobTypeStr);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid mob type in PDC: " + mobTypeStr);
                    mobType = EntityType.PIG;
                }
            } else {
                // Fallback to block state
                CreatureSpawner spawner = (CreatureSpawner) block.getState();
                // Without a stored mob type, the block's own spawned type is used; a null or
                // UNKNOWN type falls back to PIG.
                mobType = spawner.getSpawnedType();
                if (mobType == null || mobType == EntityType.UNKNOWN) {
                    mobType = EntityType.PIG;
                }
            }

            // Get charges
            Integer chargesValue = pdc.get(new NamespacedKey(plugin, "charges"), PersistentDataType.INTEGER);
            // A missing charge count falls back to the global default charges, not the per-world
            // default used for plain spawner items.
            charges = chargesValue != null ? chargesValue : plugin.getConfigManager().getDefaultCharges();

            // Get max charges
            Integer maxChargesValue = pdc.get(new NamespacedKey(plugin, "max_charges"), PersistentDataType.INTEGER);
            // A missing maximum copies the charge count, so an item holding 30 charges and no
            // maximum is placed as 30/30.
            maxCharges = maxChargesValue != null ? maxChargesValue : charges;

            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("[DEBUG] Placed ObmeRen from item: mob=" + mobType.name() +
                        ", charges=" + charges + "/" + maxCharges);
            }
        } else {
            // Vanilla spawner placement
            if (plugin.getConfigManager().isDebug()) {
                // Plain spawner items always start full, because the maximum is set equal to the
                // world's default charge count.
                plugin.getLogger().info("[DEBUG] Vanilla spawner placed - using default charges");
            }

            // Get mob type from vanilla spawner
            CreatureSpawner spawner = (CreatureSpawner) block.getState();
            mobType = spawner.getSpawnedType();
            if (mobType == null || mobType == EntityType.UNKNOWN) {
                mobType = EntityType.PIG;
            }

            // Use world-specific default charges ONLY
            charges = plugin.getConfigManager().getWorldDefaultCharges(block.getWorld().getName());
            // For example, a world default of 50 gives 50/50.
            maxCharges = charges;
        }

        // Check if we can stack this spawner
        SpawnerStackManager stackMgr = plugin.getSpawnerStackManager();
        // A successful stack returns before the limit check, the record creation and the stats
        // update, so merging into an existing spawner neither counts against nor adds to the
        // player's limit here.
        if (stackMgr != null && stackMgr.tryStack(block, mobType, charges, player)) {
            // Successfully stacked!
            return;
        }

        // --- Spawner limit check (bypassed by obmeren.admin) ---
        // A limit of 0 or less means no limit is enforced.
        if (!player.hasPermission("obmeren.admin")) {
            // Admins skip this whole block, so neither the limit nor the current count is looked
            // up for them.
            int limit = spawnerManager.getSpawnerLimitForPlayer(player);
            if (limit > 0) {
                int count = spawnerManager.countSpawnersForPlayer(player.getUniqueId());
                // The check uses greater-or-equal against the count before this placement; with a
                // limit of 5, a player who already owns 5 is refused, while one who owns 4 may
                // place a fifth.
                if (count >= limit) {
                    event.setCancelled(true);
                    messageUtil.send(player, "spawner.limit-reached",
                            MessageUtil.placeholders("limit", String.valueOf(limit)));
                    return;
                }
            }
        }
        // ----------------------------------------------------------------

        // Create spawner data with restored charges
        SpawnerData data = spawnerManager.createSpawner(block, mobType, player.getUniqueId(), charges, maxCharges);

        // If creation returns null the event is left uncancelled, so the block stays placed with
        // no record, effects, message or stats.
        if (data != null) {
            // Restore upgrade levels from item PDC (for items dropped with Silk Touch)
            // and re-apply the upgraded spawn delay to the block
            if (meta != null && meta.getPersistentDataContainer().has(frostyKey, PersistentDataType.BOOLEAN)) {
                // Upgrades are only read from marked items, and the cooldown is reapplied and
                // saved only when restoreUpgrades reports that it changed something.
                if (ItemUtil.restoreUpgrades(plugin, meta.getPersistentDataContainer(), data)) {
                    spawnerManager.applyUpgradedCooldown(block, data);
                    spawnerManager.saveSpawnerData(block, data);
                }
            }

            // Play effects
            soundManager.playSound(player, "spawner-place");
            // The half-block offset centres the particles on the block.
            particleManager.spawnParticle(block.getLocation().add(0.5, 0.5, 0.5), "spawner-place");

            // Send message
            messageUtil.send(player, "spawner.created",
                    MessageUtil.placeholders(
                            "charges", String.valueOf(data.getCharges())
                    ));

            // Update stats and session
            StatsManager sm = plugin.getStatsManager();
            // The placing player is counted as owner here, which matches the owner UUID passed to
            // createSpawner.
            if (sm != null) sm.incrementOwned(player.getUniqueId());
            SessionLogger sl = plugin.getSessionLogger();
            if (sl != null) sl.recordPlacement();
            DiscordWebhookManager dwm = plugin.getDiscordWebhookManager();
            if (dwm != null) dwm.onSpawnerPlaced(data);

            if (plugin.getConfigManager().isDebug()) {
                // Logs the charge count read from the item or world default, which may differ from
                // the value shown in the player's message taken from the created data.
                plugin.getLogger().info("Created ObmeRen for " + player.getName() +
                        " (" + mobType.name() + ", " + charges + " charges)");
            }
        }
    }
}
