/*
 * Handles renting a spawner to another player for a fixed number of hours. The owner lists it at
 * an hourly price, and a renter pays price times hours to the owner. The owner's spawner data then
 * records the renter's id and an expiry time. A timer started in the constructor clears rentals
 * once their expiry has passed, and terminateRental clears one early. Only the renter and expiry
 * fields change when a rental ends, so the listing price survives and the spawner stays listed.
 * Each change is written through the spawner manager's saveSpawnerData, and shutdown stops the
 * timer.
 */
package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * OBMEREN™ — Rent-a-Spawner
 *
 * Players can list their spawners for rent at a set price per hour.
 * Other players pay to temporarily use the rented spawner.
 * The rental automatically expires after the configured duration.
 */
public class SpawnerRentManager {

    private final ObmeRen plugin;
    /**
     * Handle of the repeating expiry check, kept so that shutdown can cancel it.
     */
    private BukkitTask expiryTask;

    /**
     * Rental length used when rent.duration-hours is missing from config; it also scales the
     * price, so 24 hours at 5.0 per hour costs 120.0.
     */
    private static final int DEFAULT_RENT_HOURS = 24;

    public SpawnerRentManager(ObmeRen plugin) {
        this.plugin = plugin;
        // Starting the timer here means expired rentals are swept from construction until shutdown
        // is called.
        startExpiryTask();
    }

    // ══════════════════════════════════════════════════════════════════════
    // RENTAL OPERATIONS
    // ══════════════════════════════════════════════════════════════════════

