package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.effects.ParticleEffect;
import dev.obmeren.utils.ConfigManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Manages particle effects.
 */
public class ParticleManager {

    private final ObmeRen plugin;
    private final ConfigManager configManager;
    /**
     * Keyed by child names under 'particles' in effects.yml. Only entries whose particle resolved
     * are present.
     */
    private final Map<String, ParticleEffect> particleEffects;

    public ParticleManager(ObmeRen plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.particleEffects = new HashMap<>();

        loadParticleEffects();

        plugin.getLogger().info("ParticleManager initialized with " + particleEffects.size() + " particle effects!");
    }

    /**
     * Load all particle effects from config
     */
    private void loadParticleEffects() {
        // Effect definitions come from the effects file; the on/off switch is read from the main
        // config on every spawn.
        ConfigurationSection particlesSection = configManager.getEffects().getConfigurationSection("particles");

        // With no section the map stays empty, and every spawnParticle call shows nothing.
        if (particlesSection == null) {
            plugin.getLogger().warning("No particles section found in effects.yml!");
            return;
        }

        for (String key : particlesSection.getKeys(false)) {
            // The try is per entry, so one malformed entry is logged and skipped without stopping
            // the rest.
            try {
                ConfigurationSection particleConfig = particlesSection.getConfigurationSection(key);
                if (particleConfig == null) continue;

                String particleName = particleConfig.getString("particle");
                Particle particle = resolveParticle(particleName);
                // Unresolvable names are skipped with a warning. Entries with enabled=false are
                // still stored and are only suppressed at spawn time, as with sounds.
                if (particle == null) {
                    plugin.getLogger().warning("Unknown particle '" + particleName + "' for effect '" + key + "'");
                    continue;
                }

                ParticleEffect effect = new ParticleEffect(
                        particle,
                        particleConfig.getInt("count", 10),
                        particleConfig.getDouble("offset-x", 0.3),
                        particleConfig.getDouble("offset-y", 0.3),
                        particleConfig.getDouble("offset-z", 0.3),
                        particleConfig.getDouble("speed", 0.0),
                        particleConfig.getBoolean("enabled", true));
                particleEffects.put(key, effect);

                if (configManager.isDebug()) {
                    plugin.getLogger().info("Loaded particle effect: " + key + " -> " + effect);
                }

            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load particle effect '" + key + "': " + e.getMessage());
            }
        }
    }

    /**
     * Resolve a particle name from config ("HAPPY_VILLAGER", case-insensitive) into a Particle,
     * or null when there is no such particle.
     */
    private Particle resolveParticle(String name) {
        if (name == null || name.isEmpty()) return null;
        try {
            return Particle.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Show a particle effect at a location, seen by everyone near it
     *
     * @param location  Location to show the particles at
     * @param key       The key of the particle effect
     */
    public void spawnParticle(Location location, String key) {
        if (!configManager.areParticlesEnabled() || location == null || location.getWorld() == null) return;

        ParticleEffect effect = particleEffects.get(key);
        if (effect == null) {
            // Unknown keys show nothing, and are only reported in debug.
            if (configManager.isDebug()) {
                plugin.getLogger().warning("Particle effect not found: " + key);
            }
            return;
        }

        if (!effect.isEnabled()) return;

        try {
            location.getWorld().spawnParticle(effect.getParticle(), location, effect.getCount(),
                    effect.getOffsetX(), effect.getOffsetY(), effect.getOffsetZ(), effect.getSpeed());
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to spawn particle '" + key + "': " + e.getMessage());
        }
    }

    /**
     * Reload particle effects from config
     */
    public void reload() {
        // Clearing first drops keys removed from the file.
        particleEffects.clear();
        loadParticleEffects();
        plugin.getLogger().info("ParticleManager reloaded with " + particleEffects.size() + " particle effects!");
    }
}
