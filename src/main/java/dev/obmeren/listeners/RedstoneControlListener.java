package dev.obmeren.listeners;

import dev.obmeren.ObmeRen;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.storage.SpawnerData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Listens for any redstone signal change at or next to a spawner and
 * updates the spawner's active state accordingly.
 *
 * How it works:
 *   • A spawner is ACTIVE while it receives redstone power, directly
 *     or indirectly.
 *   • A spawner becomes INACTIVE when the signal is removed.
 *
 * Config key: redstone-control.enabled  (default: true)
 */
public class RedstoneControlListener implements Listener {

    /** Adjacent blocks (cardinal directions + up/down). */
    private static final BlockFace[] FACES = {
            BlockFace.UP, BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST,  BlockFace.WEST
    };

    private final ObmeRen plugin;
    private final SpawnerManager spawnerManager;

    public RedstoneControlListener(ObmeRen plugin) {
        this.plugin         = plugin;
        this.spawnerManager = plugin.getSpawnerManager();
    }

    /**
     * MONITOR priority only observes the final signal change; the event itself is never modified.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockRedstone(BlockRedstoneEvent event) {
        // The setting is read on every event, and when the key is missing it defaults to true.
        if (!plugin.getConfigManager().getConfig().getBoolean("redstone-control.enabled", true)) return;

        Block source = event.getBlock();

        // Case 1 — the spawner block itself changed power.
        if (source.getType() == Material.SPAWNER) {
            scheduleCheck(source.getLocation());
        }

        // Case 2 — a block ADJACENT to the spawner changed power.
        for (BlockFace face : FACES) {
            // Power reaching a block next to a spawner can power the spawner indirectly, so each
            // of the six neighbours is checked.
            Block neighbour = source.getRelative(face);
            if (neighbour.getType() == Material.SPAWNER) {
                scheduleCheck(neighbour.getLocation());
            }
        }
    }

    /**
     * Re-evaluates the spawner's powered state one tick later so the
     * block's indirect-power API reflects the new signal state.
     */
    private void scheduleCheck(Location loc) {
        // Runs one tick later. By then the block may have been broken or replaced, which is why
        // its type and spawner status are checked again.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Block block = loc.getBlock();
            if (block.getType() != Material.SPAWNER) return;
            if (!spawnerManager.isObmeRen(block))          return;

            boolean powered = block.isBlockPowered()
                    || block.isBlockIndirectlyPowered();

            SpawnerData data = spawnerManager.getSpawnerData(block);
            if (data == null) return;
            // Skipping an unchanged state avoids a save on every redstone pulse.
            if (data.isActive() == powered) return; // no change needed

            data.setActive(powered);
            spawnerManager.saveSpawnerData(block, data);
        }, 1L);
    }
}
