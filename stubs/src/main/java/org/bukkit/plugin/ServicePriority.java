package org.bukkit.plugin;

/** Stand-in for the Paper API's ServicePriority, written for ObmeRen's stand-in server. */
public enum ServicePriority { Lowest, Low, Normal, High, Highest }
