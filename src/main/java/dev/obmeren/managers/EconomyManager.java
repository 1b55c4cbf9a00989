package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Hooks into Vault's Economy, which an economy plugin registers with the server's
 * ServicesManager. Without Vault or without a provider the economy stays disabled: checks and
 * withdrawals then fail and deposits do nothing.
 */
public class EconomyManager {

    private final ObmeRen plugin;
    /**
     * Looked up once at construction. Null when Vault or an economy provider is missing.
     */
    private Economy economy;

    public EconomyManager(ObmeRen plugin) {
        this.plugin = plugin;
        setupEconomy();
    }

    private void setupEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            plugin.getLogger().warning("Vault not found - economy features are disabled.");
            return;
        }

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            plugin.getLogger().warning("No economy provider registered with Vault - economy features are disabled.");
            return;
        }

        economy = rsp.getProvider();
        plugin.getLogger().info("Hooked into economy: " + economy.getName());
    }

    public boolean isEnabled() {
        return economy != null && economy.isEnabled();
    }

    public boolean has(Player player, double amount) {
        return isEnabled() && economy.has(player, amount);
    }

    /**
     * True only when the provider reports success. The amount then counts towards the session's
     * economy volume.
     */
    public boolean withdraw(Player player, double amount) {
        if (!isEnabled()) return false;
        EconomyResponse response = economy.withdrawPlayer(player, amount);
        if (!response.transactionSuccess()) return false;
        recordVolume(amount);
        return true;
    }

    public void deposit(Player player, double amount) {
        deposit((OfflinePlayer) player, amount);
    }

    /**
     * Works for offline players too, so owners are paid while they are away.
     */
    public void deposit(OfflinePlayer player, double amount) {
        if (!isEnabled()) return;
        EconomyResponse response = economy.depositPlayer(player, amount);
        if (response.transactionSuccess()) recordVolume(amount);
    }

    public double getBalance(Player player) {
        return isEnabled() ? economy.getBalance(player) : 0.0;
    }

    /**
     * The provider's own currency format, or "$1,234.50" when there is no provider.
     */
    public String format(double amount) {
        if (economy != null) return economy.format(amount);
        return String.format(Locale.US, "$%,.2f", amount);
    }

    /**
     * Withdrawals and deposits both add to the volume; it measures money moved, not a balance.
     */
    private void recordVolume(double amount) {
        SessionLogger sl = plugin.getSessionLogger();
        if (sl != null) sl.addEconomyVolume(amount);
    }
}
