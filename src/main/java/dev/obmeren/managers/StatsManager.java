/*
 * Keeps lifetime counters per player in a concurrent map. The map is filled from stats.yml when
 * the object is built. Each recording method updates the map and only sets a dirty flag. A
 * 200-tick timer turns the map into YAML text on the scheduler thread and hands that text to an
 * async task that writes the file. shutdown cancels the timer and writes any pending change at
 * once on the calling thread, and a lock keeps that write from overlapping a background one.
 */
package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.PlayerStats;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * OBMEREN™ — Spawner Stats
 *
 * Tracks per-player lifetime statistics:
 *   - Total mobs spawned
 *   - Total charges spent
 *   - Total spawners owned
 *
 * Persists to stats.yml in the plugin data folder using async writes.
 */
public class StatsManager {

    private final ObmeRen plugin;
    private final File statsFile;
    /**
     * Keyed by player UUID; entries are created on first use by getOrCreate and are never removed
     * here.
     */
    private final Map<UUID, PlayerStats> statsMap = new ConcurrentHashMap<>();
    /**
     * Serializes file writes, so an async flush and the shutdown write never touch stats.yml at
     * the same time.
     */
    private final Object writeLock = new Object();
    /**
     * Set by every change and cleared just before serializing, so a change made after a flush
     * starts waits for the next one.
     */
    private boolean dirty = false;
    private final BukkitTask flushTask;

    // ══════════════════════════════════════════════════════════════════════
    // CONSTRUCTOR
    // ══════════════════════════════════════════════════════════════════════

    public StatsManager(ObmeRen plugin) {
        this.plugin    = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        load();
        // Flush every 10 seconds; the file write runs async
        this.flushTask = Bukkit.getScheduler().runTaskTimer(plugin, this::flushAsync, 200L, 200L);
        plugin.getLogger().info("StatsManager initialized!");
    }

    // ══════════════════════════════════════════════════════════════════════
    // PUBLIC API
    // ══════════════════════════════════════════════════════════════════════

    /** Record a mob spawn for the spawner's owner. */
    public void recordSpawn(UUID owner) {
        // Each spawn counts as one mob and one charge, so both totals grow by exactly 1 per call.
        getOrCreate(owner).incrementMobsSpawned(1L);
        getOrCreate(owner).incrementChargesSpent(1L);
        saveAsync();
    }

    /** Record a new spawner placed. */
    public void incrementOwned(UUID owner) {
        getOrCreate(owner).incrementSpawnersOwned();
        saveAsync();
    }

    /** Record a spawner removed. */
    public void decrementOwned(UUID owner) {
        // Creates an entry if none exists, so removing a spawner for an unknown player still
        // records stats for them.
        getOrCreate(owner).decrementSpawnersOwned();
        saveAsync();
    }

    /** Returns stats for a player, or null if none are recorded. */
    public PlayerStats getStats(UUID uuid) {
        // Returns null for players with no recorded activity, unlike the recording methods, which
        // create entries.
        return statsMap.get(uuid);
    }

    /** Returns all stats entries. */
    public Collection<Map.Entry<UUID, PlayerStats>> getAllStats() {
        // Returns the map's live entry view, not a copy.
        return statsMap.entrySet();
    }

    // ══════════════════════════════════════════════════════════════════════
    // PERSISTENCE
    // ══════════════════════════════════════════════════════════════════════

    private void load() {
        // With no file, or no stats section, the map simply stays empty.
        if (!statsFile.exists()) return;
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(statsFile);
        ConfigurationSection section = cfg.getConfigurationSection("stats");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                // A key that is not a valid UUID throws here; that entry is logged and skipped
                // while the rest still load.
                UUID uuid = UUID.fromString(key);
                long mobs  = section.getLong(key + ".total-mobs-spawned", 0L);
                long spent = section.getLong(key + ".total-charges-spent", 0L);
                int  owned = section.getInt(key  + ".total-spawners-owned", 0);
                statsMap.put(uuid, new PlayerStats(mobs, spent, owned));
            } catch (Exception e) {
                plugin.getLogger().warning("[StatsManager] Skipping bad entry: " + key);
            }
        }
        plugin.getLogger().info("[StatsManager] Loaded stats for " + statsMap.size() + " player(s).");
    }

    private void saveAsync() { dirty = true; }

    private void flushAsync() {
        // Serialization happens here, on the timer's thread, so the async task receives a finished
        // string and never reads the map.
        if (!dirty) return;
        dirty = false;
        String yaml = serialize();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> write(yaml));
    }

    public void shutdown() {
        flushTask.cancel();
        // Writes synchronously, because async tasks may not run once the plugin is disabling.
        if (dirty) { dirty = false; write(serialize()); }
    }

    private String serialize() {
        FileConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<UUID, PlayerStats> entry : statsMap.entrySet()) {
            // The paths follow the layout stats.<uuid>.<field>, which is the same layout load()
            // reads back.
            String path = "stats." + entry.getKey();
            PlayerStats s = entry.getValue();
            cfg.set(path + ".total-mobs-spawned",   s.getTotalMobsSpawned());
            cfg.set(path + ".total-charges-spent",  s.getTotalChargesSpent());
            cfg.set(path + ".total-spawners-owned", s.getTotalSpawnersOwned());
        }
        return cfg.saveToString();
    }

    private void write(String yaml) {
        synchronized (writeLock) {
            try {
                // The whole file is replaced with the latest snapshot. A failure is only logged,
                // and since dirty was already cleared, the data is written again only after the
                // next change.
                Files.writeString(statsFile.toPath(), yaml);
            } catch (IOException e) {
                plugin.getLogger().warning("[StatsManager] Failed to save stats.yml: " + e.getMessage());
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════════════════════════════════════

    private PlayerStats getOrCreate(UUID uuid) {
        // computeIfAbsent adds a zeroed PlayerStats in one atomic step, so concurrent callers
        // share a single entry.
        return statsMap.computeIfAbsent(uuid, k -> new PlayerStats());
    }
}
