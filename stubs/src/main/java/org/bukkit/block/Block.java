package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** Stand-in for the Paper API's Block, written for ObmeRen's stand-in server. */
public interface Block {

    Material getType();

    void setType(Material type);

    /** A snapshot of the block; changes reach the block through BlockState.update. */
    BlockState getState();

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Block getRelative(BlockFace face);

    /** Powered by redstone at this block itself. */
    boolean isBlockPowered();

    /** Powered at this block or at one of its six neighbours. */
    boolean isBlockIndirectlyPowered();
}
