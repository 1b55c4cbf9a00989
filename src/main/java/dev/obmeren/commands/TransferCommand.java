package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.managers.TransferManager;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /frtransfer — offers the spawner the sender looks at to another player, or answers an offer.
 *
 * <ul>
 *   <li>{@code /frtransfer <player>} — offer the spawner in sight to an online player</li>
 *   <li>{@code /frtransfer accept}   — accept the pending offer</li>
 *   <li>{@code /frtransfer deny}     — deny the pending offer</li>
 * </ul>
 */
public class TransferCommand implements CommandExecutor, TabCompleter {

    /**
     * How far away, in blocks, the spawner being offered may be.
     */
    private static final int MAX_TARGET_DISTANCE = 5;

    private final ObmeRen plugin;
    private final TransferManager transferManager;
    private final MessageUtil messageUtil;

    public TransferCommand(ObmeRen plugin, TransferManager transferManager) {
        this.plugin = plugin;
        this.transferManager = transferManager;
        this.messageUtil = plugin.getMessageUtil();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messageUtil.send(sender, "messages.player-only");
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(messageUtil.colorize("&cUsage: /frtransfer <player|accept|deny>"));
            return true;
        }

        // accept and deny are what the clickable buttons of an offer run.
        if (args[0].equalsIgnoreCase("accept")) {
            transferManager.acceptTransfer(player);
            return true;
        }
        if (args[0].equalsIgnoreCase("deny")) {
            transferManager.denyTransfer(player);
            return true;
        }

        SpawnerManager spawnerManager = plugin.getSpawnerManager();
        Block block = player.getTargetBlockExact(MAX_TARGET_DISTANCE);
        if (block == null || !spawnerManager.isObmeRen(block)) {
            player.sendMessage(messageUtil.colorize(lang("transfer.no-target",
                    "&cLook at one of your spawners (within {distance} blocks) to transfer it.")
                    .replace("{distance}", String.valueOf(MAX_TARGET_DISTANCE))));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(messageUtil.colorize(lang("transfer.player-not-found",
                    "&cPlayer &e{player} &cis not online.").replace("{player}", args[0])));
            return true;
        }

        // An admin may offer anyone's spawner; everyone else only their own.
        SpawnerData data = spawnerManager.getSpawnerData(block);
        if (data != null && !data.getOwner().equals(player.getUniqueId())
                && !player.hasPermission("obmeren.admin")) {
            player.sendMessage(messageUtil.colorize(lang("transfer.not-owner",
                    "&cYou can only transfer spawners you own.")));
            return true;
        }

        // TransferManager checks the remaining cases (self, pending offer, missing data) itself.
        transferManager.initiateTransfer(player, block.getLocation(), target);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) return List.of();
        List<String> options = new ArrayList<>(List.of("accept", "deny"));
        Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
        return options.stream()
                .filter(o -> o.toLowerCase().startsWith(args[0].toLowerCase()))
                .toList();
    }

    private String lang(String key, String def) {
        return plugin.getConfigManager().getLang().getString(key, def);
    }
}
