/*
 * Implements /fradmin. After an obmeren.admin permission check, the first argument selects sale,
 * endsale, topup, export or import handling; any other argument, or none, opens page 0 of the
 * admin GUI for a player sender. The handlers fetch their managers from the plugin when the
 * command runs: the sale manager for discounts, the spawner manager with its storage and hologram
 * helpers for top-ups, and the storage manager's JSON export and import against the plugin's
 * exports folder. Usage errors are answered with inline colored text, while results go through
 * configured message keys. A single AdminGUI is created per command object and exposed through
 * getAdminGUI.
 */
package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.gui.AdminGUI;
import dev.obmeren.managers.SaleManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.MessageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /fradmin command - sale, topup, export and import subcommands,
 * otherwise opens the admin GUI menu.
 */
public class AdminCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen plugin;
    private final AdminGUI adminGUI;
    private final MessageUtil messageUtil;

    public AdminCommand(ObmeRen plugin) {
        this.plugin = plugin;
        // One AdminGUI is created here and reused for every /fradmin call handled by this object.
        this.adminGUI = new AdminGUI(plugin);
        // Read from the plugin once, so this command must be constructed after the plugin's
        // managers are initialized, as registerCommands does.
        this.messageUtil = plugin.getMessageUtil();
    }

    /**
     * The permission check comes before every subcommand and the GUI, so all of /fradmin requires
     * obmeren.admin. The method always returns true, so Bukkit never prints its own usage
     * text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check permission
        if (!sender.hasPermission("obmeren.admin")) {
            messageUtil.send(sender, "messages.no-permission");
            return true;
        }

        if (args.length >= 1) {
            // Lowercased, so subcommands match in any case; for example "SALE" and "sale" both
            // select the sale branch.
            switch (args[0].toLowerCase()) {
                case "sale" -> {
                    return handleSaleCommand(sender, args);
                }
                case "endsale" -> {
                    var sm = plugin.getSaleManager();
                    // The null check lets endsale answer with the no-active-sale message when the
                    // sale manager is missing, instead of throwing.
                    if (sm != null && sm.isSaleActive()) {
                        sm.endSale(true);
                        sender.sendMessage(messageUtil.colorize("&aSale ended."));
                    } else {
                        sender.sendMessage(messageUtil.colorize("&cNo active sale to end."));
                    }
                    return true;
                }
                case "topup" -> {
                    return handleTopupCommand(sender, args);
                }
                case "export" -> {
                    return handleExportCommand(sender, args);
                }
                case "import" -> {
                    return handleImportCommand(sender, args);
                }
                // An unrecognized first argument is not an error; for example "/fradmin foo" opens
                // the GUI just as a bare "/fradmin" does.
                default -> { /* fall through to GUI */ }
            }
        }

        // Only players can open the GUI, so the console gets the player-only message.
        if (sender instanceof Player player) {
            adminGUI.open(player, 0);
            return true;
        } else {
            messageUtil.send(sender, "messages.player-only");
            return true;
        }
    }

    /**
     * Accepts a multiplier in the range greater than 0 up to 1.0, taken as the fraction of the
     * normal price paid, and a duration string parsed by SaleManager; it only starts the sale
     * after both have been validated.
     */
    private boolean handleSaleCommand(CommandSender sender, String[] args) {
        // /fradmin sale <multiplier> <duration>
        if (args.length < 3) {
            sender.sendMessage(messageUtil.colorize(
                    "&cUsage: /fradmin sale <multiplier> <duration> &7(e.g. 0.5 2h)"));
            return true;
        }

        double multiplier;
        try {
            multiplier = Double.parseDouble(args[1]);
            // Values outside the range are sent to the same catch block as unparsable text, so for
            // example "0" and "1.5" both produce the range message.
            if (multiplier <= 0 || multiplier > 1.0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            sender.sendMessage(messageUtil.colorize("&cMultiplier must be a number between 0.01 and 1.0"));
            return true;
        }

        long durationMs = SaleManager.parseDuration(args[2]);
        // parseDuration is treated as having failed when it returns zero or less.
        if (durationMs <= 0) {
            sender.sendMessage(messageUtil.colorize(
                    "&cInvalid duration. Use formats like: &e30s&c, &e10m&c, &e2h&c, &e1d"));
            return true;
        }

        var sm = plugin.getSaleManager();
        if (sm == null) {
            sender.sendMessage(messageUtil.colorize("&cSaleManager not available."));
            return true;
        }

        sm.startSale(multiplier, durationMs, true);
        // Turns the multiplier into a whole-number percentage off: 0.75 gives (1 - 0.75) * 100 =
        // 25, and 0.333 gives 66.7, which rounds to 67.
        int discount = (int) Math.round((1.0 - multiplier) * 100);
        sender.sendMessage(messageUtil.colorize(
                "&aStarted &e" + discount + "% off &asale for &e"
                + SaleManager.formatDuration(durationMs) + "&a."));
        return true;
    }

    /**
     * Adds charges to every active spawner owned by the named player, saving each one and
     * refreshing its hologram right away, then reports how many spawners were changed.
     */
    private boolean handleTopupCommand(CommandSender sender, String[] args) {
        // /fradmin topup <player> [charges]
        if (args.length < 2) {
            sender.sendMessage(messageUtil.colorize("&cUsage: /fradmin topup <player> [charges]"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        // A name that has never joined and is not online counts as not found, so a top-up is never
        // applied to an unknown profile.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            messageUtil.send(sender, "admin.topup-player-not-found",
                    MessageUtil.placeholders("player", args[1]));
            return true;
        }

        // Uses the configured default amount, or 1000 when the key is absent; an explicit third
        // argument overrides it but must be a positive integer.
        int amount = plugin.getConfigManager().getConfig().getInt("admin.topup.default-amount", 1000);
        if (args.length >= 3) {
            try {
                amount = Integer.parseInt(args[2]);
                if (amount <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(messageUtil.colorize("&cCharges must be a positive integer."));
                return true;
            }
        }

        SpawnerManager sm = plugin.getSpawnerManager();
        UUID targetUuid = target.getUniqueId();
        int topped = 0;

        // Only spawners held in the active map are visited, so a spawner that is not loaded there
        // is not topped up.
        for (var entry : sm.getActiveSpawners().entrySet()) {
            SpawnerData data = entry.getValue();
            if (!data.getOwner().equals(targetUuid)) continue;
            data.addCharges(amount);
            // Saved and redrawn per spawner, so storage and the hologram match the new charge
            // count even if a later iteration fails.
            sm.getStorageManager().saveSpawner(data);
            sm.getHologramUtil().updateHologram(data);
            topped++;
        }

        if (topped == 0) {
            // Falls back to the typed name when the offline profile has no stored name.
            messageUtil.send(sender, "admin.topup-no-spawners",
                    MessageUtil.placeholders("player", target.getName() != null ? target.getName() : args[1]));
        } else {
            messageUtil.send(sender, "admin.topup-success",
                    MessageUtil.placeholders("charges", String.valueOf(amount),
                                             "count", String.valueOf(topped),
                                             "player", target.getName() != null ? target.getName() : args[1]));
        }
        return true;
    }

    /**
     * Writes the storage manager's spawners to a JSON file in the plugin's exports folder; the
     * file name defaults to "export_" followed by a date-time timestamp.
     */
    private boolean handleExportCommand(CommandSender sender, String[] args) {
        // /fradmin export [filename]
        String fileName = (args.length >= 2) ? args[1] :
                "export_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The extension is appended when missing, so "backup" becomes "backup.json" and
        // "backup.json" is left as it is.
        if (!fileName.endsWith(".json")) fileName += ".json";
        File exportsDir = new File(plugin.getDataFolder(), "exports");
        File file = new File(exportsDir, fileName);

        // The return value carries three outcomes: 0 means nothing to export, a negative value
        // means failure, and a positive value is the number of spawners written.
        int count = plugin.getSpawnerManager().getStorageManager().exportToJson(file);
        if (count == 0) {
            messageUtil.send(sender, "admin.export-empty");
        } else if (count < 0) {
            sender.sendMessage(messageUtil.colorize("&cExport failed. Check console for details."));
        } else {
            messageUtil.send(sender, "admin.export-success",
                    MessageUtil.placeholders("count", String.valueOf(count), "file", file.getName()));
        }
        return true;
    }

    private boolean handleImportCommand(CommandSender sender, String[] args) {
        // /fradmin import <filename>
        if (args.length < 2) {
            sender.sendMessage(messageUtil.colorize("&cUsage: /fradmin import <filename>"));
            return true;
        }

        // Normalized the same way as export, so a name given to export can be passed back to
        // import unchanged.
        String fileName = args[1].endsWith(".json") ? args[1] : args[1] + ".json";
        File file = new File(new File(plugin.getDataFolder(), "exports"), fileName);

        if (!file.exists()) {
            messageUtil.send(sender, "admin.import-not-found", MessageUtil.placeholders("file", fileName));
            return true;
        }

        // Only a negative result counts as failure; 0 is reported as a successful import of zero
        // spawners.
        int count = plugin.getSpawnerManager().getStorageManager().importFromJson(file);
        if (count < 0) {
            messageUtil.send(sender, "admin.import-error");
        } else {
            messageUtil.send(sender, "admin.import-success",
                    MessageUtil.placeholders("count", String.valueOf(count), "file", fileName));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Sale suggestions are fixed lists that are not filtered by what has been typed, while
        // topup names are filtered by a case-insensitive prefix match against the second argument.
        if (args.length == 1) {
            return Arrays.asList("sale", "endsale", "topup", "export", "import");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("sale")) {
            return Arrays.asList("0.5", "0.75", "0.8");
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("sale")) {
            return Arrays.asList("30m", "1h", "2h", "6h", "12h");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("topup")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .toList();
        }
        return List.of();
    }

    public AdminGUI getAdminGUI() {
        return adminGUI;
    }
}
