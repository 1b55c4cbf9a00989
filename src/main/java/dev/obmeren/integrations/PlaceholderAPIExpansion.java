/*
 * Serves the "obmeren" PlaceholderAPI placeholders by resolving each request string against a
 * cached list of all spawners, leaderboard entries, stored player stats and the player's position.
 * onRequest tries each group in turn and returns at the first match; null means no group matched.
 * The spawner list is shared by all requests through a short-lived single-entry cache, so bursts
 * of placeholder lookups reuse one snapshot instead of copying the manager's data each time.
 */
package dev.obmeren.integrations;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.LeaderboardManager;
import dev.obmeren.managers.StatsManager;
import dev.obmeren.storage.PlayerStats;
import dev.obmeren.storage.SpawnerData;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers the obmeren placeholders in this order: server-wide totals, the player's own
 * spawners, leaderboard ranks, stored stats, then the nearest spawner for online players.
 */
public class PlaceholderAPIExpansion extends PlaceholderExpansion {

    private final ObmeRen plugin;
    /**
     * Holds only the key "all"; an entry expires five seconds after it is written, so spawner
     * totals can lag behind real changes by up to five seconds.
     */
    private final Cache<String, List<SpawnerData>> allSpawnersCache;

    public PlaceholderAPIExpansion(ObmeRen plugin) {
        this.plugin = plugin;
        this.allSpawnersCache = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.SECONDS)
                .maximumSize(1)
                .build();
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "obmeren";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @NotNull
    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    @Nullable
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // List.copyOf stores an unmodifiable snapshot, so later changes in the spawner manager do
        // not show in the cached list until it expires.
        List<SpawnerData> allSpawners = allSpawnersCache.get("all", key -> List.copyOf(plugin.getSpawnerManager().getAllSpawnerData()));

        // The server-wide totals do not need a player, so they are answered before the null check.
        switch (params.toLowerCase()) {
            case "total_spawners":
                return String.valueOf(allSpawners.size());

            case "total_charges":
                int totalCharges = allSpawners.stream()
                        .mapToInt(SpawnerData::getCharges)
                        .sum();
                return String.valueOf(totalCharges);

            case "total_active":
                long activeCount = allSpawners.stream()
                        .filter(SpawnerData::isActive)
                        .count();
                return String.valueOf(activeCount);
        }

        // Every placeholder from here on depends on the player.
        if (offlinePlayer == null) {
            return null;
        }

        UUID playerUUID = offlinePlayer.getUniqueId();

        switch (params.toLowerCase()) {
            // Ownership is matched by UUID, so these counts work for offline players too.
            case "player_spawners":
                long playerSpawners = allSpawners.stream()
                        .filter(s -> s.getOwner().equals(playerUUID))
                        .count();
                return String.valueOf(playerSpawners);

            case "player_active_spawners":
                long playerActiveSpawners = allSpawners.stream()
                        .filter(s -> s.getOwner().equals(playerUUID))
                        .filter(SpawnerData::isActive)
                        .count();
                return String.valueOf(playerActiveSpawners);

            case "player_total_charges":
                int playerTotalCharges = allSpawners.stream()
                        .filter(s -> s.getOwner().equals(playerUUID))
                        .mapToInt(SpawnerData::getCharges)
                        .sum();
                return String.valueOf(playerTotalCharges);

            default:
                break;
        }

