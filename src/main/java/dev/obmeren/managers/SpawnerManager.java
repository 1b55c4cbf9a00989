/*
 * Tracks placed charge-based spawners in a concurrent cache keyed by "world,x,y,z" and backed by a
 * StorageManager, with holograms and action bars kept in step with each entry. The constructor
 * builds the hologram and storage helpers and then starts two repeating tasks.
 * loadAllSpawnersOnStartup fills the cache from storage, and block lookups fall back to storage on
 * a cache miss. handleSpawn is the per-spawn path: it takes a charge, records stats, raises
 * depletion and low-charge alerts, then saves. reloadCache and shutdown cancel the tasks, drop all
 * holograms and clear the cache; only reloadCache restarts the tasks.
 */
package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ConfigManager;
import dev.obmeren.utils.HologramUtil;
import dev.obmeren.utils.ItemUtil;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

public class SpawnerManager {

    private final ObmeRen plugin;
    private final ConfigManager configManager;
    private final SoundManager soundManager;
    private final ParticleManager particleManager;
    private final HologramUtil hologramUtil;
    private final StorageManager storageManager;
    /**
     * Cache of known spawners keyed by getLocationKey; the timer, action bar and count methods all
     * read only this map, never storage.
     */
    private final Map<String, SpawnerData> activeSpawners;
    /**
     * Location keys whose owner has already had the low-charge warning; entries leave via
     * removeSpawner, resetLowChargeWarning or reloadCache, which lets the warning fire again.
     */
    private final Set<String> lowChargeWarned;
    /**
     * Handles kept so reloadCache and shutdown can cancel the repeating tasks; actionbarTask stays
     * null when the action bar is disabled in config.
     */
    private BukkitTask timerTask;
    private BukkitTask actionbarTask;
    /**
     * Shared parser that turns '&' colour codes and '&#' hex colours in config and lang strings
     * into Adventure components.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
        .character('&').hexCharacter('#').hexColors().build();

    public SpawnerManager(ObmeRen plugin, ConfigManager configManager, 
                         SoundManager soundManager, ParticleManager particleManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.soundManager = soundManager;
        this.particleManager = particleManager;
        this.hologramUtil = new HologramUtil(plugin, configManager, plugin.getMessageUtil());
        this.activeSpawners = new ConcurrentHashMap<>();
        this.lowChargeWarned = ConcurrentHashMap.newKeySet();
        this.storageManager = new StorageManager(plugin, configManager);
        
        // The tasks start last because their lambdas read hologramUtil and activeSpawners, which
        // must already be assigned.
        startTimerUpdater();
        startActionbarUpdater();
        
        plugin.getLogger().info("SpawnerManager initialized with " + 
            storageManager.getStorageBackend() + " storage and HologramUtil!");
    }

    public void loadAllSpawnersOnStartup() {
        List<SpawnerData> all = storageManager.loadAllSpawners();
        int restored = 0;
        for (SpawnerData data : all) {
            // Records whose world isn't loaded, or whose block is no longer a spawner, are skipped
            // for this run but are not deleted from storage.
            if (data.getLocation().getWorld() == null) continue;
            if (data.getLocation().getBlock().getType() != Material.SPAWNER) continue;

            // Built by hand in the same "world,x,y,z" form as getLocationKey, so later block
            // lookups hit this entry.
            String locKey = data.getLocation().getWorld().getName() + "," +
                data.getLocation().getBlockX() + "," +
                data.getLocation().getBlockY() + "," +
                data.getLocation().getBlockZ();

            // putIfAbsent keeps any entry a lookup already cached, so that newer object is not
            // replaced by the stored copy.
            activeSpawners.putIfAbsent(locKey, data);
            hologramUtil.updateHologram(data);
            // Writes the tier-adjusted delay back to the block, so upgraded spawners keep their
            // cooldown after a restart.
            applyUpgradedCooldown(data.getLocation().getBlock(), data);
            restored++;
        }
        plugin.getLogger().info("Restored holograms for " + restored + " spawners on startup.");
    }

    /**
     * Starts a spawner at the configured default charges; returns null and changes nothing when
     * the block isn't a spawner.
     */
    public SpawnerData createSpawner(Block block, EntityType mobType, UUID owner) {
        if (block.getType() != Material.SPAWNER) {
            return null;
        }
        
        int defaultCharges = configManager.getDefaultCharges();
        SpawnerData data = new SpawnerData(block.getLocation(), mobType, defaultCharges, owner);
        
        // The cast holds because the type check above returns early for any other block.
        CreatureSpawner spawner = (CreatureSpawner) block.getState();
        spawner.setSpawnedType(mobType);
        
        applySpawnCooldown(spawner);
        
        // Forced update writes the mob type and delays from the state snapshot into the world
        // before the data is cached and saved.
        spawner.update(true);
        activeSpawners.put(getLocationKey(block), data);
        hologramUtil.updateHologram(data);
        storageManager.saveSpawner(data);
        
        if (configManager.isDebug()) {
            plugin.getLogger().info("Created ObmeRen: " + data);
        }
        
        return data;
    }

