package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * OBMEREN™ — Spawner Tiers System
 *
 * Tiers are loaded from the "tiers" config section; a DEFAULT tier is always present.
 * Tiers affect the charge amount and the spawn delay of a spawner.
 */
public class SpawnerTierManager {

    private final ObmeRen plugin;

    public record TierData(
            String name,
            String displayName,
            double chargeMultiplier,     // Multiplies charge amounts
            double spawnSpeedBonus,      // Fraction by which the spawn delay is reduced (capped at 0.9)
            int    lootingBonus,
            String hologramPrefix        // Prefix for the hologram name
    ) {}

    /**
     * Insertion order is kept, so getAllTiers() lists DEFAULT first and then the config order.
     */
    private final Map<String, TierData> tiers = new LinkedHashMap<>();

    public SpawnerTierManager(ObmeRen plugin) {
        this.plugin = plugin;
        loadTiers();
    }

    /** Reloads tier definitions from config. */
    public void loadTiers() {
        tiers.clear();
        // Default tier always present
        tiers.put("DEFAULT", new TierData("DEFAULT", "&7Default", 1.0, 0.0, 0, ""));

        ConfigurationSection section = plugin.getConfigManager().getConfig().getConfigurationSection("tiers");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection t = section.getConfigurationSection(key);
            if (t == null) continue;
            // Keys are stored uppercase and lookups uppercase too, so tier names are
            // case-insensitive.
            String upper = key.toUpperCase();
            TierData td = new TierData(
                    upper,
                    t.getString("display-name", "&7" + key),
                    t.getDouble("charge-multiplier", 1.0),
                    t.getDouble("spawn-speed-bonus", 0.0),
                    t.getInt("looting-bonus", 0),
                    t.getString("hologram-prefix", "")
            );
            tiers.put(upper, td);
        }
        plugin.getLogger().info("SpawnerTierManager loaded " + tiers.size() + " tiers.");
    }

    public TierData getTier(String name) {
        // A null or unknown name falls back to DEFAULT.
        return tiers.getOrDefault(name == null ? "DEFAULT" : name.toUpperCase(), tiers.get("DEFAULT"));
    }

    public Collection<TierData> getAllTiers() {
        return Collections.unmodifiableCollection(tiers.values());
    }

    public boolean hasTier(String name) {
        return tiers.containsKey(name == null ? "" : name.toUpperCase());
    }

    /** Applies tier to a charge amount. */
    public int applyTierCharges(int baseCharges, String tierName) {
        TierData td = getTier(tierName);
        // Rounded to nearest, e.g. 7 × 1.5 = 10.5 gives 11.
        return (int) Math.round(baseCharges * td.chargeMultiplier());
    }

    /** Applies tier to a spawn delay (ticks). */
    public int applyTierCooldown(int baseTicks, String tierName) {
        TierData td = getTier(tierName);
        // The bonus is capped at 0.9 and the result floored at 20 ticks. For example, 400 with
        // 0.25 gives 300, 400 with 0.95 gives 40, and 100 with 0.9 gives 10, raised to 20. A
        // negative bonus lengthens the delay.
        double reduction = Math.min(0.9, td.spawnSpeedBonus());
        return (int) Math.max(20, baseTicks * (1.0 - reduction));
    }
}
