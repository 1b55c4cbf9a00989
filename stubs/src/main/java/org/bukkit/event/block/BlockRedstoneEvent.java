package org.bukkit.event.block;

import org.bukkit.block.Block;

/** Stand-in for the Paper API's BlockRedstoneEvent, written for ObmeRen's stand-in server. */
public class BlockRedstoneEvent extends BlockEvent {

    private final int oldCurrent;
    private int newCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        super(block);
        this.oldCurrent = oldCurrent;
        this.newCurrent = newCurrent;
    }

    public int getOldCurrent() { return oldCurrent; }

    public int getNewCurrent() { return newCurrent; }

    public void setNewCurrent(int newCurrent) { this.newCurrent = newCurrent; }
}
