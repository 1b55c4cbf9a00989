package dev.obmeren.standin;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.meta.BlockStateMeta;

/** Stand-in for the Paper API's BlockStateMeta, written for ObmeRen's stand-in server: the spawner an item places. */
final class StandInBlockStateMeta extends StandInItemMeta implements BlockStateMeta {

    /**
     * The state here is always a spawner, whatever the item, while Paper's meta gives the state
     * matching the item's material.
     */
    private StandInCreatureSpawner state = new StandInCreatureSpawner(null, new BlockData(Material.SPAWNER));

    @Override
    public BlockState getBlockState() { return state.copy(); }

    @Override
    public void setBlockState(BlockState blockState) {
        if (!(blockState instanceof StandInCreatureSpawner s)) {
            throw new IllegalArgumentException("A spawner item takes a spawner state, not " + blockState);
        }
        state = new StandInCreatureSpawner(null, s.data.copy());
    }

    @Override
    public StandInBlockStateMeta clone() {
        StandInBlockStateMeta copy = (StandInBlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && state.equals(((StandInBlockStateMeta) o).state);
    }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), state); }
}