    public void listForRent(Player owner, SpawnerData data, double pricePerHour) {
        // Listing is refused while rented, so re-listing cannot change the price or wipe the
        // renter of an active rental.
        if (data.isRented()) {
            owner.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("rent.already-rented",
                            "&cThis spawner is already rented!")));
            return;
        }
        // Renter and expiry are cleared, so the spawner is listed but free; rent() treats any
        // price above zero as listed.
        data.setRentPricePerHour(pricePerHour);
        data.setRenterId(null);
        data.setRentExpiry(0L);
        plugin.getSpawnerManager().saveSpawnerData(data);
        String msg = plugin.getConfigManager().getLang().getString("rent.listed",
                "&aSpawner listed for rent at &e{price}/hour&a.");
        owner.sendMessage(plugin.getMessageUtil().colorize(
                msg.replace("{price}", plugin.getEconomyManager().format(pricePerHour))));
    }

    public void unlist(Player owner, SpawnerData data) {
        if (data.isRented()) {
            owner.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("rent.cannot-unlist",
                            "&cCannot unlist while a player is renting!")));
            return;
        }
        // A price of zero marks the spawner as unlisted, because rent() rejects any price of zero
        // or below.
        data.setRentPricePerHour(0.0);
        plugin.getSpawnerManager().saveSpawnerData(data);
        owner.sendMessage(plugin.getMessageUtil().colorize(
                plugin.getConfigManager().getLang().getString("rent.unlisted",
                        "&aSpawner removed from rent listing.")));
    }

    public void rent(Player renter, SpawnerData data) {
        EconomyManager eco = plugin.getEconomyManager();
        if (!eco.isEnabled()) { renter.sendMessage(plugin.getMessageUtil().colorize("&cEconomy is not available.")); return; }
        if (data.isRented()) {
            renter.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("rent.already-rented",
                            "&cThis spawner is already being rented!")));
            return;
        }
        if (data.getRentPricePerHour() <= 0) {
            renter.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("rent.not-listed",
                            "&cThis spawner is not listed for rent.")));
            return;
        }
        if (data.getOwner().equals(renter.getUniqueId())) {
            renter.sendMessage(plugin.getMessageUtil().colorize("&cYou cannot rent your own spawner!"));
            return;
        }
        // The duration is read at rent time, so a config change affects only new rentals, not the
        // expiry of running ones.
        int hours = plugin.getConfigManager().getConfig().getInt("rent.duration-hours", DEFAULT_RENT_HOURS);
        // Example: a price of 2.5 per hour with 24 hours gives a total cost of 60.0, which is
        // checked, withdrawn and deposited as one sum.
        double totalCost = data.getRentPricePerHour() * hours;
        if (!eco.has(renter, totalCost)) {
            String msg = plugin.getConfigManager().getLang().getString("rent.no-money",
                    "&cYou need &e{price} &cto rent this spawner for {hours} hour(s).");
            renter.sendMessage(plugin.getMessageUtil().colorize(
                    msg.replace("{price}", eco.format(totalCost)).replace("{hours}", String.valueOf(hours))));
            return;
        }
        // Money moves only after every check has passed, and before the rental fields are set.
        eco.withdraw(renter, totalCost);
        // Pay the owner
        Player owner = Bukkit.getPlayer(data.getOwner());
        // An online owner is paid and told who rented which mob; an offline owner is credited
        // through the OfflinePlayer with no message.
        if (owner != null) {
            eco.deposit(owner, totalCost);
            String ownerMsg = plugin.getConfigManager().getLang().getString("rent.owner-payment",
                    "&a{renter} &ais renting your &b{mob} &aspawner for &e{price}&a.");
            owner.sendMessage(plugin.getMessageUtil().colorize(
                    ownerMsg.replace("{renter}", renter.getName())
                            .replace("{mob}", data.getMobType().name())
                            .replace("{price}", eco.format(totalCost))));
        } else {
            eco.deposit(Bukkit.getOfflinePlayer(data.getOwner()), totalCost);
        }
        // Set rental
        data.setRenterId(renter.getUniqueId());
        // The long literal makes the product long; for 24 hours it adds 86,400,000 ms to the
        // current time.
        data.setRentExpiry(System.currentTimeMillis() + hours * 3600000L);
        plugin.getSpawnerManager().saveSpawnerData(data);
        plugin.getTransactionLogger().logCustom(
                "[RENT] " + renter.getName() + " rented " + data.getMobType().name() + " spawner for "
                + eco.format(totalCost) + " (" + hours + "h) from " + Bukkit.getOfflinePlayer(data.getOwner()).getName());
        String msg = plugin.getConfigManager().getLang().getString("rent.success",
                "&aYou are now renting this spawner for &e{hours} hour(s)&a.");
        renter.sendMessage(plugin.getMessageUtil().colorize(msg.replace("{hours}", String.valueOf(hours))));
    }

    public void terminateRental(SpawnerData data) {
        // With no renter there is nothing to end, so the data is neither changed nor saved.
        if (data.getRenterId() == null) return;
        UUID renterId = data.getRenterId();
        // Only the rental fields are reset; the price stays, so the spawner remains listed, and
        // nothing is paid back to the renter.
        data.setRenterId(null);
        data.setRentExpiry(0L);
        plugin.getSpawnerManager().saveSpawnerData(data);
        Player renter = Bukkit.getPlayer(renterId);
        if (renter != null) {
            renter.sendMessage(plugin.getMessageUtil().colorize(
                    plugin.getConfigManager().getLang().getString("rent.terminated",
                            "&cYour spawner rental has been terminated by the owner.")));
        }
    }

    /** Returns true if the player is the owner, an admin or the current renter. */
    public boolean canInteract(Player player, SpawnerData data) {
        if (data.getOwner().equals(player.getUniqueId())) return true;
        if (player.hasPermission("obmeren.admin")) return true;
        // isRented() is tested before getRenterId(), which is null whenever no one rents.
        return data.isRented() && data.getRenterId().equals(player.getUniqueId());
    }

    private void checkExpiredRentals() {
        long now = System.currentTimeMillis();
        for (SpawnerData data : plugin.getSpawnerManager().getAllSpawnerData()) {
            // Records without a renter are skipped, so listed but free spawners are never saved
            // here.
            if (data.getRenterId() == null) continue;
            // An expiry at or before now ends the rental; this mirrors terminateRental but sends
            // the expired message instead.
            if (data.getRentExpiry() <= now) {
                UUID renterId = data.getRenterId();
                data.setRenterId(null);
                data.setRentExpiry(0L);
                plugin.getSpawnerManager().saveSpawnerData(data);
                Player renter = Bukkit.getPlayer(renterId);
                if (renter != null) {
                    renter.sendMessage(plugin.getMessageUtil().colorize(
                            plugin.getConfigManager().getLang().getString("rent.expired",
                                    "&eYour rental for a spawner has expired.")));
                }
            }
        }
    }

    private void startExpiryTask() {
        // Runs on the main thread, first after 1200 ticks and then every 1200 ticks, which is
        // about one minute at 20 ticks per second.
        expiryTask = Bukkit.getScheduler().runTaskTimer(plugin, this::checkExpiredRentals, 1200L, 1200L);
    }

    public void shutdown() {
        // The null check lets shutdown be called even if the timer was never created.
        if (expiryTask != null) expiryTask.cancel();
    }
}
