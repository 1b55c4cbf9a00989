/*
 * Looks up joined and online state in the host's player table, not in saved player files.
 */
package dev.obmeren.standin;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Stand-in for the Paper API's OfflinePlayer, written for ObmeRen's stand-in server. */
final class StandInOfflinePlayer implements OfflinePlayer {

    private final Host host;
    private final UUID id;
    private final String name;

    StandInOfflinePlayer(Host host, UUID id, String name) {
        this.host = host;
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public boolean hasPlayedBefore() { return host.players.containsKey(id); }

    @Override
    public boolean isOnline() { return host.getPlayer(id) != null; }

    @Override
    public Player getPlayer() { return host.getPlayer(id); }

    @Override
    public boolean equals(Object o) { return o instanceof OfflinePlayer p && p.getUniqueId().equals(id); }

    @Override
    public int hashCode() { return Objects.hash(id); }
}
