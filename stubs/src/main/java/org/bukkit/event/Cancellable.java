package org.bukkit.event;

/** Stand-in for the Paper API's Cancellable, written for ObmeRen's stand-in server. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
