package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for the Paper API's Plugin, written for ObmeRen's stand-in server. */
public interface Plugin {

    String getName();

    File getDataFolder();

    Logger getLogger();

    FileConfiguration getConfig();

    Server getServer();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
