/*
 * Implements /frshop. A player sender with obmeren.shop and an enabled economy gets the
 * mob-selection page 0 of a single ShopGUI held by this command; console senders, missing
 * permission or a disabled economy each get a message instead. The same ShopGUI is exposed through
 * getShopGUI.
 */
package dev.obmeren.commands;

import dev.obmeren.ObmeRen;
import dev.obmeren.gui.ShopGUI;
import dev.obmeren.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /frshop command - opens the spawner shop.
 */
public class ShopCommand implements CommandExecutor, TabCompleter {

    private final ObmeRen plugin;
    private final ShopGUI shopGUI;
    private final MessageUtil messageUtil;

    public ShopCommand(ObmeRen plugin) {
        this.plugin = plugin;
        this.shopGUI = new ShopGUI(plugin);
        this.messageUtil = plugin.getMessageUtil();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messageUtil.send(sender, "messages.player-only");
            return true;
        }

        if (!player.hasPermission("obmeren.shop")) {
            messageUtil.send(player, "messages.no-permission");
            return true;
        }

        // Checked before opening the shop, so the GUI is never shown while the economy manager
        // reports itself as disabled.
        if (!plugin.getEconomyManager().isEnabled()) {
            player.sendMessage(messageUtil.colorize(
                "&cEconomy is not available! Please install Vault and an economy plugin."
            ));
            return true;
        }

        shopGUI.openMobSelection(player, 0);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The command takes no arguments, so there is nothing to suggest.
        return new ArrayList<>();
    }

    public ShopGUI getShopGUI() {
        return shopGUI;
    }
}
