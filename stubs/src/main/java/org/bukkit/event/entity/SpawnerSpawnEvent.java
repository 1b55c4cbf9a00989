package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Stand-in for the Paper API's SpawnerSpawnEvent, written for ObmeRen's stand-in server. A cancelled spawn removes the entity. */
public class SpawnerSpawnEvent extends Event implements Cancellable {

    private final Entity entity;
    private final CreatureSpawner spawner;
    private boolean cancelled;

    public SpawnerSpawnEvent(Entity entity, CreatureSpawner spawner) {
        this.entity = entity;
        this.spawner = spawner;
    }

    public Entity getEntity() { return entity; }

    public CreatureSpawner getSpawner() { return spawner; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
