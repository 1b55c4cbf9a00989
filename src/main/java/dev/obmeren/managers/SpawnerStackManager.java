package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * OBMEREN™ — Spawner Stacking System
 *
 * Allows players to stack up to a configurable number of identical spawner types
 * onto an adjacent master spawner. A stacked master holds the combined charge count.
 */
public class SpawnerStackManager {

    private final ObmeRen plugin;

    // Neighbor offsets for checking adjacent spawner blocks
    private static final BlockFace[] FACES = {
            BlockFace.UP, BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    public SpawnerStackManager(ObmeRen plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().getConfig().getBoolean("spawner-stacking.enabled", true);
    }

    /**
     * Called when a spawner is placed. If an adjacent spawner of the same type exists
     * and belongs to the same owner (or the player is an admin), stack them instead.
     * Returns true if stacking occurred.
     */
    public boolean tryStack(Block newBlock, EntityType mobType, int charges, Player player) {
        if (!isEnabled()) return false;
        // Cap is compared against the master's stack size; the default is 10.
        int cap = plugin.getConfigManager().getConfig().getInt("spawner-stacking.max-stack", 10);
        SpawnerManager sm = plugin.getSpawnerManager();

        // Faces are tried in FACES order and the first eligible neighbour wins. A neighbour at cap
        // sends its own message and the search goes on, so one placement can produce several cap
        // messages.
        for (BlockFace face : FACES) {
            Block adjacent = newBlock.getRelative(face);
            if (!sm.isObmeRen(adjacent)) continue;
            SpawnerData master = sm.getSpawnerData(adjacent);
            if (master == null) continue;
            if (master.getMobType() != mobType) continue;
            // Only the owner's spawners are candidates, unless the placer has the admin
            // permission.
            if (!master.getOwner().equals(player.getUniqueId()) && !player.hasPermission("obmeren.admin")) continue;

            // Matching spawner adjacent
            if (master.getStackSize() >= cap) {
                player.sendMessage(plugin.getMessageUtil().colorize(
                        plugin.getConfigManager().getLang().getString("stack.cap-reached",
                                "&cThis spawner stack is already at the maximum size of &e{max}&c!")
                                .replace("{max}", String.valueOf(cap))));
                continue;
            }

            // Merge: add this spawner's charges to master, increment stack counter
            int newMax = master.getMaxCharges() + charges;
            master.setMaxCharges(newMax);
            master.setCharges(master.getCharges() + charges);
            master.incrementStack();
            sm.saveSpawnerData(adjacent, master);

            // Clear the new block next tick, since it is merged into the master
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (newBlock.getType() == Material.SPAWNER) {
                    // Only remove it if it was not registered as its own spawner
                    if (!sm.isObmeRen(newBlock)) {
                        newBlock.setType(Material.AIR);
                    }
                }
            });

            String msg = plugin.getConfigManager().getLang().getString("stack.stacked",
                    "&aSpawner stacked! Master now has &e{stack}x &aspawners and &e{charges}&a charges.");
            player.sendMessage(plugin.getMessageUtil().colorize(
                    msg.replace("{stack}", String.valueOf(master.getStackSize()))
                       .replace("{charges}", String.valueOf(master.getCharges()))));
            plugin.getSoundManager().playSound(player, "spawner-place");
            // True tells the caller the placement was absorbed into the master.
            return true;
        }
        return false;
    }

    /**
     * Called when a spawner block is broken. If the spawner is a stacked master,
     * return (stackSize - 1) empty spawner items to the player's inventory, dropping
     * any that do not fit.
     */
    public void handleStackBreak(Block block, SpawnerData data, Player player) {
        int stackSize = data.getStackSize();
        // A stack of 1 (or less) gives nothing extra here.
        if (stackSize <= 1) return; // No stack — normal break handles drop logic

        // The master block itself is covered by the normal break, so a stack of 4 returns 3 items.
        int extraItems = stackSize - 1;

        // Give stacked items to player as empty spawner items
        if (extraItems > 0 && player != null) {
            // Returned items carry 0 charges; the stacked charges are not given back.
            ItemStack item = ItemUtil.createSpawnerItem(plugin, data.getMobType(), 0, 0);
            item.setAmount(extraItems);
            // addItem returns what did not fit, and those stacks are dropped at the player's feet.
            // With a null player nothing is returned.
            player.getInventory().addItem(item).values().forEach(left ->
                    player.getWorld().dropItemNaturally(player.getLocation(), left));
            String msg = plugin.getConfigManager().getLang().getString("stack.items-returned",
                    "&aReturned &e{count} &aempty spawner(s) from the stack.");
            player.sendMessage(plugin.getMessageUtil().colorize(msg.replace("{count}", String.valueOf(extraItems))));
        }
    }
}