    /**
     * Cache hit on a block that is no longer a spawner evicts the entry and returns null; a plain
     * miss loads from storage and caches any result, so a later call is a cache hit.
     */
    public SpawnerData getSpawnerData(Block block) {
        String locKey = getLocationKey(block);

        if (activeSpawners.containsKey(locKey) && block.getType() != Material.SPAWNER) {
            activeSpawners.remove(locKey);
            return null;
        }

        if (activeSpawners.containsKey(locKey)) {
            return activeSpawners.get(locKey);
        }

        SpawnerData data = storageManager.loadSpawner(block.getLocation());

        if (data != null) {
            activeSpawners.put(locKey, data);
        }

        return data;
    }

    /**
     * Each call overwrites the cache, redraws the hologram and writes storage; handleSpawn calls
     * this once per spawn.
     */
    public void saveSpawnerData(Block block, SpawnerData data) {
        activeSpawners.put(getLocationKey(block), data);
        hologramUtil.updateHologram(data);
        storageManager.saveSpawner(data);
    }

    public void removeSpawner(Block block) {
        String locKey = getLocationKey(block);
        activeSpawners.remove(locKey);
        // Clearing the warning flag lets a new spawner placed at the same spot warn its owner
        // again.
        lowChargeWarned.remove(locKey);
        hologramUtil.removeHologram(block.getLocation());
        storageManager.deleteSpawner(block.getLocation());
    }

    /**
     * Same eviction and storage fallback as getSpawnerData, but a non-spawner block returns false
     * without a storage query.
     */
    public boolean isObmeRen(Block block) {
        String locKey = getLocationKey(block);

        if (activeSpawners.containsKey(locKey) && block.getType() != Material.SPAWNER) {
            activeSpawners.remove(locKey);
            return false;
        }

        if (block.getType() != Material.SPAWNER) return false;

        if (activeSpawners.containsKey(locKey)) {
            return true;
        }

        SpawnerData data = storageManager.loadSpawner(block.getLocation());

        if (data != null) {
            activeSpawners.put(locKey, data);
        }

        return data != null;
    }

    public boolean isObmeRen(ItemStack item) {
        if (item == null || item.getType() != Material.SPAWNER) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Only the key's presence with a BOOLEAN type is tested; its stored value is not read.
        NamespacedKey key = new NamespacedKey(plugin, "frosty_spawner");
        return pdc.has(key, PersistentDataType.BOOLEAN);
    }

    /**
     * Uses the given charges as both current and maximum, so the spawner starts full.
     */
    public SpawnerData createSpawner(Block block, EntityType mobType, UUID owner, int charges) {
        return createSpawner(block, mobType, owner, charges, charges);
    }

    public SpawnerData createSpawner(Block block, EntityType mobType, UUID owner, int charges, int maxCharges) {
        if (block.getType() != Material.SPAWNER) return null;

        SpawnerData data = new SpawnerData(block.getLocation(), mobType, charges, maxCharges, owner, System.currentTimeMillis(), 0, true);

        CreatureSpawner spawner = (CreatureSpawner) block.getState();
        spawner.setSpawnedType(mobType);

        applySpawnCooldown(spawner);

        spawner.update(true);

        activeSpawners.put(getLocationKey(block), data);
        hologramUtil.updateHologram(data);
        storageManager.saveSpawner(data);

        if (configManager.isDebug()) {
            plugin.getLogger().info("Created ObmeRen: " + data);
        }

        return data;
    }

