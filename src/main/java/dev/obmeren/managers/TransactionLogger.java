/*
 * Appends one timestamped line per economy event to transactions.log in the plugin data folder,
 * opening the file in append mode for each write and closing it afterward. Each typed method
 * formats its own details and passes them to log, which adds the action tag and the player name.
 * logCustom writes a caller-formatted line with only the timestamp added. Both check
 * economy.transaction-log on every call, and write failures are logged as warnings rather than
 * thrown.
 */
package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Appends economy transactions to transactions.log in the plugin data folder.
 *
 * Format:
 *   [yyyy-MM-dd HH:mm:ss] [ACTION] player | details
 */
public class TransactionLogger {

    private final ObmeRen plugin;
    /**
     * The data folder must exist for this file to be created or written; both failures are logged,
     * not thrown.
     */
    private final File           logFile;

    /**
     * Timestamps come from LocalDateTime.now, so they are in the server's local time zone and
     * carry no zone marker.
     */
    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public TransactionLogger(ObmeRen plugin) {
        this.plugin  = plugin;
        this.logFile = new File(plugin.getDataFolder(), "transactions.log");
        ensureFileExists();
    }

    private void ensureFileExists() {
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("[TransactionLogger] Failed to create transactions.log: " + e.getMessage());
            }
        }
    }

    // ── Public logging methods ────────────────────────────────────────────────

    public void logPurchase(String playerName, String mobType, int charges,
                            int quantity, double totalPrice) {
        // Example: logPurchase("p1", "ZOMBIE", 50, 2, 1234.5) writes "[time] [PURCHASE] p1 |
        // ZOMBIE x2 [charges=50] cost=1234.50". String.format uses the default locale, so the
        // decimal separator may be a comma on some systems.
        log("PURCHASE", playerName,
                mobType + " x" + quantity + " [charges=" + charges + "] cost=" + String.format("%.2f", totalPrice));
    }

    public void logSellBack(String playerName, String mobType,
                            int chargesRefunded, double amount) {
        log("SELL_BACK", playerName,
                mobType + " charges=" + chargesRefunded + " refund=" + String.format("%.2f", amount));
    }

    public void logChargeRefund(String playerName, String mobType,
                                int charges, double amount) {
        log("CHARGE_REFUND", playerName,
                mobType + " charges=" + charges + " refund=" + String.format("%.2f", amount));
    }

    public void logVoteReward(String playerName, int chargesAdded, int spawnersUpdated) {
        log("VOTE_REWARD", playerName,
                "+" + chargesAdded + " charges across " + spawnersUpdated + " spawners");
    }

    public void logAutoRecharge(String playerName, int chargesAdded, double cost) {
        log("AUTO_RECHARGE", playerName,
                "+" + chargesAdded + " charges cost=" + String.format("%.2f", cost));
    }

    /** Appends a pre-formatted audit line when transaction logging is enabled. */
    public void logCustom(String rawLine) {
        // Unlike log, this adds no action tag or player field, so rawLine has to carry its own
        // layout.
        if (!plugin.getConfigManager().getConfig().getBoolean("economy.transaction-log", true)) return;
        String line = "[" + LocalDateTime.now().format(FMT) + "] " + rawLine;
        try (PrintWriter pw = new PrintWriter(new FileWriter(logFile, true))) {
            pw.println(line);
        } catch (IOException e) {
            plugin.getLogger().warning("[TransactionLogger] Failed to write log: " + e.getMessage());
        }
    }

    // ── Core write ────────────────────────────────────────────────────────────

    private void log(String action, String player, String details) {
        // The setting is read on every call and defaults to enabled when absent, so toggling it
        // takes effect without creating a new logger.
        if (!plugin.getConfigManager().getConfig().getBoolean("economy.transaction-log", true)) return;

        String line = "[" + LocalDateTime.now().format(FMT) + "] " +
                "[" + action + "] " + player + " | " + details;

        // Opening FileWriter with append set to true adds to the end of the file, and
        // try-with-resources closes it, so each line is written out before the method returns.
        try (PrintWriter pw = new PrintWriter(new FileWriter(logFile, true))) {
            pw.println(line);
        } catch (IOException e) {
            plugin.getLogger().warning("[TransactionLogger] Failed to write log: " + e.getMessage());
        }
    }
}
