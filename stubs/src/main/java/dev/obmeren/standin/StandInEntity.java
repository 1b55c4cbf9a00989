package dev.obmeren.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for the Paper API's Entity, written for ObmeRen's stand-in server; a plain one is a mob. */
class StandInEntity implements Entity {

    final StandInWorld world;
    private final int id;
    private final EntityType type;
    private final UUID uuid;
    private final StandInDataContainer pdc = new StandInDataContainer();
    Location location;
    volatile boolean valid;
    boolean persistent = true;

    StandInEntity(StandInWorld world, int id, EntityType type, Location location) {
        this(world, id, type, location, UUID.randomUUID());
    }

    StandInEntity(StandInWorld world, int id, EntityType type, Location location, UUID uuid) {
        this.world = world;
        this.id = id;
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    int id() { return id; }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public EntityType getType() { return type; }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        // Teleporting always succeeds here, even after the entity is removed, while Paper's
        // teleport returns false for a removed entity.
        location = to.clone();
        return true;
    }

    @Override
    public void remove() {
        if (world.removeEntity(this)) world.host().print("removed: #" + id + " " + type.name());
    }

    @Override
    public boolean isValid() { return valid; }

    @Override
    public void setPersistent(boolean persistent) { this.persistent = persistent; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    /** What the "entities" console line shows after id, type and position. */
    String describe() { return ""; }

    @Override
    public String toString() { return "StandIn" + type + "{#" + id + "}"; }
}
