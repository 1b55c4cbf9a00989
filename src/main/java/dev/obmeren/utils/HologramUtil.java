/*
 * Keeps one TextDisplay hologram per spawner block, keyed by a "world,x,y,z" string, and rebuilds
 * its text from the configured line format whenever updateHologram is called. Three maps share
 * that key: the display's UUID, the scheduler id of an optional bobbing task, and the last
 * plain-text rendering, which is used to skip redundant text writes. updateHologram reuses a
 * tracked display when it can find one; otherwise it spawns a fresh non-persistent display, but
 * only in a loaded chunk. removeHologram and removeAllHolograms cancel tasks, drop the tracking
 * entries and remove the entities.
 */
package dev.obmeren.utils;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerTierManager;
import dev.obmeren.storage.SpawnEvent;
import dev.obmeren.storage.SpawnerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Creates and manages TextDisplay holograms above spawner blocks.
 * Hologram lines use {placeholder} syntax.
 */
public class HologramUtil {

    private final ObmeRen plugin;
    private final ConfigManager configManager;
    private final MessageUtil messageUtil;
    /**
     * Maps the location key to the display's UUID. The entity itself is looked up again on every
     * update rather than held here.
     */
    private final Map<String, UUID> holograms;
    /**
     * Maps the location key to the Bukkit task id of the bob animation. An entry exists only when
     * animation was enabled at the time the hologram was created.
     */
    private final Map<String, Integer> bobTaskIds;
    /**
     * Comparison is on plain text, so an edit that changes only colours, with identical
     * characters, is not pushed to the entity.
     */
    private final Map<String, String> lastRenderedText; // cache to avoid unnecessary entity updates