        LeaderboardManager lb = plugin.getLeaderboardManager();
        // Ranks run from 1 to 10, e.g. "top_charges_name_3" gives the third name and
        // "top_charges_3" the third value; a valid rank with no entry gives "-", while a rank
        // outside 1..10 matches nothing here and falls through.
        if (lb != null) {
            String lower = params.toLowerCase();
            // Each name prefix is checked before its value prefix because "top_spawns_" also
            // matches "top_spawns_name_"; a name request with a bad rank then reaches the value
            // branch, where "name_..." fails to parse and is skipped.
            if (lower.startsWith("top_spawns_name_")) {
                int rank = parseRank(lower.substring("top_spawns_name_".length()));
                if (rank > 0) {
                    LeaderboardManager.Entry e = lb.getTopSpawnsEntry(rank);
                    return e != null ? e.name() : "-";
                }
            }
            if (lower.startsWith("top_spawns_")) {
                int rank = parseRank(lower.substring("top_spawns_".length()));
                if (rank > 0) {
                    LeaderboardManager.Entry e = lb.getTopSpawnsEntry(rank);
                    return e != null ? String.valueOf(e.value()) : "-";
                }
            }
            if (lower.startsWith("top_charges_name_")) {
                int rank = parseRank(lower.substring("top_charges_name_".length()));
                if (rank > 0) {
                    LeaderboardManager.Entry e = lb.getTopChargesEntry(rank);
                    return e != null ? e.name() : "-";
                }
            }
            if (lower.startsWith("top_charges_")) {
                int rank = parseRank(lower.substring("top_charges_".length()));
                if (rank > 0) {
                    LeaderboardManager.Entry e = lb.getTopChargesEntry(rank);
                    return e != null ? String.valueOf(e.value()) : "-";
                }
            }
            if (lower.startsWith("top_active_name_")) {
                int rank = parseRank(lower.substring("top_active_name_".length()));
                if (rank > 0) {
                    LeaderboardManager.Entry e = lb.getTopActiveEntry(rank);
                    return e != null ? e.name() : "-";
                }
            }
            if (lower.startsWith("top_active_")) {
                int rank = parseRank(lower.substring("top_active_".length()));
                if (rank > 0) {
                    LeaderboardManager.Entry e = lb.getTopActiveEntry(rank);
                    return e != null ? String.valueOf(e.value()) : "-";
                }
            }
        }

        if (offlinePlayer != null) {
            StatsManager sm = plugin.getStatsManager();
            if (sm != null) {
                // A player with no stored stats reads as "0" rather than being unanswered.
                PlayerStats ps = sm.getStats(playerUUID);
                switch (params.toLowerCase()) {
                    case "player_mobs_spawned":    return ps != null ? String.valueOf(ps.getTotalMobsSpawned())  : "0";
                    case "player_charges_spent":   return ps != null ? String.valueOf(ps.getTotalChargesSpent()) : "0";
                    case "player_spawners_owned":  return ps != null ? String.valueOf(ps.getTotalSpawnersOwned()): "0";
                }
            }
        }

        // Nearest-spawner placeholders need a live position, so offline players get null for them.
        if (offlinePlayer.isOnline() && offlinePlayer.getPlayer() != null) {
            Player player = offlinePlayer.getPlayer();

            SpawnerData nearest = findNearestSpawner(player.getLocation(), allSpawners);

            if (nearest != null) {
                switch (params.toLowerCase()) {
                    case "nearest_charges":
                        return String.valueOf(nearest.getCharges());

                    case "nearest_max":
                        return String.valueOf(nearest.getMaxCharges());

                    case "nearest_mob":
                        return formatMobName(nearest.getMobType().name());

                    case "nearest_status":
                        return nearest.isActive() ? "Active" : "Inactive";

                    // Formatted to one decimal place, e.g. 12.345 blocks becomes "12.3".
                    case "nearest_distance":
                        double distance = player.getLocation().distance(nearest.getLocation());
                        return String.format("%.1f", distance);
                }
            } else if (params.toLowerCase().startsWith("nearest_")) {
                return "N/A";
            }
        }

        return null;
    }

    /**
     * Non-numeric text and ranks outside 1..10 both return -1, which the callers treat as no
     * match.
     */
    private int parseRank(String s) {
        try {
            int r = Integer.parseInt(s);
            return (r >= 1 && r <= 10) ? r : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Linear scan over all cached spawners; returns null when none is in the player's world, and
     * on equal distances keeps the earlier one because the comparison is strict.
     */
    private SpawnerData findNearestSpawner(Location location, List<SpawnerData> spawners) {
        SpawnerData nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (SpawnerData spawner : spawners) {
            // Bukkit's Location.distance throws for locations in different worlds, so those
            // spawners are skipped before measuring.
            if (spawner.getLocation().getWorld() == null || !spawner.getLocation().getWorld().equals(location.getWorld())) {
                continue;
            }

            double distance = spawner.getLocation().distance(location);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = spawner;
            }
        }

        return nearest;
    }

    /**
     * Capitalises only the first letter and turns underscores into spaces, e.g. "CAVE_SPIDER"
     * becomes "Cave spider".
     */
    private String formatMobName(String mobType) {
        return mobType.substring(0, 1).toUpperCase() +
                mobType.substring(1).toLowerCase().replace("_", " ");
    }
}
