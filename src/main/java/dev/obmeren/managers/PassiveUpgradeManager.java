package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;

/**
 * OBMEREN™ — Passive Upgrades
 *
 * Levels for each upgrade type are loaded from the "passive-upgrades" config section, one
 * subsection per type with one entry per level:
 *
 *   passive-upgrades:
 *     looting:
 *       1: { price: 5000.0, value: 1.5, description: "1.5x mob drops" }
 *
 * What a tier's value means is up to its reader:
 *   LOOTING    - drop multiplier (DeathUpgradeListener)
 *   EFFICIENCY - chance from 0 to 1 that a spawn uses no charge (SpawnerManager.handleSpawn)
 *   WISDOM     - XP multiplier (DeathUpgradeListener)
 *   AMOUNT     - mobs per spawn cycle (SpawnerSpawnListener)
 */
public class PassiveUpgradeManager {

    public enum UpgradeType { LOOTING, EFFICIENCY, WISDOM, AMOUNT }

    public record UpgradeTier(int level, double price, double value, String description) {}

    private final ObmeRen plugin;
    /**
     * Levels of each type in ascending order. A type missing from the config has an empty map,
     * so it has no levels to buy.
     */
    private final Map<UpgradeType, NavigableMap<Integer, UpgradeTier>> tiers = new EnumMap<>(UpgradeType.class);

    public PassiveUpgradeManager(ObmeRen plugin) {
        this.plugin = plugin;
        loadTiers();
    }

    private void loadTiers() {
        tiers.clear();
        ConfigurationSection root = plugin.getConfigManager().getConfig().getConfigurationSection("passive-upgrades");

        int total = 0;
        for (UpgradeType type : UpgradeType.values()) {
            NavigableMap<Integer, UpgradeTier> levels = new TreeMap<>();
            tiers.put(type, levels);

            // Type names are written in lower case in the config, e.g. "efficiency".
            ConfigurationSection section = root != null
                    ? root.getConfigurationSection(type.name().toLowerCase(Locale.ROOT)) : null;
            if (section == null) {
                plugin.getLogger().warning("No passive-upgrades." + type.name().toLowerCase(Locale.ROOT)
                        + " section in config.yml - that upgrade has no levels.");
                continue;
            }

            for (String key : section.getKeys(false)) {
                ConfigurationSection t = section.getConfigurationSection(key);
                int level;
                try {
                    level = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    level = 0;
                }
                // Levels start at 1; level 0 means "not bought" and never has a tier.
                if (t == null || level <= 0) {
                    plugin.getLogger().warning("Skipping passive upgrade level '" + key + "' of " + type.name());
                    continue;
                }
                levels.put(level, new UpgradeTier(
                        level,
                        t.getDouble("price", 0.0),
                        t.getDouble("value", 1.0),
                        t.getString("description", "Level " + level)));
                total++;
            }
        }
        plugin.getLogger().info("PassiveUpgradeManager loaded " + total + " upgrade levels.");
    }

    /** Reloads the levels from config. */
    public void reload() {
        loadTiers();
    }

    /** The top level of a type, or 0 when it has none. */
    public int getMaxLevel(UpgradeType type) {
        NavigableMap<Integer, UpgradeTier> levels = tiers.get(type);
        return levels.isEmpty() ? 0 : levels.lastKey();
    }

    /** The tier of that level, or null (level 0 has none). */
    public UpgradeTier getCurrentTier(UpgradeType type, int level) {
        return tiers.get(type).get(level);
    }

    /** The tier one level above, or null at the top. */
    public UpgradeTier getNextTier(UpgradeType type, int currentLevel) {
        return tiers.get(type).get(currentLevel + 1);
    }
}