    public HologramUtil(ObmeRen plugin, ConfigManager configManager, MessageUtil messageUtil) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageUtil = messageUtil;
        this.holograms = new HashMap<>();
        this.bobTaskIds = new HashMap<>();
        this.lastRenderedText = new HashMap<>();
    }

    /**
     * Create or update hologram for a spawner
     */
    public void updateHologram(SpawnerData data) {
        // When holograms are disabled the method returns without touching displays that already
        // exist.
        if (!configManager.getConfig().getBoolean("hologram.enabled", true)) return;

        Location loc = data.getLocation();
        if (loc.getWorld() == null) return;

        String locKey = getLocationKey(loc);
        double heightOffset = configManager.getConfig().getDouble("hologram.height-offset", 1.5);
        // Centres the hologram on the block and lifts it by the offset; block (10,64,-3) with
        // offset 1.5 gives (10.5,65.5,-2.5).
        Location holoLoc = loc.clone().add(0.5, heightOffset, 0.5);

        // Handle existing hologram
        if (holograms.containsKey(locKey)) {
            // findDisplay scans every loaded entity in the world, not just the spawner's chunk.
            TextDisplay existing = findDisplay(holograms.get(locKey), loc);
            if (existing != null) {
                Component newText = buildHologramText(data);
                String newRaw = PlainTextComponentSerializer.plainText().serialize(newText);
                if (!newRaw.equals(lastRenderedText.get(locKey))) {
                    existing.text(newText);
                    lastRenderedText.put(locKey, newRaw);
                }
                // An existing display is never moved, and animation is not re-checked here, so
                // offset or animation changes apply only when the hologram is recreated.
                return;
            }

            // Entity not found. Only clean up tracking if the chunk is loaded — if the
            // chunk is unloaded the entity may still exist; we can't touch it either way.
            if (!loc.getWorld().isChunkLoaded(holoLoc.getBlockX() >> 4, holoLoc.getBlockZ() >> 4)) {
                // Shifting a block coordinate right by 4 gives its chunk coordinate, rounding
                // toward negative infinity; block x -3 gives chunk -1.
                return; // leave tracking intact
            }

            // Chunk is loaded but entity is truly absent — safe to recreate
            holograms.remove(locKey);
            cancelBobTask(locKey);
        }

        // Only create a new hologram if the chunk is already loaded.
        if (!loc.getWorld().isChunkLoaded(holoLoc.getBlockX() >> 4, holoLoc.getBlockZ() >> 4)) {
            // No hologram is created in an unloaded chunk; a later call after the chunk loads will
            // create it.
            return;
        }

        // An orphaned display entity may still exist at this position. Remove it before
        // spawning a fresh one to prevent duplicate holograms.
        loc.getWorld().getEntities().stream()
                .filter(e -> e instanceof TextDisplay && e.getLocation().distanceSquared(holoLoc) < 0.5)
                .forEach(Entity::remove);

        // The sweep above removes any TextDisplay within about 0.71 blocks of the target (squared
        // distance under 0.5), whatever created it. Passing a consumer to spawn configures the
        // display before it enters the world.
        TextDisplay hologram = loc.getWorld().spawn(holoLoc, TextDisplay.class, display -> {
            display.text(buildHologramText(data));
            display.setBillboard(Display.Billboard.CENTER);
            display.setViewRange((float) configManager.getConfig().getDouble("hologram.view-distance", 35.0));
            display.setShadowed(true);
            display.setSeeThrough(false);
            display.setPersistent(false); // not saved with the world
        });
        // Only the UUID is tracked; lastRenderedText stays unset until the first update, so that
        // update always writes the text once.
        holograms.put(locKey, hologram.getUniqueId());

        if (configManager.getConfig().getBoolean("hologram.animation.enabled", false)) {
            startBobAnimation(locKey, hologram);
        }
    }

    /**
     * Build hologram display text from config lines.
     * Replaces {placeholder} tokens with spawner values.
     */
    private Component buildHologramText(SpawnerData data) {
        // A missing or empty list falls back to the six built-in lines.
        List<String> format = configManager.getConfig().getStringList("hologram.format");
        if (format.isEmpty()) {
            format = Arrays.asList(
                    "&b⚡ {mobType} Spawner",
                    "&7Charges: &e{remaining}/{max}",
                    "&7Owner: &a{owner}",
                    "&8{status}",
                    "&7Next: &e{nextSpawn}",
                    "&8>> &7Right-Click to open &8<<"
            );
        }

        String mobName      = formatMobName(data.getMobType().name());
        String ownerName    = Bukkit.getOfflinePlayer(data.getOwner()).getName();
        // An offline player who was never seen may have no name.
        if (ownerName == null) ownerName = "Unknown";
        String status       = getStatusText(data);
        String statusColor  = getStatusColor(data);

        String nextSpawnText = "Ready";
        if (configManager.getConfig().getBoolean("hologram.show-timer", true)) {
            // Cooldown is in ticks at 50 ms each. With 20 ticks, 1000 ms is added to lastSpawn;
            // 1500 ms left shows "1s" because integer division floors. With show-timer off the
            // text is always "Ready".
            long cooldownMs   = configManager.getSpawnCooldown() * 50L;
            long timeUntilSpawn = Math.max(0, (data.getLastSpawn() + cooldownMs) - System.currentTimeMillis());
            nextSpawnText     = timeUntilSpawn <= 0 ? "Ready" : (timeUntilSpawn / 1000) + "s";
        }

        // Tier display
        SpawnerTierManager tim = plugin.getSpawnerTierManager();
        // Without a tier manager the prefix is empty and {tier} shows the raw tier id.
        String tierPrefix  = tim != null ? messageUtil.colorize(tim.getTier(data.getTier()).hologramPrefix()) : "";
        String tierDisplay = tim != null ? messageUtil.colorize(tim.getTier(data.getTier()).displayName()) : data.getTier();

        // Stack text (empty when stack size is 1)
        String stackText  = data.getStackSize() > 1 ? "x" + data.getStackSize() : "";
        // Total spawns is the sum of mobCount over the stored history.
        int totalSpawns   = data.getHistory().stream().mapToInt(SpawnEvent::mobCount).sum();
        // Rented takes precedence over listed.
        String rentedText = data.isRented() ? "Yes" : data.isForRent() ? "Listed" : "No";
        String renterText = "None";
        if (data.isRented() && data.getRenterId() != null) {
            String rn = Bukkit.getOfflinePlayer(data.getRenterId()).getName();
            renterText = rn != null ? rn : "Unknown";
        }
        Location loc = data.getLocation();
        String worldText = loc.getWorld() != null ? loc.getWorld().getName() : "?";

        List<String> lines = new ArrayList<>();
        // Placeholders are replaced before colorize, so '&' codes in values such as {cta} or
        // {status} are coloured too. {percentage} uses String.format with the default locale, so
        // 62.5 becomes "62.5%" or "62,5%".
        for (String line : format) {
            String processed = line
                .replace("{mobType}",     tierPrefix + mobName)
                .replace("{remaining}",   String.valueOf(data.getCharges()))
                .replace("{max}",         String.valueOf(data.getMaxCharges()))
                .replace("{owner}",       ownerName)
                .replace("{status}",      statusColor + status)
                .replace("{percentage}",  String.format("%.1f%%", data.getChargePercentage()))
                .replace("{nextSpawn}",   nextSpawnText)
                .replace("{tier}",        tierDisplay)
                .replace("{stack}",       stackText)
                .replace("{totalSpawns}", String.valueOf(totalSpawns))
                .replace("{rented}",      rentedText)
                .replace("{renter}",      renterText)
                .replace("{world}",       worldText)
                .replace("{x}",           String.valueOf(loc.getBlockX()))
                .replace("{y}",           String.valueOf(loc.getBlockY()))
                .replace("{z}",           String.valueOf(loc.getBlockZ()))
                .replace("{cta}",         "&8>> &7Right-Click to open &8<<");
            lines.add(messageUtil.colorize(processed));
        }
        // The lines are joined with newlines into a single component, which the display renders as
        // separate rows.
        return LegacyComponentSerializer.legacySection().deserialize(String.join("\n", lines));
    }

    private String getStatusText(SpawnerData data) {
        // Order matters: an inactive spawner reads "Inactive" even with zero charges.
        if (!data.isActive())          return "Inactive";
        if (data.getCharges() == 0)    return "Depleted";
        if (data.isLowCharges())       return "Low Charges";
        return "Active";
    }

    private String getStatusColor(SpawnerData data) {
        // Red for inactive or empty, gold for low, green otherwise, matching the order in
        // getStatusText.
        if (!data.isActive() || data.getCharges() == 0) return "&c";
        if (data.isLowCharges())                         return "&6";
        return "&a";
    }

    private void startBobAnimation(String locKey, TextDisplay display) {
        double bobSpeed  = configManager.getConfig().getDouble("hologram.animation.bob-speed",  0.05);
        double bobHeight = configManager.getConfig().getDouble("hologram.animation.bob-height", 0.2);
        // The counter lives in a one-element array because the lambda can only capture effectively
        // final variables.
        int[] tick = {0};

        // Runs every 2 ticks, starting at once. With speed 0.05 the sine period is about 126
        // counter steps, roughly 251 server ticks, and the offset swings between plus and minus
        // bobHeight.
        int taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The task cancels itself once the display is removed or otherwise invalid.
            if (!display.isValid()) {
                cancelBobTask(locKey);
                return;
            }
            tick[0]++;
            float yOffset = (float) (Math.sin(tick[0] * bobSpeed) * bobHeight);
            // Only the translation changes; both rotations are identity and the scale is 1.
            display.setTransformation(new Transformation(
                new Vector3f(0, yOffset, 0),
                new Quaternionf(),
                new Vector3f(1, 1, 1),
                new Quaternionf()
            ));
            // Smooth interpolation between the 2-tick update interval
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(2);
        }, 0L, 2L).getTaskId();

        bobTaskIds.put(locKey, taskId);
    }

    private void cancelBobTask(String locKey) {
        // Does nothing when no task is tracked for the key.
        Integer taskId = bobTaskIds.remove(locKey);
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
    }

    /**
     * Returns null when no loaded entity in the world has that UUID.
     */
    private TextDisplay findDisplay(UUID id, Location near) {
        if (near.getWorld() == null) return null;
        return near.getWorld().getEntities().stream()
            .filter(e -> e.getUniqueId().equals(id) && e instanceof TextDisplay)
            .map(e -> (TextDisplay) e)
            .findFirst().orElse(null);
    }

    /**
     * Remove hologram for a spawner
     */
    public void removeHologram(Location loc) {
        // getLocationKey dereferences the world, and updateHologram tracks nothing without one.
        if (loc.getWorld() == null) return;
        String locKey = getLocationKey(loc);
        cancelBobTask(locKey);
        lastRenderedText.remove(locKey);

        UUID holoId = holograms.remove(locKey);

        // Remove by stored UUID if we have one
        if (holoId != null) {
            // Removes the tracked display wherever it now is in the world.
            loc.getWorld().getEntities().stream()
               .filter(e -> e.getUniqueId().equals(holoId))
               .forEach(Entity::remove);
        }

        // Also sweep by position to clean up any orphaned display entities
        // not covered by the UUID
        double heightOffset = configManager.getConfig().getDouble("hologram.height-offset", 1.5);
        // The offset is read fresh, so if it has changed since creation this sweep misses the old
        // spot and only the UUID removal covers it.
        Location holoLoc = loc.clone().add(0.5, heightOffset, 0.5);
        loc.getWorld().getEntities().stream()
           .filter(e -> e instanceof TextDisplay && e.getLocation().distanceSquared(holoLoc) < 0.5)
           .forEach(Entity::remove);
    }

    /**
     * Remove all holograms
     */
    public void removeAllHolograms() {
        // Tasks are cancelled first so none of them runs against displays being removed.
        for (var taskId : bobTaskIds.values()) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        bobTaskIds.clear();

        for (var entry : holograms.entrySet()) {
            UUID holoId = entry.getValue();
            // The key's world is not parsed back out, so each loaded world is searched for the
            // UUID.
            Bukkit.getWorlds().forEach(world ->
                world.getEntities().stream()
                    .filter(e -> e.getUniqueId().equals(holoId))
                    .forEach(Entity::remove)
            );
        }

        holograms.clear();
        lastRenderedText.clear();
        plugin.getLogger().info("Removed all holograms");
    }

    private String getLocationKey(Location loc) {
        // For example "world,10,64,-3"; the world must be non-null.
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    private String formatMobName(String mobType) {
        // "ZOMBIE_VILLAGER" becomes "Zombie villager"; an empty string would throw.
        return mobType.substring(0, 1).toUpperCase() +
               mobType.substring(1).toLowerCase().replace("_", " ");
    }
}
