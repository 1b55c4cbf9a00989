package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's World, written for ObmeRen's stand-in server. */
public interface World {

    String getName();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    boolean isChunkLoaded(int chunkX, int chunkZ);

    void loadChunk(int chunkX, int chunkZ);

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double speed);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Entity spawnEntity(Location location, EntityType type);

    /** The consumer runs on the new entity before it joins the world. */
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);

    Item dropItemNaturally(Location location, ItemStack item);

    /** Entities inside the box of these half sizes around the location. */
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    List<Entity> getEntities();
}
