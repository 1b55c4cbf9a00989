/*
 * One history entry: when a spawn happened and how many mobs it produced.
 */
package dev.obmeren.storage;

public record SpawnEvent(long timestamp, int mobCount) {}
