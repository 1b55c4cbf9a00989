package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Per-player settings, kept in player-settings.yml in the plugin data folder:
 *   - the spawner status action bar (on until the player turns it off)
 *   - auto-recharge (off until the player turns it on)
 *
 * Only players who left a default are stored, so the two sets hold the exceptions.
 */
public class PlayerSettingsManager {

    private final ObmeRen plugin;
    private final File settingsFile;
    /**
     * Concurrent, because the action bar task and the auto-recharge task read them while a
     * command may change them.
     */
    private final Set<UUID> actionbarDisabled = ConcurrentHashMap.newKeySet();
    private final Set<UUID> autoRechargeEnabled = ConcurrentHashMap.newKeySet();

    public PlayerSettingsManager(ObmeRen plugin) {
        this.plugin = plugin;
        this.settingsFile = new File(plugin.getDataFolder(), "player-settings.yml");
        load();
        plugin.getLogger().info("PlayerSettingsManager initialized!");
    }

    public boolean isActionbarEnabled(UUID uuid) {
        return !actionbarDisabled.contains(uuid);
    }

    public void setActionbarEnabled(UUID uuid, boolean enabled) {
        if (enabled) actionbarDisabled.remove(uuid);
        else actionbarDisabled.add(uuid);
        save();
    }

    public boolean isAutoRechargeEnabled(UUID uuid) {
        return autoRechargeEnabled.contains(uuid);
    }

    public void setAutoRechargeEnabled(UUID uuid, boolean enabled) {
        if (enabled) autoRechargeEnabled.add(uuid);
        else autoRechargeEnabled.remove(uuid);
        save();
    }

    private void load() {
        if (!settingsFile.exists()) return;
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(settingsFile);
        ConfigurationSection section = cfg.getConfigurationSection("players");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                if (!section.getBoolean(key + ".actionbar", true)) actionbarDisabled.add(uuid);
                if (section.getBoolean(key + ".auto-recharge", false)) autoRechargeEnabled.add(uuid);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[PlayerSettingsManager] Skipping bad entry: " + key);
            }
        }
    }

    /**
     * Settings only change when a player switches one, so the whole file is rewritten at once
     * rather than on a timer.
     */
    private void save() {
        FileConfiguration cfg = new YamlConfiguration();
        for (UUID uuid : actionbarDisabled) {
            cfg.set("players." + uuid + ".actionbar", false);
        }
        for (UUID uuid : autoRechargeEnabled) {
            cfg.set("players." + uuid + ".auto-recharge", true);
        }
        try {
            Files.writeString(settingsFile.toPath(), cfg.saveToString());
        } catch (IOException e) {
            plugin.getLogger().warning("[PlayerSettingsManager] Failed to save player-settings.yml: " + e.getMessage());
        }
    }
}
