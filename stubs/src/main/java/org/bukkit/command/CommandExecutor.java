package org.bukkit.command;

/** Stand-in for the Paper API's CommandExecutor, written for ObmeRen's stand-in server. */
public interface CommandExecutor {

    /** False makes the server send the command's usage from plugin.yml. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
