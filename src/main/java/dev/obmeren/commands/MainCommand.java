/*
 * Routes /obmeren subcommands. No argument or "help" prints the help lines, and "reload" re-reads
 * the config files and refreshes the managers in a set order. "actionbar" and "autorecharge" flip
 * a per-player flag held by PlayerSettingsManager. Any other word gets the usage line. Message
 * text is read from the lang file, with a built-in default used when a key is missing.
 */
package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.PlayerSettingsManager;
import dev.obmeren.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /obmeren command - help, reload and the player's own action bar and
 * auto-recharge switches.
 */
public class MainCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen plugin;
    private final MessageUtil messageUtil;

    public MainCommand(ObmeRen plugin) {
        this.plugin = plugin;
        this.messageUtil = plugin.getMessageUtil();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The subcommand is lowercased, so "/obmeren RELOAD" matches "reload". With no arguments,
        // help is shown.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();

        switch (sub) {
            case "help" -> sendHelp(sender);
            case "reload" -> handleReload(sender);
            case "actionbar" -> handleActionbar(sender);
            case "autorecharge" -> handleAutoRecharge(sender);
            default -> sender.sendMessage(messageUtil.colorize(
                    "&cUsage: /obmeren [help|reload|actionbar|autorecharge]"));
        }
        // true is returned even for unknown subcommands, because the usage line has already been
        // sent.
        return true;
    }

    private void sendHelp(CommandSender sender) {
        // getStringList gives an empty list for a missing key, which triggers the built-in lines
        // below.
        List<String> lines = plugin.getConfigManager().getLang().getStringList("main.help");
        if (lines.isEmpty()) {
            // Used only when main.help is missing or empty.
            lines = List.of(
                    "&b&lObmeRen &7v{version}",
                    "&e/frshop &7- Open the spawner shop",
                    "&e/frspawners [page] &7- List your spawners",
                    "&e/frstats [player] &7- Show lifetime spawner stats",
                    "&e/frtransfer <player|accept|deny> &7- Transfer the spawner you look at",
                    "&e/frrent [page] &7- Browse spawners for rent",
                    "&e/obmeren actionbar &7- Switch the spawner action bar",
                    "&e/obmeren autorecharge &7- Switch automatic recharging",
                    "&e/frgive <player> <mob> [charges] [tier] &7- Give a spawner &8(admin)",
                    "&e/fradmin &7- Open the admin panel &8(admin)",
                    "&e/obmeren reload &7- Reload the configuration &8(admin)"
            );
        }
        // {version} is replaced in every line, including lines taken from the lang file.
        String version = plugin.getPluginMeta().getVersion();
        for (String line : lines) {
            sender.sendMessage(messageUtil.colorize(line.replace("{version}", version)));
        }
    }

    /**
     * Config files are re-read first, because every reload after it reads the new values.
     */
    private void handleReload(CommandSender sender) {
        // Only reload needs obmeren.admin; help and the two switches are open to any player.
        if (!sender.hasPermission("obmeren.admin")) {
            messageUtil.send(sender, "messages.no-permission");
            return;
        }

        plugin.getConfigManager().reloadConfigs();
        plugin.getSoundManager().reload();
        plugin.getParticleManager().reload();
        plugin.getPassiveUpgradeManager().reload();
        plugin.getSpawnerTierManager().loadTiers();
        // The spawner manager's steps come last, after tiers and the other managers have been
        // reloaded.
        plugin.getSpawnerManager().reloadCache();
        plugin.getSpawnerManager().loadAllSpawnersOnStartup();

        sender.sendMessage(messageUtil.colorize(plugin.getConfigManager().getLang().getString(
                "main.reloaded", "&aObmeRen configuration reloaded.")));
    }

    private void handleActionbar(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            messageUtil.send(sender, "messages.player-only");
            return;
        }
        PlayerSettingsManager settings = plugin.getPlayerSettingsManager();
        UUID uuid = player.getUniqueId();
        // The new value is the opposite of the stored one. For example, a player whose bar is on
        // gets false stored and the disabled message.
        boolean enabled = !settings.isActionbarEnabled(uuid);
        settings.setActionbarEnabled(uuid, enabled);

        // The message is chosen from the new value, not the old one.
        String msg = enabled
                ? lang("main.actionbar-enabled", "&aSpawner action bar &lenabled&a.")
                : lang("main.actionbar-disabled", "&cSpawner action bar &ldisabled&c.");
        player.sendMessage(messageUtil.colorize(msg));
    }

    private void handleAutoRecharge(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            messageUtil.send(sender, "messages.player-only");
            return;
        }
        PlayerSettingsManager settings = plugin.getPlayerSettingsManager();
        UUID uuid = player.getUniqueId();
        // This works the same way as the action bar switch, but on the auto-recharge flag.
        boolean enabled = !settings.isAutoRechargeEnabled(uuid);
        settings.setAutoRechargeEnabled(uuid, enabled);

        String msg = enabled
                ? lang("main.autorecharge-enabled", "&aAuto-recharge &lenabled&a.")
                : lang("main.autorecharge-disabled", "&cAuto-recharge &ldisabled&c.");
        player.sendMessage(messageUtil.colorize(msg));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggestions are only given for the first argument; later positions get none.
        if (args.length != 1) return List.of();
        List<String> subs = new ArrayList<>(List.of("help", "actionbar", "autorecharge"));
        // Reload is only suggested to those who may run it.
        if (sender.hasPermission("obmeren.admin")) subs.add("reload");
        // Only the typed text needs lowercasing, because every subcommand name here is already
        // lowercase.
        return subs.stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .toList();
    }

    private String lang(String key, String def) {
        return plugin.getConfigManager().getLang().getString(key, def);
    }
}
