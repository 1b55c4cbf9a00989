/*
 * Keeps balances per player UUID in memory, reading an unknown player as 0, and prints each
 * deposit and withdrawal through the host; a failed one leaves the balance unchanged.
 */
package dev.obmeren.standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * The in-memory economy that the stand-in server registers for Vault, written for ObmeRen's
 * stand-in server. Every account starts at 0; each transaction prints
 * "economy: NAME deposit|withdraw AMOUNT -> BALANCE" or "... failed: REASON".
 */
final class StandInEconomy implements Economy {

    private final Host host;
    private final Map<UUID, Double> balances = new HashMap<>();

    StandInEconomy(Host host) {
        this.host = host;
    }

    private static String name(OfflinePlayer p) { return p.getName() != null ? p.getName() : p.getUniqueId().toString(); }

    synchronized void set(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

    @Override
    public boolean isEnabled() { return true; }

    @Override
    public String getName() { return "StandInEconomy"; }

    @Override
    public String format(double amount) { return String.format(Locale.US, "$%,.2f", amount); }

    @Override
    public synchronized double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    @Override
    public synchronized boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        String error = amount < 0 ? "Cannot withdraw negative funds" : balance < amount ? "Insufficient funds" : null;
        if (error != null) {
            host.print("economy: " + name(player) + " withdraw " + Text.money(amount) + " failed: " + error);
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, error);
        }
        balances.put(player.getUniqueId(), balance - amount);
        host.print("economy: " + name(player) + " withdraw " + Text.money(amount) + " -> " + Text.money(balance - amount));
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            host.print("economy: " + name(player) + " deposit " + Text.money(amount) + " failed: Cannot deposit negative funds");
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        balances.put(player.getUniqueId(), balance + amount);
        host.print("economy: " + name(player) + " deposit " + Text.money(amount) + " -> " + Text.money(balance + amount));
        return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