    /**
     * Returns true only when an active spawner with charges handled the spawn; unknown, inactive
     * or empty spawners return false and nothing is changed or saved.
     */
    public boolean handleSpawn(Block block) {
        String locKey = getLocationKey(block);
        SpawnerData data = getSpawnerData(block);
        
        if (data == null) {
            return false;
        }
        
        if (data.isActive() && data.hasCharges()) {
            // Efficiency — chance to not consume a charge
            boolean savedByEfficiency = false;
            int effLevel = data.getEfficiencyLevel();
            if (effLevel > 0) {
                PassiveUpgradeManager pum = plugin.getPassiveUpgradeManager();
                if (pum != null) {
                    PassiveUpgradeManager.UpgradeTier et = pum.getCurrentTier(
                        PassiveUpgradeManager.UpgradeType.EFFICIENCY, effLevel);
                    // The tier value acts as a probability: with 0.25, Math.random() falls below
                    // it on about one spawn in four, and that spawn keeps its charge while still
                    // counting as a spawn.
                    if (et != null && Math.random() < et.value()) {
                        savedByEfficiency = true;
                    }
                }
            }

            if (!savedByEfficiency) {
                data.removeCharge();
            }
            data.setLastSpawn(System.currentTimeMillis());
            data.addSpawnEvent(1);
            StatsManager sm = plugin.getStatsManager();
            if (sm != null) sm.recordSpawn(data.getOwner());
            SessionLogger sl = plugin.getSessionLogger();
            if (sl != null) sl.recordSpawn();

            // Alert on depletion (0 charges AFTER consuming)
            if (data.getCharges() == 0) {
                if (configManager.getConfig().getBoolean("admin.depletion-broadcast.enabled", false)) {
                    broadcastDepletion(data);
                }
                // Discord webhook for depleted
                DiscordWebhookManager dwm = plugin.getDiscordWebhookManager();
                if (dwm != null) dwm.onSpawnerDepleted(data);
            }

            // Fire low-charges warning once when first crossing the threshold
            if (configManager.getConfig().getBoolean("warnings.low-charge.enabled", true)
                    && data.isLowCharges()
                    && !lowChargeWarned.contains(locKey)) {
                lowChargeWarned.add(locKey);
                notifyLowCharges(data);
            }

            // Saved before sounds and particles so the persisted count matches what was just
            // consumed.
            saveSpawnerData(block, data);

            // Play ObmeRen sounds and particles
            if (data.isLowCharges()) {
                // The 0.5 offsets centre the sound in the block; particles sit one block up, on
                // its top face.
                soundManager.playSound(block.getLocation().add(0.5, 0.5, 0.5), "spawn-low-charges");
                particleManager.spawnParticle(block.getLocation().add(0.5, 1, 0.5), "spawner-low-charges");
            } else {
                soundManager.playSound(block.getLocation().add(0.5, 0.5, 0.5), "spawn-success");
                particleManager.spawnParticle(block.getLocation().add(0.5, 1, 0.5), "spawn-success");
            }
            
            if (configManager.isDebug()) {
                plugin.getLogger().info("Spawner spawned mob. Remaining charges: " + data.getCharges());
            }
            
            return true;
        }
        
        return false;
    }

