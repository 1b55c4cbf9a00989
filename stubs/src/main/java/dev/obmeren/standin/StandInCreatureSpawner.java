package dev.obmeren.standin;

import java.util.Objects;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

/** Stand-in for the Paper API's CreatureSpawner, written for ObmeRen's stand-in server. */
final class StandInCreatureSpawner extends StandInBlockState implements CreatureSpawner {

    StandInCreatureSpawner(StandInBlock block, BlockData data) {
        super(block, data);
    }

    @Override
    public EntityType getSpawnedType() { return data.spawnedType; }

    @Override
    public void setSpawnedType(EntityType type) { data.spawnedType = type; }

    @Override
    public int getMinSpawnDelay() { return data.minSpawnDelay; }

    @Override
    public void setMinSpawnDelay(int ticks) {
        // As on the host, the minimum may not rise above the maximum.
        if (ticks > data.maxSpawnDelay) throw new IllegalArgumentException("Minimum spawn delay above the maximum: " + ticks);
        data.minSpawnDelay = ticks;
    }

    @Override
    public int getMaxSpawnDelay() { return data.maxSpawnDelay; }

    @Override
    public void setMaxSpawnDelay(int ticks) {
        // As on the host, the maximum may not fall below the minimum.
        if (ticks < data.minSpawnDelay) throw new IllegalArgumentException("Maximum spawn delay below the minimum: " + ticks);
        // A zero or negative maximum is accepted here, while Paper's spawner state rejects a
        // maximum that is not above zero.
        data.maxSpawnDelay = ticks;
    }

    @Override
    public int getSpawnCount() { return data.spawnCount; }

    @Override
    public void setSpawnCount(int count) { data.spawnCount = count; }

    @Override
    StandInCreatureSpawner copy() { return new StandInCreatureSpawner(block, data.copy()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInCreatureSpawner s && s.data.spawnedType == data.spawnedType
                && s.data.minSpawnDelay == data.minSpawnDelay && s.data.maxSpawnDelay == data.maxSpawnDelay
                && s.data.spawnCount == data.spawnCount;
    }

    @Override
    public int hashCode() { return Objects.hash(data.spawnedType, data.minSpawnDelay, data.maxSpawnDelay, data.spawnCount); }
}
