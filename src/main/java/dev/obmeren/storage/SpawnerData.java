/*
 * Holds the mutable state of one placed spawner: mob type, charges against a cap, owner, rent
 * terms, stack size, upgrade levels and a short spawn history. Several setters clamp their input
 * to a floor of zero or one, so callers can pass raw values. YAMLStorage rebuilds an object with
 * the second constructor plus the setters and reads the getters to write it back.
 */
package dev.obmeren.storage;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class SpawnerData {

    /**
     * Cannot change after construction; storage derives each spawner's key from it.
     */
    private final Location location;
    private EntityType mobType;
    private int charges;
    private int maxCharges;
    private UUID owner;
    private long createdAt;
    private long lastSpawn;
    private boolean active;
    /**
     * Newest event first; addSpawnEvent keeps at most MAX_HISTORY entries.
     */
    private final LinkedList<SpawnEvent> history = new LinkedList<>();
    private static final int MAX_HISTORY = 20;
    private String tier = "DEFAULT";
    /**
     * Null means no renter; rentExpiry is in epoch milliseconds and only counts while it lies in
     * the future.
     */
    private UUID renterId = null;
    private double rentPricePerHour = 0.0;
    private long rentExpiry = 0L;

    private int stackSize = 1;
    private int lootingLevel = 0;
    private int wisdomLevel = 0;
    private int amountLevel = 0;
    private int efficiencyLevel = 0;

    /**
     * For a newly placed spawner: starts full with maxCharges equal to charges, active, never
     * spawned, created now.
     */
    public SpawnerData(Location location, EntityType mobType, int charges, UUID owner) {
        this.location = location;
        this.mobType = mobType;
        this.charges = charges;
        this.maxCharges = charges;
        this.owner = owner;
        this.createdAt = System.currentTimeMillis();
        this.lastSpawn = 0;
        this.active = true;
    }

    /**
     * Restores every stored field exactly as given, with no clamping; used when loading from
     * storage.
     */
    public SpawnerData(Location location, EntityType mobType, int charges, int maxCharges,
                       UUID owner, long createdAt, long lastSpawn, boolean active) {
        this.location = location;
        this.mobType = mobType;
        this.charges = charges;
        this.maxCharges = maxCharges;
        this.owner = owner;
        this.createdAt = createdAt;
        this.lastSpawn = lastSpawn;
        this.active = active;
    }

    public Location getLocation() { return location; }
    public EntityType getMobType() { return mobType; }
    public int getCharges() { return charges; }
    public int getMaxCharges() { return maxCharges; }
    public UUID getOwner() { return owner; }
    public long getCreatedAt() { return createdAt; }
    public long getLastSpawn() { return lastSpawn; }
    public boolean isActive() { return active; }
    public boolean hasCharges() { return charges > 0; }

    public void setMobType(EntityType mobType) { this.mobType = mobType; }
    public void setCharges(int charges) { this.charges = Math.max(0, charges); }
    /**
     * Caps at maxCharges: with a cap of 100 and 90 charges, adding 20 gives 100.
     */
    public void addCharges(int amount) { this.charges = Math.min(maxCharges, charges + amount); }
    public void removeCharge() { if (this.charges > 0) this.charges--; }
    public void setMaxCharges(int maxCharges) { this.maxCharges = maxCharges; }
    public void setOwner(UUID owner) { this.owner = owner; }
    public void setLastSpawn(long lastSpawn) { this.lastSpawn = lastSpawn; }
    public void setActive(boolean active) { this.active = active; }
    public String getTier() { return tier; }
    public void setTier(String tier) { this.tier = tier != null && !tier.isEmpty() ? tier : "DEFAULT"; }
    public UUID getRenterId() { return renterId; }
    public void setRenterId(UUID renterId) { this.renterId = renterId; }
    public double getRentPricePerHour() { return rentPricePerHour; }
    public void setRentPricePerHour(double price) { this.rentPricePerHour = Math.max(0.0, price); }
    public long getRentExpiry() { return rentExpiry; }
    public void setRentExpiry(long rentExpiry) { this.rentExpiry = rentExpiry; }
    /**
     * A renter whose expiry has already passed does not count as renting.
     */
    public boolean isRented() { return renterId != null && rentExpiry > System.currentTimeMillis(); }
    /**
     * Needs a positive price and no renter id at all, so an expired renter id left in place still
     * keeps this false.
     */
    public boolean isForRent() { return rentPricePerHour > 0 && renterId == null; }

    /**
     * Never reports less than one, even if the field held zero.
     */
    public int getStackSize() { return Math.max(1, stackSize); }
    public void setStackSize(int stackSize) { this.stackSize = Math.max(1, stackSize); }
    public void incrementStack() { this.stackSize = Math.max(1, stackSize) + 1; }
    
    public int getLootingLevel() { return lootingLevel; }
    public void setLootingLevel(int level) { this.lootingLevel = Math.max(0, level); }
    
    public int getWisdomLevel() { return wisdomLevel; }
    public void setWisdomLevel(int level) { this.wisdomLevel = Math.max(0, level); }
    
    public int getAmountLevel() { return amountLevel; }
    public void setAmountLevel(int level) { this.amountLevel = Math.max(0, level); }
    
    public int getEfficiencyLevel() { return efficiencyLevel; }
    public void setEfficiencyLevel(int level) { this.efficiencyLevel = Math.max(0, level); }

    public String getLocationString() {
        return location.getWorld().getName() + "," + location.getBlockX() + "," +
               location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * Returns 0 instead of dividing by zero when the cap is 0; 30 of 120 charges gives 25.0.
     */
    public double getChargePercentage() {
        if (maxCharges == 0) return 0;
        return ((double) charges / maxCharges) * 100;
    }

    /**
     * Inclusive: exactly 25 percent counts as low, and a spawner with a cap of 0 is always low.
     */
    public boolean isLowCharges() {
        return getChargePercentage() <= 25.0;
    }

    /**
     * Adds at the front, then trims the oldest entries from the back until at most MAX_HISTORY
     * remain.
     */
    public void addSpawnEvent(int mobCount) {
        history.addFirst(new SpawnEvent(System.currentTimeMillis(), mobCount));
        while (history.size() > MAX_HISTORY) history.removeLast();
    }

    /**
     * Returns the live list, so a caller's changes alter this spawner's history directly.
     */
    public LinkedList<SpawnEvent> getHistory() { return history; }

    /**
     * Copies the given events in their order; the size cap is applied on the next addSpawnEvent.
     */
    public void setHistory(List<SpawnEvent> events) {
        history.clear();
        history.addAll(events);
    }

    @Override
    public String toString() {
        return "SpawnerData{" +
                "location=" + getLocationString() +
                ", mobType=" + mobType +
                ", charges=" + charges + "/" + maxCharges +
                ", owner=" + owner +
                ", active=" + active +
                '}';
    }
}
