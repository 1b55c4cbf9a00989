package org.bukkit.command;

import java.util.List;

/** Stand-in for the Paper API's TabCompleter, written for ObmeRen's stand-in server. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
