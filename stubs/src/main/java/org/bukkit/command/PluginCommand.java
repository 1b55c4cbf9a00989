package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API's PluginCommand, written for ObmeRen's stand-in server. */
public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage, String permission, Plugin owner) {
        super(name, usage, permission);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }

    /**
     * Unlike Paper, a null executor stays null instead of falling back to the owning plugin.
     */
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    public void setTabCompleter(TabCompleter completer) { this.tabCompleter = completer; }

    public TabCompleter getTabCompleter() { return tabCompleter; }
}
