/*
 * Extends BlockEvent directly, unlike Bukkit, where BlockBreakEvent extends BlockExpEvent, which
 * holds the experience value.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Stand-in for the Paper API's BlockBreakEvent, written for ObmeRen's stand-in server. */
public class BlockBreakEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private boolean dropItems = true;
    private int exp;
    private boolean cancelled;

    public BlockBreakEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() { return player; }

    public boolean isDropItems() { return dropItems; }

    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }

    public int getExpToDrop() { return exp; }

    public void setExpToDrop(int exp) { this.exp = exp; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
