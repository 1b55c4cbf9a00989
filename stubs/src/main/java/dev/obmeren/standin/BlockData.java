package dev.obmeren.standin;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/** What the stand-in world keeps for one block that is not AIR: its type and, for a spawner, the spawner's settings. */
final class BlockData {

    Material type;
    EntityType spawnedType;
    // The game's defaults for a fresh spawner.
    int minSpawnDelay = 200;
    int maxSpawnDelay = 800;
    int spawnCount = 4;

    BlockData(Material type) {
        this.type = type;
    }

    BlockData copy() {
        BlockData d = new BlockData(type);
        d.spawnedType = spawnedType;
        d.minSpawnDelay = minSpawnDelay;
        d.maxSpawnDelay = maxSpawnDelay;
        d.spawnCount = spawnCount;
        return d;
    }
}
