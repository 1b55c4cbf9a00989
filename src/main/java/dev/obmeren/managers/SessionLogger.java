/*
 * Counts activity in thread-safe counters from the moment this object is built, and writes them as
 * a formatted summary into a log file named for the current date. The constructor creates the logs
 * folder; the record and add methods only bump counters. writeSessionLog reads every counter and
 * overwrites that day's file. broadcastPreviousSummary reads whichever session file was modified
 * last and schedules it to be shown in chat to players who hold the configured permission.
 */
package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tracks per-session stats and writes them to a daily log file
 * (logs/session-YYYY-MM-DD.log inside the plugin's data folder).
 *
 * Can also read the most recently modified log from the logs folder and broadcast
 * its contents to all permitted online players.
 */
public class SessionLogger {

    /**
     * DATE_FMT builds the file name and DT_FMT stamps the header line.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DT_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Turns '&' colour codes and '&#' hex colours in each line into chat components.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.builder().character('&').hexCharacter('#').hexColors().build();

    private final ObmeRen plugin;
    private final File logsDir;

    // Session counters
    private final LocalDateTime sessionStart = LocalDateTime.now();
    private final AtomicLong mobsSpawned    = new AtomicLong(0);
    private final AtomicLong chargesConsumed = new AtomicLong(0);
    private final AtomicLong spawnersPlaced = new AtomicLong(0);
    private final AtomicLong spawnersBroken = new AtomicLong(0);
    /**
     * Whole cents are kept in a long so concurrent additions stay exact, e.g.
     * addEconomyVolume(12.345) adds Math.round(1234.5) = 1235.
     */
    private final AtomicLong economyVolume  = new AtomicLong(0); // stored in cents

    public SessionLogger(ObmeRen plugin) {
        this.plugin = plugin;
        this.logsDir = new File(plugin.getDataFolder(), "logs");
        if (!logsDir.exists()) logsDir.mkdirs();
        plugin.getLogger().info("SessionLogger initialized!");
    }

    // -------------------------------------------------------------------------
    // Counter API
    // -------------------------------------------------------------------------

    public void recordSpawn()   { mobsSpawned.incrementAndGet(); chargesConsumed.incrementAndGet(); }
    public void recordPlacement(){ spawnersPlaced.incrementAndGet(); }
    public void recordBreak()   { spawnersBroken.incrementAndGet(); }
    /**
     * A negative amount lowers the running total.
     */
    public void addEconomyVolume(double amount) { economyVolume.addAndGet(Math.round(amount * 100)); }

    // -------------------------------------------------------------------------
    // Previous session broadcast
    // -------------------------------------------------------------------------

    /**
     * Finds the most recently modified session log file in the logs folder and
     * broadcasts it to all online players with the configured alert permission.
     */
    public void broadcastPreviousSummary() {
        if (!plugin.getConfigManager().getConfig().getBoolean("admin.session-summary.enabled", true)) return;

        // Only names starting with "session-" and ending in ".log" are kept; listFiles returns
        // null when the folder is missing or unreadable, which the next check covers.
        File[] logs = logsDir.listFiles((dir, name) -> name.startsWith("session-") && name.endsWith(".log"));
        if (logs == null || logs.length == 0) return;

        // Pick the most recently modified file
        File latest = Arrays.stream(logs)
                .max(Comparator.comparingLong(File::lastModified))
                .orElse(null);

        if (latest == null) return;

        String perm = plugin.getConfigManager().getConfig()
                .getString("admin.session-summary.permission", "obmeren.admin.alerts");

        try {
            // The file is read on the calling thread, and only the resulting lines are handed to
            // the delayed task; on an IOException nothing is scheduled.
            String content = new String(Files.readAllBytes(latest.toPath()));
            String[] lines = content.split("\n");

            // 40 ticks is about two seconds at the normal 20 ticks per second.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // The permission is read from config once, before scheduling, and players
                    // without it are skipped.
                    if (!p.hasPermission(perm)) continue;
                    p.sendMessage(LEGACY.deserialize("&8&m                                                  "));
                    p.sendMessage(LEGACY.deserialize("&b&lPrevious Session Summary"));
                    for (String line : lines) {
                        // Blank lines, such as an empty trailing line, are not sent.
                        if (!line.isBlank())
                            p.sendMessage(LEGACY.deserialize("&7" + line));
                    }
                    p.sendMessage(LEGACY.deserialize("&8&m                                                  "));
                }
            }, 40L); // 2‑second delay

        } catch (IOException e) {
            plugin.getLogger().warning("[SessionLogger] Failed to read previous session log: " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // Write session log
    // -------------------------------------------------------------------------

    /**
     * Formats and writes session stats to disk.
     */
    public void writeSessionLog() {
        LocalDateTime now = LocalDateTime.now();
        // Duration runs from this object's construction, not from any file's timestamp.
        long durationMs = Duration.between(sessionStart, now).toMillis();
        String durationStr = formatDuration(durationMs);

        // Converts cents back to currency units, e.g. 1235 becomes 12.35.
        double ecoVol = economyVolume.get() / 100.0;

        // The name uses the date at write time, and FileWriter with false truncates, so a second
        // write on the same day replaces the first.
        String fileName = "session-" + DATE_FMT.format(LocalDate.now()) + ".log";
        File logFile = new File(logsDir, fileName);

        try (PrintWriter pw = new PrintWriter(new FileWriter(logFile, false))) {
            pw.println("=== ObmeRen Session Summary ===");
            pw.println("Date     : " + DT_FMT.format(now));
            pw.println("Duration : " + durationStr);
            // Locale.US gives comma grouping, e.g. 1234567 prints as 1,234,567.
            pw.println("Mobs Spawned      : " + NumberFormat.getNumberInstance(Locale.US).format(mobsSpawned.get()));
            pw.println("Charges Consumed  : " + NumberFormat.getNumberInstance(Locale.US).format(chargesConsumed.get()));
            pw.println("Spawners Placed   : " + spawnersPlaced.get());
            pw.println("Spawners Broken   : " + spawnersBroken.get());
            // String.format without a Locale groups and rounds using the JVM's default locale.
            pw.println("Economy Volume    : $" + String.format("%,.2f", ecoVol));
            pw.println("=====================================");
        } catch (IOException e) {
            plugin.getLogger().warning("[SessionLogger] Failed to write session log: " + e.getMessage());
        }

        plugin.getLogger().info("[SessionLogger] Session log written to " + fileName);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private String formatDuration(long ms) {
        // Each unit is derived by truncating integer division, e.g. 90061000 ms gives 90061 s,
        // 1501 min, 25 h and 1 day.
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours   = minutes / 60;
        long days    = hours / 24;

        // Only the two or three largest units are shown, so 90061000 ms becomes "1d 1h 1m" and
        // 59999 ms becomes "59s".
        if (days > 0)
            return days + "d " + (hours % 24) + "h " + (minutes % 60) + "m";
        if (hours > 0)
            return hours + "h " + (minutes % 60) + "m";
        if (minutes > 0)
            return minutes + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }
}
