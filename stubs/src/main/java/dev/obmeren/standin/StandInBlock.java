package dev.obmeren.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;

/** Stand-in for the Paper API's Block, written for ObmeRen's stand-in server: a position that reads the world's block there. */
final class StandInBlock implements Block {

    private final StandInWorld world;
    private final StandInWorld.Pos pos;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.pos = new StandInWorld.Pos(x, y, z);
    }

    StandInWorld.Pos pos() { return pos; }

    StandInWorld standInWorld() { return world; }

    @Override
    public Material getType() {
        BlockData d = world.data(pos);
        return d == null ? Material.AIR : d.type;
    }

    /** A new type replaces the block, spawner settings and all; the same type leaves it as it is. */
    @Override
    public void setType(Material type) {
        if (getType() == type) return;
        world.setData(pos, new BlockData(type));
    }

    @Override
    public BlockState getState() {
        BlockData d = world.data(pos);
        BlockData snapshot = d == null ? new BlockData(Material.AIR) : d.copy();
        // Only spawners get their own state type here, while Paper gives other block-entity
        // blocks, such as chests or signs, their matching BlockState subtypes.
        return snapshot.type == Material.SPAWNER
                ? new StandInCreatureSpawner(this, snapshot)
                : new StandInBlockState(this, snapshot);
    }

    @Override
    public Location getLocation() { return new Location(world, pos.x(), pos.y(), pos.z()); }

    @Override
    public World getWorld() { return world; }

    @Override
    public int getX() { return pos.x(); }

    @Override
    public int getY() { return pos.y(); }

    @Override
    public int getZ() { return pos.z(); }

    @Override
    public Block getRelative(BlockFace face) {
        return new StandInBlock(world, pos.x() + face.getModX(), pos.y() + face.getModY(), pos.z() + face.getModZ());
    }

    @Override
    public boolean isBlockPowered() { return world.power(pos) > 0; }

    @Override
    public boolean isBlockIndirectlyPowered() {
        if (isBlockPowered()) return true;
        for (BlockFace face : new BlockFace[] {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
            if (getRelative(face).isBlockPowered()) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.pos.equals(pos);
    }

    @Override
    public int hashCode() { return pos.hashCode() * 31 + world.getName().hashCode(); }

    @Override
    public String toString() {
        return "StandInBlock{" + world.getName() + "," + pos.x() + "," + pos.y() + "," + pos.z() + "=" + getType() + "}";
    }
}
