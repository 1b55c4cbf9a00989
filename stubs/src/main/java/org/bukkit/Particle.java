package org.bukkit;

/** Stand-in for the Paper API's Particle, written for ObmeRen's stand-in server. */
public enum Particle {
    HAPPY_VILLAGER, FLAME, SMOKE, CLOUD, END_ROD, PORTAL, HEART, ENCHANT, WITCH, CRIT, TOTEM_OF_UNDYING, SOUL_FIRE_FLAME, FIREWORK, ANGRY_VILLAGER, EXPLOSION
}
