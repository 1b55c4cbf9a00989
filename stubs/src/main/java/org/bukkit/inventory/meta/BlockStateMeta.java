package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

/** Stand-in for the Paper API's BlockStateMeta, written for ObmeRen's stand-in server. */
public interface BlockStateMeta extends ItemMeta {

    /** A copy of the block state the item places. */
    BlockState getBlockState();

    void setBlockState(BlockState state);
}
