package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for the Paper API's PluginManager, written for ObmeRen's stand-in server. */
public interface PluginManager {

    /** The plugin of that name, or null. */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);
}
