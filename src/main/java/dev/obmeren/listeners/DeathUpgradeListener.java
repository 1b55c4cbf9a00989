/*
 * Applies spawner upgrades to the deaths of mobs that tagSource has marked with a "world,x,y,z"
 * key in their persistent data. On death, the key is resolved back to the spawner's SpawnerData. A
 * loot multiplier, built from the looting upgrade tier plus the spawner tier's looting bonus, adds
 * cloned bonus drops. The wisdom tier's value scales the dropped XP.
 */
package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.PassiveUpgradeManager;
import dev.obmeren.managers.SpawnerTierManager;
import dev.obmeren.storage.SpawnerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Hooks every vanilla mob-death produced by a Frosty Spawner and applies:
 *
 *   • Looting  — multiplies drops (chance-based rounding)
 *   • Wisdom   — multiplies XP orb
 */
public class DeathUpgradeListener implements Listener {

    /**
     * Used under the plugin's namespace both when tagging and when reading, so the two must stay
     * identical.
     */
    public static final String METADATA_KEY = "frosty_source";

    private final ObmeRen plugin;
    private final Random        random = new Random();

    /**
     * Only entities tagged here are processed by onEntityDeath; locKey must follow the
     * comma-separated world,x,y,z form that resolveSpawnerData parses.
     */
    public static void tagSource(ObmeRen plugin, Entity entity, String locKey) {
        entity.getPersistentDataContainer().set(
                new NamespacedKey(plugin, METADATA_KEY),
                PersistentDataType.STRING, locKey);
    }

    public DeathUpgradeListener(ObmeRen plugin) {
        this.plugin = plugin;
        plugin.getLogger().info("DeathUpgradeListener registered!");
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        Entity entity = event.getEntity();

        String locKey = entity.getPersistentDataContainer()
                .get(new NamespacedKey(plugin, METADATA_KEY), PersistentDataType.STRING);
        // Untagged entities, or tagged ones whose spawner no longer resolves, keep their vanilla
        // drops and XP.
        if (locKey == null) return;

        SpawnerData data = resolveSpawnerData(locKey);
        if (data == null) return;

        PassiveUpgradeManager pum = plugin.getPassiveUpgradeManager();
        SpawnerTierManager    tim = plugin.getSpawnerTierManager();

        // ── Looting + tier bonus ──────────────────────────────────────
        int lootingLevel = data.getLootingLevel();
        int tierBonus    = tim.getTier(data.getTier()).lootingBonus();

        double lootMult  = 1.0;
        if (lootingLevel > 0) {
            PassiveUpgradeManager.UpgradeTier lt = pum.getCurrentTier(
                    PassiveUpgradeManager.UpgradeType.LOOTING, lootingLevel);
            if (lt != null) lootMult = lt.value();
        }
        // Each tier bonus point adds 0.5; for example, a looting tier value of 1.5 and a tier
        // bonus of 2 give 1.5 + 1.0 = 2.5, while looting level 0 with bonus 0 stays at 1.0 and
        // skips the drop loop.
        lootMult += tierBonus * 0.5;

        if (lootMult > 1.0) {
            // Bonus stacks are collected separately and added after the loop, because adding to
            // the drop list while iterating over it would fail.
            List<ItemStack> extraDrops = new ArrayList<>();
            for (ItemStack drop : event.getDrops()) {
                if (drop == null) continue;
                // With a multiplier of 2.5 and a drop of 3, extra is 4.5; floor is 4, and the
                // fraction 0.5 gives a 50% chance of one more, so the bonus is 4 or 5.
                double extra   = (lootMult - 1.0) * drop.getAmount();
                int    floor   = (int) extra;
                int    bonus   = floor + (random.nextDouble() < (extra - floor) ? 1 : 0);
                if (bonus > 0) {
                    ItemStack bonusDrop = drop.clone();
                    // The bonus is capped at one full stack, and any excess is lost.
                    bonusDrop.setAmount(Math.min(bonus, drop.getMaxStackSize()));
                    extraDrops.add(bonusDrop);
                }
            }
            event.getDrops().addAll(extraDrops);
        }

        // ── Wisdom → XP ───────────────────────────────────────────────
        int wisdomLevel = data.getWisdomLevel();
        if (wisdomLevel > 0) {
            PassiveUpgradeManager.UpgradeTier wt = pum.getCurrentTier(
                    PassiveUpgradeManager.UpgradeType.WISDOM, wisdomLevel);
            if (wt != null) {
                // Rounded to the nearest whole orb value; for example, 5 XP with a tier value of
                // 1.5 becomes 7.5, which rounds to 8.
                int newXp = (int) Math.round(event.getDroppedExp() * wt.value());
                event.setDroppedExp(newXp);
            }
        }
    }

    /**
     * Returns null when there are fewer than four parts, the world is not loaded, or a coordinate
     * fails to parse; any exception is swallowed, so a bad key simply skips the upgrades.
     */
    private SpawnerData resolveSpawnerData(String locKey) {
        try {
            String[] parts = locKey.split(",");
            if (parts.length < 4) return null;

            World world = Bukkit.getWorld(parts[0]);
            if (world == null) return null;

            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);

            Block block = world.getBlockAt(x, y, z);
            return plugin.getSpawnerManager().getSpawnerData(block);
        } catch (Exception e) {
            return null;
        }
    }
}
