package org.bukkit.block;

import org.bukkit.entity.EntityType;

/** Stand-in for the Paper API's CreatureSpawner, written for ObmeRen's stand-in server. */
public interface CreatureSpawner extends BlockState {

    /** Null for an empty spawner. */
    EntityType getSpawnedType();

    void setSpawnedType(EntityType type);

    int getMinSpawnDelay();

    void setMinSpawnDelay(int ticks);

    int getMaxSpawnDelay();

    void setMaxSpawnDelay(int ticks);

    int getSpawnCount();

    void setSpawnCount(int count);
}
