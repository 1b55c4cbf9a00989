package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages spawner fusion mode.
 *
 * Flow:
 *   1. enterFusionMode(player, block) stores the source spawner
 *      and starts a 30-second expiry timer.
 *   2. performFusion(player, source, target) merges the two spawners.
 *   3. Charges and max charges are summed (clamped to the configured cap).
 *   4. The second spawner is removed and its block set to AIR.
 *   5. A session can be cancelled explicitly via cancel(...).
 *
 * Each player may have one fusion session active at a time.
 */
public class SpawnerFusionManager {

    private final ObmeRen plugin;

    /** Active fusion sessions: player UUID → source spawner location key */
    private final Map<UUID, String> pendingFusions = new HashMap<>();

    /** Scheduled expiry tasks keyed by player UUID */
    private final Map<UUID, Integer> expiryTasks = new HashMap<>();

    // 30 seconds expiry
    private static final long EXPIRY_TICKS = 20L * 30;

    public SpawnerFusionManager(ObmeRen plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Mode management
    // -------------------------------------------------------------------------

    /**
     * Puts a player into fusion mode with {@code spawnerA} as the primary.
     * Cancels any existing expiry timer the player had.
     *
     * @param player   the player entering fusion mode
     * @param spawnerA the source spawner block
     */
    public void enterFusionMode(Player player, Block spawnerA) {
        UUID pid = player.getUniqueId();

        // Cancel any previous session timer
        cancelExpiry(pid);

        String key = plugin.getSpawnerManager().getLocationKey(spawnerA);
        // Overwrites any earlier source, so each player has one session. Only the location key is
        // kept, so the block is looked up again when fusing.
        pendingFusions.put(pid, key);

        // Expiry timer
        int taskId = new BukkitRunnable() {
            @Override
            public void run() {
                // Expiry passes explicit=false, so the player sees the expired message. cancel
                // skips the message if the captured player has gone offline.
                SpawnerFusionManager.this.cancel(pid, player, false);
            }
        }.runTaskLater(plugin, EXPIRY_TICKS).getTaskId();
        // The id lets a new session or a completed fusion stop this timer. runTaskLater runs the
        // task on the main server thread.
        expiryTasks.put(pid, taskId);

        player.sendMessage(plugin.getMessageUtil().colorize(
                plugin.getConfigManager().getLang().getString(
                        "fusion.mode-entered",
                        "&bFusion mode active! Right-click the &esecond spawner &bto fuse. &730s to cancel."
                )
        ));
    }

    /** Returns {@code true} if the player currently has a pending fusion session. */
    public boolean isInFusionMode(Player player) {
        return pendingFusions.containsKey(player.getUniqueId());
    }

    /** Returns the location key of the source spawner for an active session. */
    public String getFusionSourceKey(Player player) {
        return pendingFusions.get(player.getUniqueId());
    }

    /**
     * Cancels the fusion session for the given player UUID.
     *
     * @param pid      the player's UUID
     * @param player   the player object (may be null if offline)
     * @param explicit {@code true} when cancelled by the player manually
     */
    public void cancel(UUID pid, Player player, boolean explicit) {
        // Stopping the timer first prevents a later expiry from messaging the player again.
        // Calling with no active session still sends the message to an online player.
        cancelExpiry(pid);
        pendingFusions.remove(pid);
        if (player != null && player.isOnline()) {
            String key = explicit ? "fusion.cancelled" : "fusion.expired";
            String def = explicit
                    ? "&cFusion cancelled."
                    : "&cFusion mode expired!";
            player.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString(key, def)
            ));
        }
    }

    private void cancelExpiry(UUID pid) {
        // remove returns the id only once, so a task is never cancelled twice.
        Integer taskId = expiryTasks.remove(pid);
        if (taskId != null) {
            plugin.getServer().getScheduler().cancelTask(taskId);
        }
    }

    // -------------------------------------------------------------------------
    // Fusion logic
    // -------------------------------------------------------------------------

    /**
     * Performs the fusion:
     *   - Sums charges and max charges (clamped to the configured cap) into spawnerA
     *   - Removes spawnerB and sets its block to AIR
     *
     * @param player   the player performing the fusion
     * @param spawnerA the block that receives the combined charges
     * @param spawnerB the block that will be destroyed
     * @return {@code true} if fusion succeeded
     */
    public boolean performFusion(Player player, Block spawnerA, Block spawnerB) {
        // Clear the pending session first
        cancel(player.getUniqueId(), null, false);

        // The session was cleared above with no player, so no message is sent. It stays cleared
        // even if a check below fails, and the player has to enter fusion mode again.
        SpawnerManager sm = plugin.getSpawnerManager();
        SpawnerData dataA = sm.getSpawnerData(spawnerA);
        SpawnerData dataB = sm.getSpawnerData(spawnerB);

        if (dataA == null || dataB == null) {
            player.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString(
                            "fusion.invalid",
                            "&cCould not read spawner data. Fusion failed."
                    )
            ));
            return false;
        }

        // Both must be the same mob type
        if (dataA.getMobType() != dataB.getMobType()) {
            player.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString(
                            "fusion.different-mob",
                            "&cBoth spawners must have the same mob type to fuse!"
                    )
            ));
            return false;
        }

        // Player must own both (or be admin)
        boolean isAdmin = player.hasPermission("obmeren.admin");
        if (!isAdmin) {
            // Admins skip this check, so they can fuse spawners owned by anyone, including two
            // different owners.
            if (!dataA.getOwner().equals(player.getUniqueId()) ||
                    !dataB.getOwner().equals(player.getUniqueId())) {
                player.sendMessage(plugin.getMessageUtil().colorize(
                        plugin.getConfigManager().getLang().getString(
                                "fusion.not-owner",
                                "&cYou must own both spawners to fuse them!"
                        )
                ));
                return false;
            }
        }

        // Rented spawners cannot be fused
        if (dataA.isRented() || dataB.isRented()) {
            // Checked after ownership, so a non-owner gets the ownership message even for a rented
            // spawner.
            player.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString(
                            "fusion.rented",
                            "&cYou cannot fuse a spawner that is currently rented!"
                    )
            ));
            return false;
        }

        // Merge charges, clamped to the configured cap
        final int FUSION_CAP = plugin.getConfigManager().getConfig().getInt("fusion.charge-cap", 50_000);
        // Both totals share one cap (default 50,000). For example, 30,000 + 25,000 charges become
        // 50,000, and the 5,000 over the cap are lost.
        int mergedCharges = Math.min(dataA.getCharges() + dataB.getCharges(), FUSION_CAP);
        // Derive the combined stack limit from the two source spawners
        int mergedMax = Math.min(dataA.getMaxCharges() + dataB.getMaxCharges(), FUSION_CAP);

        // Changes stay in memory on dataA until saveSpawnerData below.
        dataA.setCharges(mergedCharges);
        dataA.setMaxCharges(mergedMax);

        // Remove the second spawner's data and clear its block
        sm.removeSpawner(spawnerB);
        // Data is removed before the block is cleared. The block becomes AIR directly, so nothing
        // drops.
        spawnerB.setType(Material.AIR);

        // Update stats
        StatsManager stats = plugin.getStatsManager();
        // Decrements spawnerB's owner, who can differ from the fusing player when an admin fuses.
        if (stats != null) stats.decrementOwned(dataB.getOwner());

        // Save updated spawnerA
        sm.saveSpawnerData(spawnerA, dataA);

        // Feedback
        String msg = plugin.getConfigManager().getLang().getString(
                "fusion.success",
                "&aFusion complete! Spawner now has &e{charges}&a charges (max &e{max}&a)."
        );
        // The values shown are the capped ones.
        msg = msg.replace("{charges}", String.valueOf(mergedCharges))
                .replace("{max}", String.valueOf(mergedMax));
        player.sendMessage(plugin.getMessageUtil().colorize(msg));

        plugin.getSoundManager().playSound(player, "fusion-success");
        // Offset to the centre of the block's top face.
        plugin.getParticleManager().spawnParticle(spawnerA.getLocation().add(0.5, 1, 0.5), "fusion-success");

        return true;
    }
}
