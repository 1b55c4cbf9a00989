package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.gui.PlayerSpawnersGUI;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /frspawners [page] — opens the list of the player's own spawners.
 */
public class SpawnersCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen plugin;
    private final PlayerSpawnersGUI spawnersGUI;

    public SpawnersCommand(ObmeRen plugin) {
        this.plugin = plugin;
        // One PlayerSpawnersGUI is created per command instance and reused for every player.
        this.spawnersGUI = new PlayerSpawnersGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "messages.player-only");
            return true;
        }

        int page = 0;
        if (args.length >= 1) {
            try {
                // Pages are 1-based for players and 0-based for the GUI, as in /frrent.
                page = Integer.parseInt(args[0]) - 1;
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getMessageUtil().colorize("&7Usage: &f/frspawners [page]"));
                return true;
            }
        }
        // A page past the end is clamped by the GUI itself to the last page.
        spawnersGUI.open(player, Math.max(0, page));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
