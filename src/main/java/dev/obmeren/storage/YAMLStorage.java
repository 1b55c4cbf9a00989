/*
 * Keeps spawner records in spawners.yml, one top-level section per block, named from the world and
 * block coordinates. The file is loaded into memory once; saveSpawner and deleteSpawner change
 * only that in-memory tree and mark it dirty. A repeating main-thread task turns the tree into
 * text every 100 ticks when dirty and hands the text to an async task, which writes a temporary
 * file and moves it over the real one. loadSpawner and loadAllSpawners rebuild SpawnerData from
 * the tree, and shutdown writes whatever is still pending when the timer stops.
 */
package dev.obmeren.storage;

import dev.obmeren.ObmeRen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitTask;

public class YAMLStorage {

    private final ObmeRen plugin;
    private final File dataFile;
    /**
     * In-memory copy of the whole file; every read and change in this class goes through it, not
     * the disk.
     */
    private FileConfiguration data;

    /**
     * At the nominal 20 ticks per second this gives at most one flush about every five seconds.
     */
    private static final long FLUSH_INTERVAL_TICKS = 100L;
    /**
     * Serialises file writes, so an async flush and the shutdown write never use the temporary
     * file at the same time.
     */
    private final Object writeLock = new Object();
    /**
     * True while the in-memory tree has changes not yet handed to a write.
     */
    private boolean dirty = false;
    private BukkitTask flushTask;

