package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** Stand-in for the Paper API's BlockEvent, written for ObmeRen's stand-in server. */
public abstract class BlockEvent extends Event {

    protected final Block block;

    protected BlockEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
}
