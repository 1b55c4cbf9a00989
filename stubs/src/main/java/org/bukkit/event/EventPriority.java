package org.bukkit.event;

/** Stand-in for the Paper API's EventPriority, written for ObmeRen's stand-in server. Handlers run in this order. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
