package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import dev.obmeren.standin.PluginContext;
import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API's JavaPlugin, written for ObmeRen's stand-in server. Only the stand-in server constructs plugins. */
public abstract class JavaPlugin implements Plugin {

    private final PluginContext context;
    private final Logger logger;
    private final File configFile;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        this.context = PluginContext.current();
        this.logger = context.newLogger();
        this.configFile = new File(context.dataFolder(), "config.yml");
    }

    @Override
    public String getName() { return context.meta().getName(); }

    public PluginMeta getPluginMeta() { return context.meta(); }

    @Override
    public File getDataFolder() { return context.dataFolder(); }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public Server getServer() { return context.host(); }

    @Override
    public boolean isEnabled() { return enabled; }

    /** Sets the state and, on a change, calls onEnable or onDisable, as Paper does. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    /** The command plugin.yml declares under that name, or null. */
    public PluginCommand getCommand(String name) { return context.command(name); }

    // ------------------------------------------------------------------ config.yml

    /** config.yml of the data folder, with the jar's config.yml as defaults; read on first use. */
    @Override
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            // Only the exception's message is logged here, while Paper's JavaPlugin logs this
            // failure with the full exception and its stack trace.
            logger.severe("Could not save config to " + configFile + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    // ------------------------------------------------------------------ resources

    /** A resource of the plugin's jar (or classpath), or null. */
    public InputStream getResource(String filename) {
        try {
            URL url = context.loader().getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the resource into the data folder; an existing file is kept unless replace is true. */
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        File outFile = new File(getDataFolder(), resourcePath);
        try (in) {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) {
                Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException e) {
            logger.severe("Could not save " + outFile.getName() + " to " + outFile + ": " + e.getMessage());
        }
    }

    @Override
    public String toString() { return getName() + " v" + getPluginMeta().getVersion(); }
}
