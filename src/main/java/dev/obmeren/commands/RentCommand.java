/*
 * Implements /frrent for players with obmeren.rent. It opens the rental board at a page taken from
 * the first argument, or from the second when the first is "browse", turning the one-based page
 * the player types into a zero-based index. A page that is not a number produces a usage message,
 * any result below zero is clamped to the first page, and extra arguments are ignored.
 */
package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.gui.RentBrowseGUI;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /frrent — opens the Spawner Rental Board.
 *
 * <ul>
 *   <li>{@code /frrent [page]}        — open rental board (page 1 by default)</li>
 *   <li>{@code /frrent browse [page]} — open rental board</li>
 * </ul>
 */
public class RentCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen   plugin;
    private final RentBrowseGUI   browseGUI;

    public RentCommand(ObmeRen plugin) {
        this.plugin    = plugin;
        // One RentBrowseGUI is created per command object and reused for every call.
        this.browseGUI = new RentBrowseGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageUtil().colorize("&cOnly players can use this command."));
            return true;
        }
        if (!player.hasPermission("obmeren.rent")) {
            plugin.getMessageUtil().send(player, "messages.no-permission");
            return true;
        }

        // /frrent browse [page]
        // /frrent [page]
        String pageArg = null;
        if (args.length >= 1) {
            if (args[0].equalsIgnoreCase("browse")) {
                if (args.length >= 2) pageArg = args[1];
            } else {
                pageArg = args[0];
            }
        }

        int page = 0;
        if (pageArg != null) {
            try {
                // For example "3" becomes index 2, and "0" becomes -1, which the clamp below turns
                // into 0.
                page = Integer.parseInt(pageArg) - 1;
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getMessageUtil().colorize("&7Usage: &f/frrent browse [page]"));
                return true;
            }
        }
        // A bare "/frrent" or "/frrent browse" leaves page at 0, so the board opens on its first
        // page.
        browseGUI.open(player, Math.max(0, page));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        if (args.length == 1) {
            return List.of("browse");
        }
        return List.of();
    }
}
