/*
 * A name-only plugin whose getConfig gives a new empty config on each call, unlike JavaPlugin's
 * cached one.
 */
package dev.obmeren.standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin that is present only by name (Vault, PlaceholderAPI), written for ObmeRen's stand-in server. */
final class StandInPlugin implements Plugin {

    private final Host host;
    private final String name;
    private final Logger logger;

    StandInPlugin(Host host, String name) {
        this.host = host;
        this.name = name;
        this.logger = new PluginLogger(host, name);
    }

    @Override public String getName() { return name; }
    @Override public File getDataFolder() { return new File(new File(host.workDir, "plugins"), name); }
    @Override public Logger getLogger() { return logger; }
    @Override public FileConfiguration getConfig() { return new YamlConfiguration(); }
    @Override public Server getServer() { return host; }
    @Override public boolean isEnabled() { return true; }
    @Override public void onEnable() {}
    @Override public void onDisable() {}
}
