package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** Stand-in for the Paper API's OfflinePlayer, written for ObmeRen's stand-in server. */
public interface OfflinePlayer {

    /** Null for a player this server has never seen. */
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();
}
