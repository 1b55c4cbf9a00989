package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/** Stand-in for the Paper API's Location, written for ObmeRen's stand-in server. */
public class Location implements Cloneable {

    /**
     * Paper's Location also holds yaw and pitch, which its clone, equals and hashCode then cover.
     */
    private World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(this); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distanceSquared(Location other) {
        if (other == null || other.world == null || world == null || other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between locations in different worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location other)) return false;
        // Paper compares the doubles' bit patterns, so there NaN equals NaN and 0.0 differs from
        // -0.0.
        return world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world == null ? null : world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? "null" : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
