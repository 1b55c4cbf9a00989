package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for the Paper API's Entity, written for ObmeRen's stand-in server. */
public interface Entity {

    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void remove();

    /** False once removed (or, for a player, once offline). */
    boolean isValid();

    void setPersistent(boolean persistent);

    PersistentDataContainer getPersistentDataContainer();
}