    public YAMLStorage(ObmeRen plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "spawners.yml");
        loadData();
        // The first run comes one interval after construction; runTaskTimer runs on the main
        // server thread, so flushAsync takes its snapshot there.
        flushTask = Bukkit.getScheduler().runTaskTimer(plugin, this::flushAsync, FLUSH_INTERVAL_TICKS, FLUSH_INTERVAL_TICKS);
    }

    private void loadData() {
        // A missing file is created empty so loadConfiguration below reads an empty tree; if
        // creation fails the error is only logged.
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create spawners.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
        plugin.getLogger().info("YAML storage initialized - file: " + dataFile.getName());
    }

    private void saveData() {
        // Only marks the tree; the disk write happens at the next timer run or at shutdown.
        dirty = true;
    }

    private void flushAsync() {
        if (!dirty) return;
        // Cleared before the snapshot, so a change made after this point sets it again and is
        // picked up by a later flush.
        dirty = false;
        // Serialising here freezes the tree as a string, so the async write never reads the tree
        // while it is being changed.
        final String yaml = data.saveToString();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> write(yaml));
    }

    public void shutdown() {
        // Cancelling first stops further flushes from being queued; an async write already running
        // finishes first, because write waits on the same lock.
        if (flushTask != null) flushTask.cancel();
        if (dirty) {
            dirty = false;
            // Written on the calling thread so the data is on disk before shutdown returns, unless
            // the write fails, which is only logged.
            write(data.saveToString());
        }
    }

    private void write(String yaml) {
        synchronized (writeLock) {
            try {
                // Writing a sibling temporary file and then moving it over the target means an
                // interrupted write leaves the previous spawners.yml in place.
                File tmp = new File(dataFile.getParentFile(), dataFile.getName() + ".tmp");
                Files.writeString(tmp.toPath(), yaml, StandardCharsets.UTF_8);
                // ATOMIC_MOVE makes the replacement one step; where the file system cannot do
                // that, Files.move throws and the failure is logged below.
                Files.move(tmp.toPath(), dataFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to save spawners.yml: " + e.getMessage());
            }
        }
    }

    public void saveSpawner(SpawnerData spawnerData) {
        // Key example: a spawner in world "world" at block 10, 64, -5 is stored under
        // world_10_64_-5.
        String key = getLocationKey(spawnerData.getLocation());

        data.set(key + ".world", spawnerData.getLocation().getWorld().getName());
        data.set(key + ".x", spawnerData.getLocation().getBlockX());
        data.set(key + ".y", spawnerData.getLocation().getBlockY());
        data.set(key + ".z", spawnerData.getLocation().getBlockZ());
        // Stored by enum name and read back with valueOf, so a name the running server does not
        // know makes that entry fail to load.
        data.set(key + ".mob-type", spawnerData.getMobType().name());
        data.set(key + ".charges", spawnerData.getCharges());
        data.set(key + ".max-charges", spawnerData.getMaxCharges());
        // The owner must be non-null here, since toString is called on it.
        data.set(key + ".owner", spawnerData.getOwner().toString());
        data.set(key + ".created-at", spawnerData.getCreatedAt());
        data.set(key + ".last-spawn", spawnerData.getLastSpawn());
        data.set(key + ".active", spawnerData.isActive());
        data.set(key + ".tier", spawnerData.getTier());
        data.set(key + ".stack-size", spawnerData.getStackSize());
        data.set(key + ".rent-price", spawnerData.getRentPricePerHour());
        data.set(key + ".rent-expiry", spawnerData.getRentExpiry());
        // Setting null removes the renter-id entry, so a cleared renter leaves no old value
        // behind.
        data.set(key + ".renter-id", spawnerData.getRenterId() != null ? spawnerData.getRenterId().toString() : null);
        
        // Save upgrades
        data.set(key + ".upgrades.looting", spawnerData.getLootingLevel());
        data.set(key + ".upgrades.wisdom", spawnerData.getWisdomLevel());
        data.set(key + ".upgrades.amount", spawnerData.getAmountLevel());
        data.set(key + ".upgrades.efficiency", spawnerData.getEfficiencyLevel());

        // History is split into two parallel lists in which index i of each describes the same
        // event, kept newest first as SpawnerData holds it.
        List<Long> timestamps = new ArrayList<>();
        List<Integer> mobCounts = new ArrayList<>();
        for (SpawnEvent evt : spawnerData.getHistory()) {
            timestamps.add(evt.timestamp());
            mobCounts.add(evt.mobCount());
        }
        data.set(key + ".history.timestamps", timestamps);
        data.set(key + ".history.mob-counts", mobCounts);

        // Only marks the file dirty; nothing is written to disk here.
        saveData();
        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Saved spawner to YAML: " + key);
        }
    }

    /**
     * Returns null when no section exists for the location, when its world is not loaded, or when
     * any stored value fails to parse, the last case being logged.
     */
    public SpawnerData loadSpawner(Location location) {
        String key = getLocationKey(location);
        if (!data.contains(key)) return null;

        try {
            String worldName = data.getString(key + ".world");
            int x = data.getInt(key + ".x");
            int y = data.getInt(key + ".y");
            int z = data.getInt(key + ".z");

            // An entry in an unloaded world is treated as absent rather than as an error.
            World world = Bukkit.getWorld(worldName);
            if (world == null) return null;

            Location loc = new Location(world, x, y, z);
            EntityType mobType = EntityType.valueOf(data.getString(key + ".mob-type"));
            int charges = data.getInt(key + ".charges");
            int maxCharges = data.getInt(key + ".max-charges");
            UUID owner = UUID.fromString(data.getString(key + ".owner"));
            long createdAt = data.getLong(key + ".created-at");
            long lastSpawn = data.getLong(key + ".last-spawn");
            boolean active = data.getBoolean(key + ".active");

            SpawnerData spawnerData = new SpawnerData(loc, mobType, charges, maxCharges, owner, createdAt, lastSpawn, active);
            // The remaining fields are read with defaults, so entries without tier, stack, rent or
            // upgrade values still load.
            spawnerData.setTier(data.getString(key + ".tier", "DEFAULT"));
            spawnerData.setStackSize(data.getInt(key + ".stack-size", 1));
            spawnerData.setRentPricePerHour(data.getDouble(key + ".rent-price", 0.0));
            spawnerData.setRentExpiry(data.getLong(key + ".rent-expiry", 0L));
            String renterStr = data.getString(key + ".renter-id");
            if (renterStr != null) {
                // A malformed renter id is dropped and the spawner loads with no renter.
                try { spawnerData.setRenterId(UUID.fromString(renterStr)); } catch (Exception ignored) {}
            }
            
            // Load upgrades
            spawnerData.setLootingLevel(data.getInt(key + ".upgrades.looting", 0));
            spawnerData.setWisdomLevel(data.getInt(key + ".upgrades.wisdom", 0));
            spawnerData.setAmountLevel(data.getInt(key + ".upgrades.amount", 0));
            spawnerData.setEfficiencyLevel(data.getInt(key + ".upgrades.efficiency", 0));

            List<Long> timestamps = data.getLongList(key + ".history.timestamps");
            List<Integer> mobCounts = data.getIntegerList(key + ".history.mob-counts");
            // Both lists must be non-empty; pairs are read up to the shorter length, so 3
            // timestamps and 2 counts give 2 events.
            if (!timestamps.isEmpty() && !mobCounts.isEmpty()) {
                LinkedList<SpawnEvent> events = new LinkedList<>();
                int size = Math.min(timestamps.size(), mobCounts.size());
                for (int i = 0; i < size; i++) {
                    events.add(new SpawnEvent(timestamps.get(i), mobCounts.get(i)));
                }
                spawnerData.setHistory(events);
            }

            return spawnerData;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load spawner from YAML: " + key + " - " + e.getMessage());
            return null;
        }
    }

    public void deleteSpawner(Location location) {
        String key = getLocationKey(location);
        // Setting the key to null removes the whole section, fields and history together.
        data.set(key, null);
        saveData();
        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Deleted spawner from YAML: " + key);
        }
    }

    /**
     * Unlike loadSpawner, a failing entry is logged and skipped so the rest still load; entries in
     * unloaded worlds are skipped without a log line.
     */
    public List<SpawnerData> loadAllSpawners() {
        List<SpawnerData> spawners = new ArrayList<>();

        // getKeys(false) lists only top-level keys, which are the location keys.
        for (String key : data.getKeys(false)) {
            try {
                ConfigurationSection section = data.getConfigurationSection(key);
                if (section == null) continue;

                String worldName = section.getString("world");
                int x = section.getInt("x");
                int y = section.getInt("y");
                int z = section.getInt("z");

                World world = Bukkit.getWorld(worldName);
                if (world == null) continue;

                Location loc = new Location(world, x, y, z);
                EntityType mobType = EntityType.valueOf(section.getString("mob-type"));
                int charges = section.getInt("charges");
                int maxCharges = section.getInt("max-charges");
                UUID owner = UUID.fromString(section.getString("owner"));
                long createdAt = section.getLong("created-at");
                long lastSpawn = section.getLong("last-spawn");
                boolean active = section.getBoolean("active");

                SpawnerData spawnerData = new SpawnerData(loc, mobType, charges, maxCharges, owner, createdAt, lastSpawn, active);
                spawnerData.setTier(section.getString("tier", "DEFAULT"));
                spawnerData.setStackSize(section.getInt("stack-size", 1));
                spawnerData.setRentPricePerHour(section.getDouble("rent-price", 0.0));
                spawnerData.setRentExpiry(section.getLong("rent-expiry", 0L));
                String rId = section.getString("renter-id");
                if (rId != null) {
                    try { spawnerData.setRenterId(UUID.fromString(rId)); } catch (Exception ignored) {}
                }
                spawnerData.setLootingLevel(section.getInt("upgrades.looting", 0));
                spawnerData.setWisdomLevel(section.getInt("upgrades.wisdom", 0));
                spawnerData.setAmountLevel(section.getInt("upgrades.amount", 0));
                spawnerData.setEfficiencyLevel(section.getInt("upgrades.efficiency", 0));

                List<Long> ts = section.getLongList("history.timestamps");
                List<Integer> mc = section.getIntegerList("history.mob-counts");
                if (!ts.isEmpty() && !mc.isEmpty()) {
                    LinkedList<SpawnEvent> evts = new LinkedList<>();
                    int sz = Math.min(ts.size(), mc.size());
                    for (int i = 0; i < sz; i++) evts.add(new SpawnEvent(ts.get(i), mc.get(i)));
                    spawnerData.setHistory(evts);
                }

                spawners.add(spawnerData);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load spawner: " + key + " - " + e.getMessage());
            }
        }

        plugin.getLogger().info("Loaded " + spawners.size() + " spawners from YAML");
        return spawners;
    }

    /**
     * Counts every top-level key, including entries that loadAllSpawners would skip, such as ones
     * in unloaded worlds.
     */
    public int getSpawnerCount() {
        return data.getKeys(false).size();
    }

    /**
     * Built from block coordinates, so every location inside the same block maps to the same key.
     */
    private String getLocationKey(Location loc) {
        return loc.getWorld().getName() + "_" + loc.getBlockX() + "_" +
               loc.getBlockY() + "_" + loc.getBlockZ();
    }
}
