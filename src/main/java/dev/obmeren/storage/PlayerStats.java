/*
 * Per-player counters for mobs spawned, charges spent and spawners owned, held in memory and
 * changed only through the increment and decrement methods; the no-argument constructor starts all
 * three at zero.
 */
package dev.obmeren.storage;

public class PlayerStats {
    private long totalMobsSpawned;
    private long totalChargesSpent;
    private int totalSpawnersOwned;

    public PlayerStats() {
        this(0, 0, 0);
    }

    public PlayerStats(long totalMobsSpawned, long totalChargesSpent, int totalSpawnersOwned) {
        this.totalMobsSpawned = totalMobsSpawned;
        this.totalChargesSpent = totalChargesSpent;
        this.totalSpawnersOwned = totalSpawnersOwned;
    }

    public long getTotalMobsSpawned() { return totalMobsSpawned; }
    public long getTotalChargesSpent() { return totalChargesSpent; }
    public int getTotalSpawnersOwned() { return totalSpawnersOwned; }

    public void incrementMobsSpawned(long amount) { this.totalMobsSpawned += amount; }
    public void incrementChargesSpent(long amount) { this.totalChargesSpent += amount; }
    public void incrementSpawnersOwned() { this.totalSpawnersOwned++; }
    /**
     * Floors at zero, so decrementing a player who owns no spawners leaves zero rather than minus
     * one.
     */
    public void decrementSpawnersOwned() { if (this.totalSpawnersOwned > 0) this.totalSpawnersOwned--; }
}
