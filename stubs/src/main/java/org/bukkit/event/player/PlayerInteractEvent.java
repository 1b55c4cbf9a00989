package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's PlayerInteractEvent, written for ObmeRen's stand-in server. */
public class PlayerInteractEvent extends Event implements Cancellable {

    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final BlockFace blockFace;
    private final EquipmentSlot hand;
    /**
     * This is one flag; Paper's event keeps separate results for using the clicked block and the
     * held item and derives isCancelled from them.
     */
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock,
                               BlockFace blockFace, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.blockFace = blockFace;
        this.hand = hand;
    }

    public Player getPlayer() { return player; }

    public Action getAction() { return action; }

    /** The item in the hand, or null for an empty hand. */
    public ItemStack getItem() { return item; }

    public boolean hasItem() { return item != null; }

    public Block getClickedBlock() { return clickedBlock; }

    public boolean hasBlock() { return clickedBlock != null; }

    public BlockFace getBlockFace() { return blockFace; }

    public EquipmentSlot getHand() { return hand; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
