package org.bukkit.event;

/** Stand-in for the Paper API's Listener, written for ObmeRen's stand-in server. */
public interface Listener {
}
