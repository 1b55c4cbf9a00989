package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API's BukkitTask, written for ObmeRen's stand-in server. */
public interface BukkitTask {

    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    boolean isCancelled();

    void cancel();
}
