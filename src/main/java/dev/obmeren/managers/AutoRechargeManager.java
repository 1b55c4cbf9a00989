package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * OBMEREN™ — Auto-Recharge
 *
 * When enabled in config, a repeating task refills the spawners of online owners who turned
 * auto-recharge on. A spawner whose charges have fallen to the threshold is bought the configured
 * number of charges at the shop's price per charge, never past its max charges. An owner who
 * can't pay is skipped until the next run.
 */
public class AutoRechargeManager {

    private final ObmeRen plugin;
    private final SpawnerManager spawnerManager;
    private final EconomyManager economyManager;
    private final TransactionLogger transactionLogger;
    /**
     * Null when auto-recharge is off in config, so there is nothing to cancel.
     */
    private BukkitTask rechargeTask;

    public AutoRechargeManager(ObmeRen plugin, SpawnerManager spawnerManager,
                               EconomyManager economyManager, TransactionLogger transactionLogger) {
        this.plugin = plugin;
        this.spawnerManager = spawnerManager;
        this.economyManager = economyManager;
        this.transactionLogger = transactionLogger;

        // Read once here, so switching it needs a restart.
        if (plugin.getConfigManager().getConfig().getBoolean("auto-recharge.enabled", false)) {
            // Seconds in config, 20 ticks each.
            long interval = Math.max(1, plugin.getConfigManager().getConfig()
                    .getInt("auto-recharge.check-interval", 60)) * 20L;
            rechargeTask = Bukkit.getScheduler().runTaskTimer(plugin, this::rechargeAll, interval, interval);
            plugin.getLogger().info("AutoRechargeManager started (every " + interval / 20 + "s).");
        }
    }

    private void rechargeAll() {
        PlayerSettingsManager psm = plugin.getPlayerSettingsManager();
        if (psm == null) return;

        // Settings are read on every run, so config changes apply after a reload.
        int threshold = plugin.getConfigManager().getConfig().getInt("auto-recharge.threshold", 100);
        int amount = plugin.getConfigManager().getConfig().getInt("auto-recharge.amount", 500);
        double pricePerCharge = plugin.getConfigManager().getConfig().getDouble("shop.price-per-charge", 10.0);

        for (Player owner : Bukkit.getOnlinePlayers()) {
            if (!psm.isAutoRechargeEnabled(owner.getUniqueId())) continue;

            for (SpawnerData data : spawnerManager.getAllSpawnerData()) {
                if (!data.getOwner().equals(owner.getUniqueId())) continue;
                if (data.getCharges() > threshold) continue;

                // Capped at the room left, e.g. 40 of 1000 with amount 500 buys 500, but 900 of
                // 1000 (threshold 950) buys only 100.
                int toAdd = Math.min(amount, data.getMaxCharges() - data.getCharges());
                if (toAdd <= 0) continue;

                double cost = toAdd * pricePerCharge;
                if (!economyManager.has(owner, cost) || !economyManager.withdraw(owner, cost)) continue;

                data.addCharges(toAdd);
                spawnerManager.saveSpawnerData(data);
                // Re-arms the low-charge warning, as a manual recharge does.
                spawnerManager.resetLowChargeWarning(spawnerManager.getLocationKey(data.getLocation().getBlock()));
                transactionLogger.logAutoRecharge(owner.getName(), toAdd, cost);

                String msg = plugin.getConfigManager().getLang().getString("auto-recharge.recharged",
                        "&aAuto-recharge added &e{charges} &acharges to your &b{mobType} &aspawner for &6{price}&a.");
                owner.sendMessage(plugin.getMessageUtil().toComponent(msg
                        .replace("{charges}", String.valueOf(toAdd))
                        .replace("{mobType}", ItemUtil.formatMobName(data.getMobType().name()))
                        .replace("{price}", economyManager.format(cost))));
            }
        }
    }

    public void shutdown() {
        if (rechargeTask != null) rechargeTask.cancel();
    }
}
