package dev.obmeren.utils;

import dev.obmeren.ObmeRen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

/**
 * Manages all configuration files for the plugin
 */
public class ConfigManager {

    private final ObmeRen plugin;
    private FileConfiguration config;
    private FileConfiguration effects;
    private FileConfiguration lang;

    public ConfigManager(ObmeRen plugin) {
        this.plugin = plugin;
        loadConfigs();
    }

    /**
     * Load all configuration files
     */
    public void loadConfigs() {
        // Save defaults if they don't exist
        plugin.saveDefaultConfig();
        // Copies the bundled file only when it is absent, so edits to an existing effects.yml or
        // lang.yml are never overwritten.
        saveResource("effects.yml");
        saveResource("lang.yml");

        // Load configs
        config = plugin.getConfig();
        // A missing file yields an empty configuration rather than null, so lookups on effects or
        // lang return their call-site defaults.
        effects = loadConfig("effects.yml");
        lang = loadConfig("lang.yml");

        plugin.getLogger().info("Configuration files loaded successfully!");
    }

    /**
     * Reload all configuration files
     */
    public void reloadConfigs() {
        // reloadConfig must run before getConfig, or the field keeps pointing at the configuration
        // loaded before the reload.
        plugin.reloadConfig();
        config = plugin.getConfig();
        effects = loadConfig("effects.yml");
        lang = loadConfig("lang.yml");
        plugin.getLogger().info("Configuration files reloaded!");
    }

    /**
     * Save a resource from the JAR to the data folder
     */
    private void saveResource(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            plugin.saveResource(resourcePath, false);
        }
    }

    /**
     * Load a configuration file
     */
    private FileConfiguration loadConfig(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            plugin.getLogger().warning("Could not find " + fileName + "!");
            return new YamlConfiguration();
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    // Getters for configs
    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getEffects() {
        return effects;
    }

    public FileConfiguration getLang() {
        return lang;
    }

    // Convenience methods for common config values
    public int getDefaultCharges() {
        return config.getInt("spawner.default-charges", 1000);
    }

    public int getSpawnCooldown() {
        // Measured in ticks. The hologram timer converts at 50 ms per tick, so the default of 20
        // is one second.
        return config.getInt("spawner.spawn-cooldown", 20);
    }

    public int getSpawnRange() {
        return config.getInt("spawner.spawn-range", 4);
    }

    public int getMaxNearbyEntities() {
        return config.getInt("spawner.max-nearby-entities", 6);
    }

    public boolean isHologramEnabled() {
        return config.getBoolean("hologram.enabled", true);
    }

    public double getHologramHeightOffset() {
        return config.getDouble("hologram.height-offset", 1.5);
    }

    public boolean areSoundsEnabled() {
        return config.getBoolean("sounds.enabled", true);
    }

    public boolean areParticlesEnabled() {
        return config.getBoolean("particles.enabled", true);
    }

    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }

    /**
     * Get the default charge count for a specific world.
     * Checks worlds.<name>.default-charges first, then returns getDefaultCharges().
     */
    public int getWorldDefaultCharges(String worldName) {
        // -1 marks an absent key. Any value of 0 or below also falls back, so
        // "worlds.x.default-charges: 0" gives the global default (1000 if unset).
        int worldSpecific = config.getInt("worlds." + worldName + ".default-charges", -1);
        return worldSpecific > 0 ? worldSpecific : getDefaultCharges();
    }

    /**
     * Get the maximum number of spawners a player may own in a specific world.
     * worlds.<name>.max-spawners-per-player overrides the global limits value,
     * which defaults to 0.
     */
    public int getSpawnerLimit(String worldName) {
        // Unlike charges, 0 is accepted as a world override. Only an absent or negative value
        // falls through to the global limit.
        int worldSpecific = config.getInt("worlds." + worldName + ".max-spawners-per-player", -1);
        if (worldSpecific >= 0) return worldSpecific;
        return config.getInt("limits.max-spawners-per-player", 0);
    }

    /**
     * Get all enabled mob types from config (hardcoded fallback if unset or no valid entries)
     */
    public List<EntityType> getAllowedMobs() {
        List<String> configured = config.getStringList("limits.enabled-mobs");
        if (!configured.isEmpty()) {
            List<EntityType> types = new ArrayList<>();
            for (String name : configured) {
                try {
                    // Names are upper-cased, so "cow" matches COW. Unknown names are logged and
                    // skipped rather than failing the whole list.
                    types.add(EntityType.valueOf(name.toUpperCase()));
                } catch (IllegalArgumentException ignored) {
                    plugin.getLogger().warning("Unknown mob type in limits.enabled-mobs: " + name);
                }
            }
            // If every configured name was invalid, the built-in list is used, so the result is
            // never empty.
            if (!types.isEmpty()) return types;
        }
        // Arrays.asList is fixed-size, so callers cannot add or remove entries.
        return Arrays.asList(
                EntityType.COW, EntityType.PIG, EntityType.SHEEP, EntityType.CHICKEN,
                EntityType.RABBIT, EntityType.HORSE, EntityType.DONKEY, EntityType.LLAMA,
                EntityType.GOAT, EntityType.BEE, EntityType.FOX, EntityType.CAT,
                EntityType.WOLF, EntityType.PARROT, EntityType.TURTLE, EntityType.AXOLOTL,
                EntityType.FROG, EntityType.ALLAY, EntityType.SNIFFER, EntityType.CAMEL,
                EntityType.ARMADILLO
        );
    }
}
