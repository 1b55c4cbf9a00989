package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.ParticleManager;
import dev.obmeren.managers.PassiveUpgradeManager;
import dev.obmeren.managers.SoundManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.MessageUtil;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.SpawnerSpawnEvent;

/**
 * Handles ObmeRen spawns: charge consumption, stacking, and multi-mob spawns.
 */
public class SpawnerSpawnListener implements Listener {

    private final ObmeRen      plugin;
    private final SpawnerManager     spawnerManager;
    private final SoundManager       soundManager;
    private final ParticleManager    particleManager;
    private final MessageUtil        messageUtil;

    public SpawnerSpawnListener(ObmeRen plugin, SpawnerManager spawnerManager,
                                SoundManager soundManager, ParticleManager particleManager,
                                MessageUtil messageUtil) {
        this.plugin          = plugin;
        this.spawnerManager  = spawnerManager;
        this.soundManager    = soundManager;
        this.particleManager = particleManager;
        this.messageUtil     = messageUtil;
        plugin.getLogger().info("SpawnerSpawnListener registered!");
    }

    /**
     * Handle ObmeRen spawn events.
     *
     * Execution order (HIGH, ignoreCancelled = true):
     *   1. Verify that the block is a ObmeRen.
     *   2. Verify the spawner is active.
     *   3. Verify the spawner has charges remaining.
     *   4. Deduct charges via SpawnerManager.handleSpawn().
     *   5. Tag the spawned entity with the origin location.
     *   6. Spawn and tag extra mob copies (stack / amount upgrade).
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        // Runs at HIGH with ignoreCancelled, so spawns already cancelled elsewhere cost no
        // charges.
        Block block = event.getSpawner().getBlock();

        // Leave non-ObmeRen spawners alone
        if (!spawnerManager.isObmeRen(block)) {
            return;
        }

        SpawnerData data = spawnerManager.getSpawnerData(block);
        // Unlike a break with missing data, a spawn with missing data is cancelled rather than
        // left to vanilla.
        if (data == null) {
            plugin.getLogger().warning(
                    "ObmeRen has no data at " + block.getLocation());
            event.setCancelled(true);
            return;
        }

        if (!data.isActive()) {
            event.setCancelled(true);
            return;
        }

        // An empty spawner is marked inactive and saved, so later spawns stop at the isActive
        // check.
        if (!data.hasCharges()) {
            event.setCancelled(true);
            data.setActive(false);
            spawnerManager.saveSpawnerData(block, data);
            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("ObmeRen depleted at " + block.getLocation());
            }
            return;
        }

        // handleSpawn deducts the charge. If it fails, the mob is cancelled so no spawn goes
        // uncharged.
        boolean success = spawnerManager.handleSpawn(block);
        if (!success) {
            event.setCancelled(true);
            return;
        }

        // Tag all spawned entities with the origin location so that DeathUpgradeListener
        // can attribute kills/drops back to this spawner's upgrade bonuses.
        String locKey = spawnerManager.getLocationKey(block);
        // The event's entity is tagged first, and extras below get the same key.
        DeathUpgradeListener.tagSource(plugin, event.getEntity(), locKey);

        // Spawn extra mobs if the spawner stack size is > 1 or the amount upgrade is active.
        // Extras are tagged with the same origin so all kill/drop bonuses apply to them.
        int extraSpawned = calculateExtraMobs(data);

        if (extraSpawned > 0) {
            // Extras are spawned directly, not through a spawner, so they deduct no further
            // charges. Only one charge is taken per event.
            Location spawnLoc = event.getEntity().getLocation();
            for (int i = 0; i < extraSpawned; i++) {
                Entity extra =
                        spawnLoc.getWorld().spawnEntity(spawnLoc, data.getMobType());
                DeathUpgradeListener.tagSource(plugin, extra, locKey);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    /**
     * Calculate how many extra mobs should spawn this cycle.
     *
     * Multiplier sources (multiplied together):
     *   1. Amount upgrade — the tier's value is the number of mobs per cycle.
     *   2. Spawner stack size.
     *
     * @return number of mobs to create in addition to the one from the event
     */
    private int calculateExtraMobs(SpawnerData data) {
        // Tier value of N means "spawn N mobs" (e.g. value:2 → 2 total mobs per cycle).
        int amountLevel  = data.getAmountLevel();
        // Example: tier value 2 with stack size 3 gives 6 mobs, so 5 extras. With no upgrade and
        // stack 1, 1 − 1 = 0. Math.max keeps a value that rounds below 1 from going negative.
        double targetCount = 1.0; // default: one mob (vanilla behaviour)

        if (amountLevel > 0) {
            PassiveUpgradeManager.UpgradeTier tier = plugin.getPassiveUpgradeManager()
                    .getCurrentTier(PassiveUpgradeManager.UpgradeType.AMOUNT, amountLevel);
            if (tier != null) {
                // A null tier leaves the count at one mob before the stack multiplier.
                targetCount = tier.value(); // e.g. 2 = two mobs, 4 = four mobs
            }
        }

        // Spawner stacking multiplies the total independent of the amount upgrade.
        targetCount *= data.getStackSize();

        // We already have one entity from the event; return how many EXTRA to create.
        return Math.max(0, (int) Math.round(targetCount) - 1);
    }
}
