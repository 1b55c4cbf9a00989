package dev.obmeren.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/** Stand-in for the Paper API's BlockState, written for ObmeRen's stand-in server: a snapshot written back by update. */
class StandInBlockState implements BlockState {

    /** Null for a state kept inside an item. */
    final StandInBlock block;
    final BlockData data;

    StandInBlockState(StandInBlock block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    @Override
    public Block getBlock() { return block; }

    @Override
    public Material getType() { return data.type; }

    @Override
    public Location getLocation() { return block == null ? null : block.getLocation(); }

    @Override
    public boolean update(boolean force) {
        if (block == null) return false;
        if (block.getType() != data.type && !force) return false;
        block.standInWorld().setData(block.pos(), data.copy());
        return true;
    }

    @Override
    public boolean update() { return update(false); }

    /** A copy of this snapshot, for item meta. */
    StandInBlockState copy() {
        return new StandInBlockState(block, data.copy());
    }
}
