/*
 * Prints the lifetime spawner stats of the sender, or of the player named in the first argument,
 * online or not. A missing stats record is replaced by a new PlayerStats, and each configured line
 * has its four placeholders filled in. Tab completion suggests only online players' names.
 */
package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.PlayerStats;
import dev.obmeren.utils.MessageUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /frstats [player] — shows the lifetime spawner stats of the sender or of a named player.
 */
public class StatsCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen plugin;
    private final MessageUtil messageUtil;

    public StatsCommand(ObmeRen plugin) {
        this.plugin = plugin;
        this.messageUtil = plugin.getMessageUtil();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This is set either to the sender or to the player looked up by name.
        OfflinePlayer target;
        if (args.length == 0) {
            // Without a name the sender's own stats are shown, which the console has none of.
            if (!(sender instanceof Player player)) {
                messageUtil.send(sender, "messages.player-only");
                return true;
            }
            target = player;
        } else {
            target = Bukkit.getOfflinePlayer(args[0]);
            // getOfflinePlayer(String) always returns an object, so existence is judged by
            // hasPlayedBefore or isOnline.
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(messageUtil.colorize(plugin.getConfigManager().getLang().getString(
                        "stats.player-not-found", "&cNo player named &e{player} &cwas found.")
                        .replace("{player}", args[0])));
                return true;
            }
        }

        // A player with nothing recorded yet is shown zeros.
        PlayerStats stats = plugin.getStatsManager().getStats(target.getUniqueId());
        if (stats == null) stats = new PlayerStats();

        // A missing stats.lines key gives an empty list, which selects the built-in lines.
        List<String> lines = plugin.getConfigManager().getLang().getStringList("stats.lines");
        if (lines.isEmpty()) {
            // Used only when stats.lines is missing or empty.
            lines = List.of(
                    "&b&lSpawner Stats &7- &f{player}",
                    "&7Mobs spawned: &e{mobs}",
                    "&7Charges spent: &e{charges}",
                    "&7Spawners owned: &e{spawners}"
            );
        }
        // getName can be null only for a looked-up offline player. In that branch args[0] exists,
        // so the typed name is shown; the no-argument branch always has the sender's own name.
        String name = target.getName() != null ? target.getName() : args[0];
        for (String line : lines) {
            // Each placeholder is replaced in every line, and a line without one is sent
            // unchanged.
            sender.sendMessage(messageUtil.colorize(line
                    .replace("{player}", name)
                    .replace("{mobs}", String.valueOf(stats.getTotalMobsSpawned()))
                    .replace("{charges}", String.valueOf(stats.getTotalChargesSpent()))
                    .replace("{spawners}", String.valueOf(stats.getTotalSpawnersOwned()))));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only online names are suggested, though onCommand also accepts players who have played
        // before.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .toList();
        }
        return List.of();
    }
}
