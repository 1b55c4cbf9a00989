/*
 * Takes over the breaking of spawner blocks that SpawnerManager recognises as its own; every other
 * block, including other spawners, is left to default handling. For its own spawners it checks the
 * break permission and, when configured, ownership, then replaces the vanilla drop and XP. With
 * Silk Touch it drops an item built by ItemUtil from the mob type, charges, max charges and
 * upgrade levels; without it nothing drops and an optional partial refund of the remaining charges
 * is paid. Both branches then run stack, stats, session and webhook hooks, which all read the
 * SpawnerData fetched at the start, and the spawner record is removed only after them.
 */
package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.DiscordWebhookManager;
import dev.obmeren.managers.EconomyManager;
import dev.obmeren.managers.ParticleManager;
import dev.obmeren.managers.SessionLogger;
import dev.obmeren.managers.SoundManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.managers.SpawnerStackManager;
import dev.obmeren.managers.StatsManager;
import dev.obmeren.managers.TransactionLogger;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;
import dev.obmeren.utils.MessageUtil;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles spawner breaking mechanics
 */
public class SpawnerBreakListener implements Listener {

    /**
     * Only the plugin and the four collaborators below are kept; the economy, stack, stats, logger
     * and webhook managers are fetched from the plugin on each break, and several of them may be
     * null.
     */
    private final ObmeRen plugin;
    private final SpawnerManager spawnerManager;
    private final SoundManager soundManager;
    private final ParticleManager particleManager;
    private final MessageUtil messageUtil;

    public SpawnerBreakListener(ObmeRen plugin, SpawnerManager spawnerManager, 
                                SoundManager soundManager, ParticleManager particleManager,
                                MessageUtil messageUtil) {
        this.plugin = plugin;
        this.spawnerManager = spawnerManager;
        this.soundManager = soundManager;
        this.particleManager = particleManager;
        this.messageUtil = messageUtil;
        plugin.getLogger().info("SpawnerBreakListener registered!");
    }

