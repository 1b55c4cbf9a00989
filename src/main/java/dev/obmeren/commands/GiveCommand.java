/*
 * Gives an online player a spawner item through /frgive. The checks run in a fixed order:
 * permission, argument count, target player, mob, charges, then tier. The first one that fails
 * sends its message and stops the command. Charges start at the config default, are replaced by
 * the third argument and are then scaled by the tier manager, all before ItemUtil builds the item,
 * and a tier name is then written into the item's persistent data. Tab completion suggests values
 * for each argument position, filtered by a case-insensitive prefix.
 */
package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerTierManager;
import dev.obmeren.utils.ItemUtil;
import dev.obmeren.utils.MessageUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles the /frgive command - gives an online player a spawner item, optionally of a tier.
 */
public class GiveCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen plugin;
    private final MessageUtil messageUtil;

    public GiveCommand(ObmeRen plugin) {
        this.plugin = plugin;
        // The MessageUtil is fetched once here, so every later message uses the instance the
        // plugin held when this command was built.
        this.messageUtil = plugin.getMessageUtil();
    }

    /**
     * /frgive &lt;player&gt; &lt;mob&gt; [charges] [tier]. The console may give too, so no player
     * check is made; only obmeren.admin is required.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before any parsing, so a sender without obmeren.admin only ever
        // sees the no-permission message, even with bad arguments.
        if (!sender.hasPermission("obmeren.admin")) {
            messageUtil.send(sender, "messages.no-permission");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(messageUtil.colorize("&cUsage: /frgive <player> <mob> [charges] [tier]"));
            return true;
        }

        // A name that does not belong to an online player yields null, and the command stops
        // before the mob is checked.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(messageUtil.colorize(lang("give.player-not-found",
                    "&cPlayer &e{player} &cis not online.").replace("{player}", args[0])));
            return true;
        }

        // Only the mobs enabled in config can be given, matched by name in any case.
        EntityType mob = null;
        for (EntityType allowed : plugin.getConfigManager().getAllowedMobs()) {
            if (allowed.name().equalsIgnoreCase(args[1])) {
                mob = allowed;
                break;
            }
        }
        if (mob == null) {
            sender.sendMessage(messageUtil.colorize(lang("give.invalid-mob",
                    "&cUnknown or disabled mob: &e{mob}").replace("{mob}", args[1])));
            return true;
        }

        int charges = plugin.getConfigManager().getDefaultCharges();
        if (args.length >= 3) {
            try {
                charges = Integer.parseInt(args[2]);
                // Zero and negative values are thrown into the same catch as unparsable text. So
                // "0", "-5", "abc" and a number too large for an int, such as "9999999999", all
                // get the invalid-charges message.
                if (charges <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(messageUtil.colorize(lang("give.invalid-charges",
                        "&cCharges must be a positive whole number.")));
                return true;
            }
        }

        // The tier scales the charges before the item is made, so the item carries the final
        // count and placing it does not scale it again.
        String tierName = null;
        if (args.length >= 4) {
            SpawnerTierManager tierManager = plugin.getSpawnerTierManager();
            // hasTier is checked first, so getTier below is only called for a name the manager
            // knows.
            if (!tierManager.hasTier(args[3])) {
                sender.sendMessage(messageUtil.colorize(lang("give.invalid-tier",
                        "&cUnknown tier: &e{tier}").replace("{tier}", args[3])));
                return true;
            }
            // The stored and shown name comes from the tier record rather than from the text the
            // sender typed.
            tierName = tierManager.getTier(args[3]).name();
            // The parsed or default charges go in, and the scaled result is the count the item and
            // both messages carry.
            charges = tierManager.applyTierCharges(charges, tierName);
        }

        ItemStack item = ItemUtil.createSpawnerItem(plugin, mob, charges);
        if (tierName != null) {
            // Written under the same key ItemUtil.restoreUpgrades reads when the item is placed.
            ItemMeta meta = item.getItemMeta();
            meta.getPersistentDataContainer().set(
                    new NamespacedKey(plugin, "tier"), PersistentDataType.STRING, tierName);
            // Edits to the meta only reach the item once it is written back, because getItemMeta
            // hands out a copy.
            item.setItemMeta(meta);
        }

        // Whatever does not fit in a full inventory is dropped at the player's feet.
        target.getInventory().addItem(item).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));

        String mobName = ItemUtil.formatMobName(mob.name());
        // An untiered item gets no tier key at all; "DEFAULT" exists only in the two messages.
        String shownTier = tierName != null ? tierName : "DEFAULT";
        sender.sendMessage(messageUtil.colorize(lang("give.success",
                "&aGave &e{player} &aa &b{mob} &aspawner (&e{charges} &acharges, tier &d{tier}&a).")
                .replace("{player}", target.getName())
                .replace("{mob}", mobName)
                .replace("{charges}", String.valueOf(charges))
                .replace("{tier}", shownTier)));
        // When the sender gives to themselves, they receive both the success and the received
        // message.
        target.sendMessage(messageUtil.colorize(lang("give.received",
                "&aYou received a &b{mob} &aspawner with &e{charges} &acharges (tier &d{tier}&a).")
                .replace("{mob}", mobName)
                .replace("{charges}", String.valueOf(charges))
                .replace("{tier}", shownTier)));
        // Every path returns true, so Bukkit never prints the command's usage text from
        // plugin.yml.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // This mirrors the permission check in onCommand, so senders without obmeren.admin see no
        // suggestions.
        if (!sender.hasPermission("obmeren.admin")) return List.of();
        // The filter lowercases both sides, so typing "st" suggests "Steve".
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .toList();
        }
        if (args.length == 2) {
            return plugin.getConfigManager().getAllowedMobs().stream()
                    .map(EntityType::name)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .toList();
        }
        if (args.length == 3) {
            // Suggestions only; any positive whole number is accepted.
            return List.of("100", "500", "1000", "5000");
        }
        if (args.length == 4) {
            return plugin.getSpawnerTierManager().getAllTiers().stream()
                    .map(SpawnerTierManager.TierData::name)
                    .filter(n -> n.toLowerCase().startsWith(args[3].toLowerCase()))
                    .toList();
        }
        return List.of();
    }

    /**
     * The lang file is read on each call, and def is returned when the key is absent.
     */
    private String lang(String key, String def) {
        return plugin.getConfigManager().getLang().getString(key, def);
    }
}
