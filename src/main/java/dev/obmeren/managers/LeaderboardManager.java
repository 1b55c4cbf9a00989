package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.PlayerStats;
import dev.obmeren.storage.SpawnerData;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps three leaderboards that a repeating task rebuilds:
 *   - players by mobs spawned (from StatsManager)
 *   - owners by the charges left in all their spawners
 *   - owners by their active spawners
 *
 * Between rebuilds the boards are read as they were last built.
 */
public class LeaderboardManager {

    /**
     * PlaceholderAPIExpansion asks for ranks 1 to 10, so no board keeps more.
     */
    private static final int MAX_ENTRIES = 10;

    public record Entry(String name, long value) {}

    private final SpawnerManager spawnerManager;
    private final StatsManager statsManager;
    /**
     * Each board is replaced whole by a rebuild, never changed in place.
     */
    private volatile List<Entry> topSpawns = List.of();
    private volatile List<Entry> topCharges = List.of();
    private volatile List<Entry> topActive = List.of();
    private final BukkitTask rebuildTask;

    public LeaderboardManager(ObmeRen plugin, SpawnerManager spawnerManager, StatsManager statsManager) {
        this.spawnerManager = spawnerManager;
        this.statsManager = statsManager;

        // Seconds in config, 20 ticks each. The first build waits one second, until the spawners
        // have been restored from storage.
        long interval = Math.max(1, plugin.getConfigManager().getConfig().getInt("leaderboard.update-interval", 60)) * 20L;
        this.rebuildTask = Bukkit.getScheduler().runTaskTimer(plugin, this::rebuild, 20L, interval);
        plugin.getLogger().info("LeaderboardManager initialized!");
    }

    /** Rank 1 is the highest; a rank past the board's end gives null. */
    public Entry getTopSpawnsEntry(int rank) {
        return entryAt(topSpawns, rank);
    }

    public Entry getTopChargesEntry(int rank) {
        return entryAt(topCharges, rank);
    }

    public Entry getTopActiveEntry(int rank) {
        return entryAt(topActive, rank);
    }

    public void shutdown() {
        rebuildTask.cancel();
    }

    private Entry entryAt(List<Entry> board, int rank) {
        return rank >= 1 && rank <= board.size() ? board.get(rank - 1) : null;
    }

    private void rebuild() {
        Map<UUID, Long> spawns = new HashMap<>();
        for (Map.Entry<UUID, PlayerStats> entry : statsManager.getAllStats()) {
            spawns.put(entry.getKey(), entry.getValue().getTotalMobsSpawned());
        }

        Map<UUID, Long> charges = new HashMap<>();
        Map<UUID, Long> active = new HashMap<>();
        for (SpawnerData data : spawnerManager.getAllSpawnerData()) {
            charges.merge(data.getOwner(), (long) data.getCharges(), Long::sum);
            if (data.isActive()) active.merge(data.getOwner(), 1L, Long::sum);
        }

        topSpawns = toBoard(spawns);
        topCharges = toBoard(charges);
        topActive = toBoard(active);
    }

    /**
     * Highest value first, ties by name. Players at 0 are left out, so a board only lists those
     * who have something to show.
     */
    private List<Entry> toBoard(Map<UUID, Long> values) {
        return values.entrySet().stream()
                .filter(e -> e.getValue() > 0)
                .map(e -> new Entry(nameOf(e.getKey()), e.getValue()))
                .sorted(Comparator.comparingLong(Entry::value).reversed().thenComparing(Entry::name))
                .limit(MAX_ENTRIES)
                .toList();
    }

    /**
     * Players never seen on this server have no name, so the first 8 characters of the UUID are
     * shown instead, as in the depletion broadcast.
     */
    private String nameOf(UUID uuid) {
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name != null ? name : uuid.toString().substring(0, 8) + "...";
    }
}