    /**
     * Handle ObmeRen breaking
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawnerBreak(BlockBreakEvent event) {
        Block block = event.getBlock();

        // Only process spawners
        if (block.getType() != Material.SPAWNER) return;

        // Get player
        Player player = event.getPlayer();

        // Get tool used
        ItemStack tool = player.getInventory().getItemInMainHand();
        // Read before the permission and ownership checks, but only used once they pass; an empty
        // main hand never has the enchantment, so it counts as a normal break.
        boolean hasSilkTouch = tool.containsEnchantment(Enchantment.SILK_TOUCH);

        // Let other spawner plugins handle their own spawners
        if (!spawnerManager.isObmeRen(block)) {
            // Returning without cancelling leaves the block, its drops and its XP to the server or
            // whatever else handles it.
            return; // Not ours - don't interfere
        }

        // At this point we KNOW it's a ObmeRen

        // Get spawner data
        SpawnerData data = spawnerManager.getSpawnerData(block);
        // This also returns without cancelling, so the block breaks under default handling and its
        // record is not removed here.
        if (data == null) {
            plugin.getLogger().warning("ObmeRen has no data!");
            return;
        }

        // Check permission
        if (!player.hasPermission("obmeren.break")) {
            // Cancelling keeps the block in place, so the spawner and its record stay intact.
            event.setCancelled(true);
            messageUtil.send(player, "messages.no-permission");
            return;
        }

        // Check ownership
        if (plugin.getConfigManager().getConfig().getBoolean("spawner.owner-only-break", true)) {
            // An admin may break anyone's spawner. When owner-only-break is false, any holder of
            // obmeren.break may.
            if (!data.getOwner().equals(player.getUniqueId()) && !player.hasPermission("obmeren.admin")) {
                // The owner is compared by UUID with the breaker, so an admin breaking another
                // player's spawner passes this check and the owner, not the admin, is the one
                // whose stats change below.
                event.setCancelled(true);
                messageUtil.send(player, "spawner.not-owner");
                return;
            }
        }

        // Cancel XP drop
        event.setExpToDrop(0);

        // TAKE FULL CONTROL - cancel default drop
        event.setDropItems(false);

        // Handle drops based on tool
        if (hasSilkTouch) {
            // SILK TOUCH: drop the ObmeRen item
            ItemStack spawnerItem = ItemUtil.createSpawnerItem(plugin, 
                    data.getMobType(), 
                    data.getCharges(),
                    data.getMaxCharges());
            // Upgrade levels go onto the same item so that placing it again can restore them
            // through ItemUtil.restoreUpgrades.
            ItemUtil.storeUpgrades(plugin, spawnerItem, data);
            // The half-block offset drops the item from the block's centre rather than its corner.
            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), spawnerItem);

            // Effects
            soundManager.playSound(player, "spawner-break-silk");
            particleManager.spawnParticle(block.getLocation().add(0.5, 0.5, 0.5), "spawner-break-silk");

            // Message
            player.sendMessage(messageUtil.colorize("&aSpawner collected with Silk Touch! &7(" + 
                    data.getCharges() + "/" + data.getMaxCharges() + " charges)"));

            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("Player " + player.getName() + " broke ObmeRen with Silk Touch - " + 
                        data.getCharges() + " charges preserved");
            }
        } else {
            // NO SILK TOUCH: drop nothing
            soundManager.playSound(player, "spawner-break-normal");
            // Nothing is dropped in this branch because drops were turned off above, so the
            // remaining charges are lost unless the refund below applies.
            messageUtil.send(player, "spawner.broken");

            // Refund a percentage of the remaining charges' price if enabled
            if (plugin.getConfigManager().getConfig().getBoolean("charge-refund.enabled", false)) {
                EconomyManager eco = plugin.getEconomyManager();
                if (eco.isEnabled() && data.getCharges() > 0) {
                    double pricePerCharge = plugin.getConfigManager().getConfig().getDouble("shop.price-per-charge", 10.0);
                    double percentage = plugin.getConfigManager().getConfig().getDouble("charge-refund.percentage", 70.0);
                    // The refund is charges × price per charge × percentage / 100; for example 5
                    // charges at 10.0 each with 70 percent gives 5 × 10.0 × 0.70 = 35.0.
                    double refund = data.getCharges() * pricePerCharge * (percentage / 100.0);
                    eco.deposit(player, refund);
                    TransactionLogger tl = plugin.getTransactionLogger();
                    // The transaction logger may be absent, in which case the deposit still
                    // happens but is not logged.
                    if (tl != null) tl.logChargeRefund(player.getName(), data.getMobType().name(), data.getCharges(), refund);
                    player.sendMessage(messageUtil.colorize(
                            messageUtil.getMessage("spawner.charge-refund")
                                    .replace("{amount}", eco.format(refund))));
                }
            }

            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("Player " + player.getName() + " broke ObmeRen without Silk Touch");
            }
        }

        // Handle stack breaking
        SpawnerStackManager stackMgr = plugin.getSpawnerStackManager();
        // Runs after the drop branch, so a stack of two or more gets this extra handling on top of
        // the single item or refund above; a stack size of 1 skips it.
        if (stackMgr != null && data.getStackSize() > 1) {
            stackMgr.handleStackBreak(block, data, player);
        }

        // Update stats
        StatsManager sm = plugin.getStatsManager();
        // Decrements the recorded owner's count, which may be a different player from the one
        // breaking the block.
        if (sm != null) sm.decrementOwned(data.getOwner());
        SessionLogger sl = plugin.getSessionLogger();
        if (sl != null) sl.recordBreak();
        DiscordWebhookManager dwm = plugin.getDiscordWebhookManager();
        // Removal comes last because each hook above still reads from this spawner's data.
        if (dwm != null) dwm.onSpawnerBroken(data, player.getName());

        // Remove from manager
        spawnerManager.removeSpawner(block);
    }
}
