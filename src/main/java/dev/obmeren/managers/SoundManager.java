package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.effects.SoundEffect;
import dev.obmeren.utils.ConfigManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Manages sound effects.
 */
public class SoundManager {

    private final ObmeRen plugin;
    private final ConfigManager configManager;
    /**
     * Keyed by child names under 'sounds' in effects.yml. Only entries whose sound resolved are
     * present.
     */
    private final Map<String, SoundEffect> soundEffects;
    private boolean soundsEnabled;
    private float masterVolume;

    public SoundManager(ObmeRen plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.soundEffects = new HashMap<>();

        loadSoundEffects();

        plugin.getLogger().info("SoundManager initialized with " + soundEffects.size() + " sound effects!");
    }

    /**
     * Load all sound effects from config
     */
    private void loadSoundEffects() {
        soundsEnabled = configManager.getConfig().getBoolean("sounds.enabled", true);
        // Taken as configured; only setMasterVolume clamps to 0.0-1.0.
        masterVolume = (float) configManager.getConfig().getDouble("sounds.master-volume", 1.0);

        // Effect definitions come from the effects file, while the on/off switch and master volume
        // come from the main config.
        ConfigurationSection soundsSection = configManager.getEffects().getConfigurationSection("sounds");

        // With no section the map stays empty, and every playSound call returns without sound.
        if (soundsSection == null) {
            plugin.getLogger().warning("No sounds section found in effects.yml!");
            return;
        }

        for (String key : soundsSection.getKeys(false)) {
            // The try is per entry, so one malformed entry is logged and skipped without stopping
            // the rest.
            try {
                ConfigurationSection soundConfig = soundsSection.getConfigurationSection(key);
                if (soundConfig == null) continue;

                String soundName = soundConfig.getString("sound");
                float volume = (float) soundConfig.getDouble("volume", 1.0);
                float pitch = (float) soundConfig.getDouble("pitch", 1.0);
                boolean enabled = soundConfig.getBoolean("enabled", true);

                Sound sound = resolveSound(soundName);
                // Unresolvable names are skipped with a warning. Entries with enabled=false are
                // still stored and are only suppressed at play time.
                if (sound == null) {
                    plugin.getLogger().warning("Unknown sound '" + soundName + "' for effect '" + key + "'");
                    continue;
                }

                SoundEffect effect = new SoundEffect(sound, volume, pitch, enabled);
                soundEffects.put(key, effect);

                if (configManager.isDebug()) {
                    plugin.getLogger().info("Loaded sound effect: " + key + " -> " + effect);
                }

            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load sound effect '" + key + "': " + e.getMessage());
            }
        }
    }

    /**
     * Resolve a sound name from config into a Sound object, supporting both the
     * namespaced form ("minecraft:entity.player.levelup"), looked up in
     * Registry.SOUNDS, and the uppercase constant form ("ENTITY_PLAYER_LEVELUP").
     */
    private Sound resolveSound(String name) {
        if (name == null || name.isEmpty()) return null;

        // Any ':' or '.' marks a registry key. Lowercasing lets 'ENTITY.PLAYER.LEVELUP' match. A
        // key without a namespace is read in the minecraft namespace, and an invalid key gives
        // null.
        if (name.contains(":") || name.contains(".")) {
            NamespacedKey key = NamespacedKey.fromString(name.toLowerCase(Locale.ROOT));
            return key != null ? Registry.SOUNDS.get(key) : null;
        }

        // Constant-style name, resolved via reflection on the Sound class fields.
        try {
            // This is a static field lookup, hence get(null). A missing field, or a field of
            // another type, yields null rather than an exception.
            return (Sound) Sound.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /**
     * Play a sound effect to a player
     *
     * @param player    The player to play the sound to
     * @param soundKey  The key of the sound effect
     */
    public void playSound(Player player, String soundKey) {
        if (!soundsEnabled || player == null) return;

        SoundEffect effect = soundEffects.get(soundKey);
        if (effect == null) {
            // Unknown keys are silent unless debug is on.
            if (configManager.isDebug()) {
                plugin.getLogger().warning("Sound effect not found: " + soundKey);
            }
            return;
        }

        if (!effect.isEnabled()) return;

        try {
            // Plays at the player's position and is heard only by that player. Volume is scaled,
            // e.g. effect 0.8 x master 0.5 = 0.4; pitch is not scaled.
            player.playSound(player.getLocation(),
                effect.getSound(),
                effect.getVolume() * masterVolume,
                effect.getPitch());
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to play sound '" + soundKey + "' to player: " + e.getMessage());
        }
    }

    /**
     * Play a sound effect at a location
     *
     * @param location  Location to play sound at
     * @param soundKey  The key of the sound effect
     */
    public void playSound(Location location, String soundKey) {
        if (!soundsEnabled || location == null || location.getWorld() == null) return;

        SoundEffect effect = soundEffects.get(soundKey);
        if (effect == null) {
            if (configManager.isDebug()) {
                plugin.getLogger().warning("Sound effect not found: " + soundKey);
            }
            return;
        }

        if (!effect.isEnabled()) return;

        try {
            // World playback is heard by every player near the location, unlike the per-player
            // overload.
            location.getWorld().playSound(location,
                effect.getSound(),
                effect.getVolume() * masterVolume,
                effect.getPitch());
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to play sound '" + soundKey + "' at location: " + e.getMessage());
        }
    }

    /**
     * Play a sound effect to all players in a radius
     *
     * @param location  Center location
     * @param soundKey  The key of the sound effect
     * @param radius    Radius in blocks
     */
    public void playSoundInRadius(Location location, String soundKey, double radius) {
        if (!soundsEnabled || location == null || location.getWorld() == null) return;

        // Radius is a half-extent on each axis, so the area is a cube, not a sphere. Each player
        // hears the sound at their own position, not at the centre.
        location.getWorld().getNearbyEntities(location, radius, radius, radius).stream()
                .filter(entity -> entity instanceof Player)
                .map(entity -> (Player) entity)
                .forEach(player -> playSound(player, soundKey));
    }

    /**
     * Reload sound effects from config
     */
    public void reload() {
        // Clearing first drops keys removed from the file. The reload also re-reads enabled and
        // master volume, replacing values set through the setters.
        soundEffects.clear();
        loadSoundEffects();
        plugin.getLogger().info("SoundManager reloaded with " + soundEffects.size() + " sound effects!");
    }

    /**
     * Check if sounds are enabled
     *
     * @return true if sounds are enabled
     */
    public boolean areSoundsEnabled() {
        return soundsEnabled;
    }

    /**
     * Enable or disable sounds
     *
     * @param enabled true to enable sounds
     */
    public void setSoundsEnabled(boolean enabled) {
        this.soundsEnabled = enabled;
    }

    /**
     * Get master volume
     *
     * @return Master volume (0.0 to 1.0)
     */
    public float getMasterVolume() {
        return masterVolume;
    }

    /**
     * Set master volume
     *
     * @param volume Master volume (0.0 to 1.0)
     */
    public void setMasterVolume(float volume) {
        // Clamped to 0.0-1.0, e.g. 1.5 -> 1.0 and -0.2 -> 0.0.
        this.masterVolume = Math.max(0.0f, Math.min(1.0f, volume));
    }
}
