package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/** Stand-in for the Paper API's BlockState, written for ObmeRen's stand-in server. */
public interface BlockState {

    /** The block this snapshot was taken of; null for the state inside an item. */
    Block getBlock();

    Material getType();

    Location getLocation();

    /**
     * Writes the snapshot back to its block. Without force nothing is written when the block's
     * type has changed since; with force the type is set back too.
     */
    boolean update(boolean force);

    boolean update();
}
