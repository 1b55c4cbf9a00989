package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's BlockPlaceEvent, written for ObmeRen's stand-in server. The block is already placed when it fires. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private final ItemStack itemInHand;
    private boolean cancelled;

    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
        super(placed);
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Block getBlockPlaced() { return block; }

    public ItemStack getItemInHand() { return itemInHand; }

    public Player getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
