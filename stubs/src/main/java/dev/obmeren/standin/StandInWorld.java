package dev.obmeren.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's World, written for ObmeRen's stand-in server: every chunk loaded, every block AIR until set. */
final class StandInWorld implements World {

    record Pos(int x, int y, int z) {}

    private final Host host;
    private final String name;
    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Map<Pos, Integer> power = new HashMap<>();
    /** Entities other than players, by entity id. */
    final Map<Integer, StandInEntity> entities = new LinkedHashMap<>();

    StandInWorld(Host host, String name) {
        this.host = host;
        this.name = name;
    }

    Host host() { return host; }

    // ------------------------------------------------------------------ blocks

    synchronized BlockData data(Pos pos) { return blocks.get(pos); }

    synchronized void setData(Pos pos, BlockData data) {
        if (data == null || data.type == org.bukkit.Material.AIR) blocks.remove(pos);
        else blocks.put(pos, data);
    }

    synchronized int power(Pos pos) { return power.getOrDefault(pos, 0); }

    synchronized void setPower(Pos pos, int current) {
        if (current <= 0) power.remove(pos);
        else power.put(pos, current);
    }

    /** Writes the blocks and their power, one "X Y Z TYPE SPAWNED_TYPE|- MIN MAX COUNT POWER" a line. */
    synchronized void save(java.io.File file) throws java.io.IOException {
        java.util.Set<Pos> all = new java.util.LinkedHashSet<>(blocks.keySet());
        all.addAll(power.keySet());
        List<String> lines = new ArrayList<>();
        for (Pos p : all) {
            BlockData d = blocks.getOrDefault(p, new BlockData(org.bukkit.Material.AIR));
            lines.add(p.x() + " " + p.y() + " " + p.z() + " " + d.type + " "
                    + (d.spawnedType == null ? "-" : d.spawnedType.name()) + " " + d.minSpawnDelay + " "
                    + d.maxSpawnDelay + " " + d.spawnCount + " " + power(p));
        }
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), lines);
    }

    /** Reads what save wrote, so the world outlives a restart of the server. */
    synchronized void load(java.io.File file) throws java.io.IOException {
        if (!file.exists()) return;
        for (String line : java.nio.file.Files.readAllLines(file.toPath())) {
            String[] f = line.trim().split(" ");
            if (f.length < 9) continue;
            Pos p = new Pos(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            BlockData d = new BlockData(org.bukkit.Material.valueOf(f[3]));
            d.spawnedType = f[4].equals("-") ? null : EntityType.valueOf(f[4]);
            d.minSpawnDelay = Integer.parseInt(f[5]);
            d.maxSpawnDelay = Integer.parseInt(f[6]);
            d.spawnCount = Integer.parseInt(f[7]);
            setData(p, d);
            setPower(p, Integer.parseInt(f[8]));
        }
    }

    @Override
    public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Every chunk counts as loaded here, whatever its coordinates, unlike Bukkit, where this
     * reports whether the chunk is actually loaded.
     */
    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }

    /** Nothing to do: every chunk is loaded. */
    @Override
    public void loadChunk(int chunkX, int chunkZ) {}

    // ------------------------------------------------------------------ effects

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double speed) {
        // Only prints a line; count, offsets and speed are ignored and no particle reaches any
        // player, unlike Bukkit.
        host.print("particle: " + particle.name() + " at " + Text.at(location));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only prints a line; volume and pitch are ignored and no player hears the sound, unlike
        // Bukkit.
        host.print("sound: " + sound.getKey() + " at " + Text.at(location));
    }

    // ------------------------------------------------------------------ entities

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity e = create(location, type);
        add(e);
        host.print("spawned: #" + e.id() + " " + type.name() + " at " + Text.at(location));
        return e;
    }

    /** A new entity of that type, not yet in the world. */
    StandInEntity create(Location location, EntityType type) {
        return switch (type) {
            case TEXT_DISPLAY -> new StandInTextDisplay(this, host.nextEntityId(), location);
            case PLAYER, ITEM, UNKNOWN -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
            default -> new StandInEntity(this, host.nextEntityId(), type, location);
        };
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        StandInEntity e;
        // Only TextDisplay can be spawned by class here; Bukkit accepts any spawnable entity
        // class.
        if (type == TextDisplay.class) e = new StandInTextDisplay(this, host.nextEntityId(), location);
        else throw new IllegalArgumentException("The stand-in world cannot spawn " + type.getName());
        T t = type.cast(e);
        if (function != null) function.accept(t);
        add(e);
        host.print("spawned: #" + e.id() + " " + e.getType().name() + " at " + Text.at(location));
        return t;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item lands at exactly the given location, whereas Bukkit's natural drop shifts the
        // position by a small random offset.
        StandInItem e = new StandInItem(this, host.nextEntityId(), location, item.clone());
        add(e);
        host.print("drop: " + Text.item(item) + " at " + Text.at(location));
        return e;
    }

    synchronized void add(StandInEntity e) {
        entities.put(e.id(), e);
        e.valid = true;
    }

    synchronized boolean removeEntity(StandInEntity e) {
        e.valid = false;
        return entities.remove(e.id()) != null;
    }

    synchronized StandInEntity entity(int id) { return entities.get(id); }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            // Tests only each entity's location point against the box; Bukkit tests entity
            // bounding boxes, so entities near the edge can come out differently.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                list.add(e);
            }
        }
        return list;
    }

    /** Online players in this world, then the other entities in the order they were added. */
    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (StandInPlayer p : host.players.values()) {
            if (p.isOnline() && p.getWorld() == this) list.add(p);
        }
        synchronized (this) {
            list.addAll(entities.values());
        }
        return list;
    }

    @Override
    public String toString() { return "StandInWorld{" + name + "}"; }
}