    private void notifyLowCharges(SpawnerData data) {
        Player owner = Bukkit.getPlayer(data.getOwner());
        // An offline owner gets no warning, yet the key was already added to lowChargeWarned, so
        // no warning follows for that spawner until the flag is cleared.
        if (owner == null) return;

        String rawMsg = plugin.getConfigManager().getLang().getString("warnings.low-charge",
            "&6⚠ Your &e{mobType} &6spawner has low charges! &c{remaining} &6remaining.");

        String msg = rawMsg
            .replace("{mobType}", ItemUtil.formatMobName(data.getMobType().name()))
            .replace("{remaining}", String.valueOf(data.getCharges()));

        // Method is upper-cased, so "chat" works; any value other than TITLE or CHAT falls back to
        // the action bar.
        String method = configManager.getConfig().getString("warnings.low-charge.method", "ACTIONBAR").toUpperCase();
        switch (method) {
            case "TITLE" -> {
                Component title = LEGACY.deserialize(msg);
                // Title fades in over 0.5 s, stays 3 s and fades out over 0.5 s, with an empty
                // subtitle.
                owner.showTitle(Title.title(title, Component.empty(),
                    Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(3), Duration.ofMillis(500))));
            }
            case "CHAT" -> owner.sendMessage(LEGACY.deserialize(msg));
            default     -> owner.sendActionBar(LEGACY.deserialize(msg));
        }
    }

    private void startTimerUpdater() {
        // Runs on the main thread, first after 20 ticks and then every 20, redrawing every cached
        // spawner's hologram so countdowns stay current.
        timerTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (SpawnerData data : activeSpawners.values()) {
                hologramUtil.updateHologram(data);
            }
        }, 20L, 20L); // Update every second (20 ticks = 1 second)
    }

    private void startActionbarUpdater() {
        // Settings are read once when the task starts; changed values only take effect after
        // reloadCache restarts the task.
        if (!configManager.getConfig().getBoolean("actionbar.enabled", true)) return;

        int interval = configManager.getConfig().getInt("actionbar.update-interval", 20);
        double range = configManager.getConfig().getDouble("actionbar.range", 20.0);
        boolean ownOnly = configManager.getConfig().getBoolean("actionbar.only-own-spawners", true);

        // The interval in ticks serves as both initial delay and period; 20 means once a second.
        actionbarTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Skip if player has disabled the actionbar
                PlayerSettingsManager psm = plugin.getPlayerSettingsManager();
                if (psm != null && !psm.isActionbarEnabled(player.getUniqueId())) continue;

                SpawnerData nearest = findNearestSpawner(player, range, ownOnly);
                if (nearest == null) continue;

                String rawMsg = plugin.getConfigManager().getLang()
                    .getString("actionbar.spawner-status", "&b⚡ {mobType} &7| &e{remaining}/{max} &7| {status}");

                String status;
                // Order sets precedence: an inactive spawner shows Inactive even when empty, and
                // Depleted wins over Low.
                if (!nearest.isActive()) status = "&cInactive";
                else if (nearest.getCharges() == 0) status = "&4Depleted";
                else if (nearest.isLowCharges()) status = "&6Low";
                else status = "&aActive";

                String msg = rawMsg
                    .replace("{mobType}", ItemUtil.formatMobName(nearest.getMobType().name()))
                    .replace("{remaining}", String.valueOf(nearest.getCharges()))
                    .replace("{max}", String.valueOf(nearest.getMaxCharges()))
                    .replace("{status}", status);

                player.sendActionBar(LEGACY.deserialize(msg));
            }
        }, interval, interval);
    }

    /**
     * Returns the closest cached spawner in the player's world within range, or null; with
     * ownOnly, other owners' spawners are ignored.
     */
    private SpawnerData findNearestSpawner(Player player, double range, boolean ownOnly) {
        SpawnerData nearest = null;
        // Starting the bound at range squared rejects anything farther out: range 20 gives 400, a
        // spawner 15 blocks away (225) is taken and the bound tightens to 225.
        double nearestDistSq = range * range;

        for (SpawnerData data : activeSpawners.values()) {
            if (data.getLocation().getWorld() == null) continue;
            if (!data.getLocation().getWorld().equals(player.getWorld())) continue;
            if (ownOnly && !data.getOwner().equals(player.getUniqueId())) continue;

            double distSq = data.getLocation().distanceSquared(player.getLocation());
            // With <=, a tie goes to the spawner met later in the map's iteration order.
            if (distSq <= nearestDistSq) {
                nearestDistSq = distSq;
                nearest = data;
            }
        }
        return nearest;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public HologramUtil getHologramUtil() {
        return hologramUtil;
    }

    public Map<String, SpawnerData> getActiveSpawners() {
        // Read-only view that still reflects later cache changes.
        return Collections.unmodifiableMap(activeSpawners);
    }

    public Collection<SpawnerData> getAllSpawnerData() {
        // Live view of the cache values, not a copy.
        return activeSpawners.values();
    }

    public void saveSpawnerData(SpawnerData data) {
        // Data without a loaded world has no block to key on, so the save is skipped.
        if (data.getLocation() == null || data.getLocation().getWorld() == null) return;
        saveSpawnerData(data.getLocation().getBlock(), data);
    }

    /**
     * Expects the key in getLocationKey form; another format removes nothing.
     */
    public void resetLowChargeWarning(String locKey) {
        lowChargeWarned.remove(locKey);
    }

    /**
     * Counts only cached spawners, so stored ones not yet looked up since startup or a reload are
     * missed.
     */
    public int countSpawnersForPlayer(UUID playerId) {
        return (int) activeSpawners.values().stream()
            .filter(d -> d.getOwner().equals(playerId))
            .count();
    }

    public int getSpawnerLimitForPlayer(Player player) {
        // A numeric "obmeren.limit" meta value such as "5" returns 5; a missing user or value, a
        // parse failure or any other exception falls back to the per-world config limit.
        if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
            try {
                net.luckperms.api.LuckPerms lp = net.luckperms.api.LuckPermsProvider.get();
                net.luckperms.api.model.user.User user =
                    lp.getUserManager().getUser(player.getUniqueId());
                if (user != null) {
                    String meta = user.getCachedData().getMetaData()
                        .getMetaValue("obmeren.limit");
                    if (meta != null) return Integer.parseInt(meta);
                }
            } catch (Exception ignored) {}
        }
        return configManager.getSpawnerLimit(player.getWorld().getName());
    }

    private void broadcastDepletion(SpawnerData data) {
        String perm = configManager.getConfig()
            .getString("admin.depletion-broadcast.permission", "obmeren.admin.alerts");

        String rawMsg = plugin.getConfigManager().getLang().getString("admin.depletion-broadcast",
            "&c[ObmeRen] &e{owner}'s &b{mobType} &espawner at &f{location} &ehas run out of charges!");

        String ownerName = Bukkit.getOfflinePlayer(data.getOwner()).getName();
        // When the server has no name for the owner, the first 8 characters of the UUID plus "..."
        // are shown.
        if (ownerName == null) ownerName = data.getOwner().toString().substring(0, 8) + "...";

        Location loc = data.getLocation();
        String msg = rawMsg
            .replace("{mobType}", ItemUtil.formatMobName(data.getMobType().name()))
            .replace("{owner}", ownerName)
            .replace("{location}", loc.getWorld().getName() + " "
                + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());

        Component component = LEGACY.deserialize(msg);
        // The component is built once and sent only to online players holding the configured
        // permission.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.hasPermission(perm)) {
                online.sendMessage(component);
            }
        }
    }

    /**
     * After clearing, entries come back only as getSpawnerData or isObmeRen load them from
     * storage, and the restarted timer redraws holograms just for those.
     */
    public void reloadCache() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (actionbarTask != null) {
            actionbarTask.cancel();
        }
        hologramUtil.removeAllHolograms();
        activeSpawners.clear();
        lowChargeWarned.clear();
        startTimerUpdater();
        startActionbarUpdater();
    }

    /**
     * Tasks are cancelled before holograms are removed, so the timer cannot redraw them during
     * teardown.
     */
    public void shutdown() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (actionbarTask != null) {
            actionbarTask.cancel();
        }
        hologramUtil.removeAllHolograms();
        storageManager.shutdown();
        activeSpawners.clear();
        plugin.getLogger().info("SpawnerManager shutdown - cleaned up holograms and database");
    }

    /**
     * Equal min and max delays give a fixed spawn interval in ticks, with one mob per cycle. This
     * only edits the state object, so the caller must call update(true) to write it to the block.
     * The host refuses a maximum below the minimum, so a shorter delay lowers the minimum first.
     */
    private void applySpawnCooldown(CreatureSpawner spawner) {
        int cooldown = configManager.getSpawnCooldown();
        spawner.setMinSpawnDelay(Math.min(cooldown, spawner.getMinSpawnDelay()));
        spawner.setMaxSpawnDelay(cooldown);
        spawner.setMinSpawnDelay(cooldown);
        spawner.setSpawnCount(1);
    }

    /**
     * Unlike applySpawnCooldown, this writes the block state itself and applies the spawner's tier
     * to the base delay.
     */
    public void applyUpgradedCooldown(Block block, SpawnerData data) {
        if (block.getType() != Material.SPAWNER) return;
        CreatureSpawner cs = (CreatureSpawner) block.getState();

        int base = configManager.getSpawnCooldown();
        SpawnerTierManager tim = plugin.getSpawnerTierManager();
        int cooldown = tim != null ? tim.applyTierCooldown(base, data.getTier()) : base;

        // Floors the delay at 20 ticks (one second): a tier result of 10 becomes 20.
        cooldown = Math.max(20, cooldown);

        // As in applySpawnCooldown, a shorter delay lowers the minimum before the maximum.
        cs.setMinSpawnDelay(Math.min(cooldown, cs.getMinSpawnDelay()));
        cs.setMaxSpawnDelay(cooldown);
        cs.setMinSpawnDelay(cooldown);
        cs.setSpawnCount(1);
        cs.update(true);
    }

    /**
     * Uses block coordinates, so every point inside one block maps to a single key such as
     * "world,10,64,-5".
     */
    public String getLocationKey(Block block) {
        return block.getWorld().getName() + "," +
            block.getX() + "," +
            block.getY() + "," +
            block.getZ();
    }

}
