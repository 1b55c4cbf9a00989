package dev.obmeren.managers;

import dev.obmeren.ObmeRen;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs at most one shop-wide sale at a time. The multiplier is the fraction of the price kept,
 * so 0.75 means 25% off.
 */
public class SaleManager {

    /**
     * A whole number followed by one unit, e.g. "30s", "10m", "2h", "1d". Nine digits at most, so
     * even days cannot overflow a long.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("(\\d{1,9})([smhd])");

    private final ObmeRen plugin;
    private double activeMultiplier = 1.0;
    /**
     * Wall-clock end of the running sale, used for the time left.
     */
    private long saleEndsAt = 0L;
    /**
     * Whether the running sale was announced, so that its automatic end is announced too.
     */
    private boolean announced = false;
    /**
     * Ends the running sale when its duration has passed. Null while no sale runs.
     */
    private BukkitTask endTask;

    public SaleManager(ObmeRen plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces any running sale without announcing the old one's end.
     */
    public void startSale(double multiplier, long durationMs, boolean broadcast) {
        if (endTask != null) endTask.cancel();

        activeMultiplier = multiplier;
        saleEndsAt = System.currentTimeMillis() + durationMs;
        announced = broadcast;
        // 50 ms per tick, e.g. 2h = 7,200,000 ms = 144,000 ticks. At least one tick.
        long ticks = Math.max(1L, durationMs / 50L);
        endTask = Bukkit.getScheduler().runTaskLater(plugin, () -> endSale(announced), ticks);

        if (broadcast) {
            int discount = (int) Math.round((1.0 - multiplier) * 100);
            String msg = plugin.getConfigManager().getLang().getString("sale.started",
                    "&6&lSALE! &eAll spawners in the shop are &c{discount}% off &efor &6{duration}&e!");
            Bukkit.broadcast(plugin.getMessageUtil().toComponent(msg
                    .replace("{discount}", String.valueOf(discount))
                    .replace("{duration}", formatDuration(durationMs))));
        }
    }

    /**
     * Ends the running sale, if any; prices return to normal at once.
     */
    public void endSale(boolean broadcast) {
        if (endTask == null) return;
        endTask.cancel();
        endTask = null;
        activeMultiplier = 1.0;
        saleEndsAt = 0L;

        if (broadcast) {
            Bukkit.broadcast(plugin.getMessageUtil().toComponent(
                    plugin.getConfigManager().getLang().getString("sale.ended",
                            "&eThe spawner sale has ended.")));
        }
    }

    /**
     * A sale runs until its end task has run. The clock check also ends it on time when the
     * server falls behind and the task runs late.
     */
    public boolean isSaleActive() {
        return endTask != null && System.currentTimeMillis() < saleEndsAt;
    }

    public double getActiveMultiplier() {
        return isSaleActive() ? activeMultiplier : 1.0;
    }

    public long getRemainingMs() {
        return isSaleActive() ? saleEndsAt - System.currentTimeMillis() : 0L;
    }

    /**
     * The price times the multiplier while a sale runs, e.g. 1000 at 0.75 gives 750; otherwise
     * the price unchanged.
     */
    public double applyDiscount(double price) {
        return isSaleActive() ? price * activeMultiplier : price;
    }

    /**
     * Reads "30s", "10m", "2h" or "1d" (case-insensitive) into milliseconds. Anything else gives
     * 0, which callers treat as invalid.
     */
    public static long parseDuration(String text) {
        Matcher matcher = DURATION_PATTERN.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!matcher.matches()) return 0L;

        long amount = Long.parseLong(matcher.group(1));
        return switch (matcher.group(2)) {
            case "s" -> amount * 1000L;
            case "m" -> amount * 60_000L;
            case "h" -> amount * 3_600_000L;
            default  -> amount * 86_400_000L;
        };
    }

    /**
     * Writes a span for people, leaving out units that are zero: 5,400,000 ms gives "1h 30m",
     * 90,061,000 ms gives "1d 1h 1m 1s". Anything under a second gives "0s".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        long days    = seconds / 86_400;
        long hours   = (seconds % 86_400) / 3_600;
        long minutes = (seconds % 3_600) / 60;
        long secs    = seconds % 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0)    sb.append(days).append("d ");
        if (hours > 0)   sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        if (secs > 0)    sb.append(secs).append("s ");
        return sb.length() == 0 ? "0s" : sb.toString().trim();
    }

    /**
     * Stops the end task without announcing anything.
     */
    public void shutdown() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
    }
}
